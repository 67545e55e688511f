// Stand-in for Google+ (part of Google Play services, not available here): a person.
package com.google.android.gms.plus.model.people;

public class Person
{
    private final String mId;
    private final String mDisplayName;
    private final Image mImage;

    /**
     * Constructed directly here; in Google Play services Person is an interface.
     */
    public Person(String id, String displayName, String imageUrl)
    {
        mId = id;
        mDisplayName = displayName;
        mImage = (imageUrl == null) ? null : new Image(imageUrl);
    }

    public String getId() { return mId; }
    public String getDisplayName() { return mDisplayName; }
    public boolean hasImage() { return mImage != null; }
    public Image getImage() { return mImage; }

    public static class Image
    {
        private final String mUrl;

        Image(String url) { mUrl = url; }

        public String getUrl() { return mUrl; }
    }
}
