// Stand-in for Google+ (part of Google Play services, not available here). Nobody is signed in
// until a test's own call (signIn) signs a player in; clearDefaultAccount signs the player out.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Plus
{
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final AccountApiImpl AccountApi = new AccountApiImpl();
    public static final PeopleApiImpl PeopleApi = new PeopleApiImpl();

    /** Test's call: the player signed in on this device and the people the player can see. */
    public static void signIn(Person player, Person... visible)
    {
        PeopleApi.mPlayer = player;
        PeopleApi.mVisible = Arrays.asList(visible);
    }

    public static class AccountApiImpl
    {
        public void clearDefaultAccount(GoogleApiClient client)
        {
            // This signs the player out for every client, because the client given is ignored.
            PeopleApi.mPlayer = null;
        }
    }

    public static class PeopleApiImpl
    {
        private Person mPlayer;
        private List<Person> mVisible = new ArrayList<Person>();

        public Person getSignedInPlayer() { return mPlayer; }

        public Person getCurrentPerson(GoogleApiClient client)
        {
            return client.isConnected() ? mPlayer : null;
        }

        public PendingResult<People.LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken)
        {
            // The page token is ignored and every visible person comes back in one result, unlike
            // the library, which pages the list.
            return result(client, mVisible);
        }

        public PendingResult<People.LoadPeopleResult> load(GoogleApiClient client, String... personIds)
        {
            List<Person> found = new ArrayList<Person>();
            List<String> ids = Arrays.asList(personIds);
            List<Person> known = new ArrayList<Person>(mVisible);
            known.add(mPlayer);
            for (Person p : known)
                if (p != null && ids.contains(p.getId()))
                    found.add(p);
            return result(client, found);
        }

        private static PendingResult<People.LoadPeopleResult> result(GoogleApiClient client, final List<Person> people)
        {
            final boolean connected = client.isConnected();
            return new PendingResult<People.LoadPeopleResult>(new People.LoadPeopleResult()
            {
                public Status getStatus()
                {
                    return new Status(connected ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
                }

                public PersonBuffer getPersonBuffer() { return connected ? new PersonBuffer(people) : null; }

                public void release() { }
            });
        }
    }
}
