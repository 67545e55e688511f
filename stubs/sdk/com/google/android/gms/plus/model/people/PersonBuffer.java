// Stand-in for Google+ (part of Google Play services, not available here): a list of people.
package com.google.android.gms.plus.model.people;

import java.util.List;

public class PersonBuffer
{
    private final List<Person> mPeople;

    public PersonBuffer(List<Person> people) { mPeople = people; }

    public int getCount() { return mPeople.size(); }
    public Person get(int i) { return mPeople.get(i); }
    public void close() { }
}
