// Stand-in for Google+ (part of Google Play services, not available here): the share screen's
// intent, with its recipients and text.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PlusShare
{
    public static Person createPerson(String id, String displayName)
    {
        return new Person(id, displayName, null);
    }

    public static class Builder
    {
        private final Intent mIntent = new Intent("com.google.android.apps.plus.SHARE_GOOGLE").setType("text/plain");

        public Builder(Activity activity) { }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId)
        {
            mIntent.putExtra("call_to_action_label", label).putExtra("call_to_action_url", uri.toString());
            return this;
        }

        public Builder setContentUrl(Uri uri)
        {
            mIntent.putExtra("content_url", uri.toString());
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri)
        {
            // Only the deep link id goes on the intent; this stub drops the title, description and
            // thumbnail.
            mIntent.putExtra("deep_link_id", deepLinkId);
            return this;
        }

        public Builder setRecipients(Person user, List<Person> recipients)
        {
            ArrayList<String> ids = new ArrayList<String>();
            for (Person p : recipients)
                ids.add(p.getId());
            mIntent.putStringArrayListExtra("recipient_ids", ids);
            return this;
        }

        public Builder setText(String text)
        {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Intent getIntent() { return mIntent; }
    }
}
