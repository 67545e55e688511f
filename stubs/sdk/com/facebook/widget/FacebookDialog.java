// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers): the share dialog of the Facebook app, which can be presented only when that app is
// installed. Its result comes back through UiLifecycleHelper.onActivityResult.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog
{
    public static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
    /** Extra of the share screen's result that holds the new post's id. */
    public static final String RESULT_POST_ID = "com.facebook.platform.extra.POST_ID";
    private static final int REQUEST_CODE = 0xfacf;

    public enum ShareDialogFeature { SHARE_DIALOG }

    public interface Callback
    {
        void onComplete(PendingCall pendingCall, Bundle data);
        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall
    {
        private final int mRequestCode;

        PendingCall(int requestCode) { mRequestCode = requestCode; }

        public int getRequestCode() { return mRequestCode; }
    }

    /**
     * This ignores the features and only checks that the Facebook app is installed. The SDK also
     * checks that the installed app's protocol version supports the features asked for.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features)
    {
        try
        {
            context.getPackageManager().getPackageInfo(FACEBOOK_APP_PACKAGE, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static String getNativeDialogPostId(Bundle result)
    {
        return result.getString(RESULT_POST_ID);
    }

    private final Activity mActivity;
    private final Intent mIntent;

    FacebookDialog(Activity activity, Intent intent)
    {
        mActivity = activity;
        mIntent = intent;
    }

    public PendingCall present()
    {
        mActivity.startActivityForResult(mIntent, REQUEST_CODE);
        return new PendingCall(REQUEST_CODE);
    }

    public static class ShareDialogBuilder
    {
        private final Activity mActivity;
        private final Intent mIntent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage(FACEBOOK_APP_PACKAGE);

        public ShareDialogBuilder(Activity activity) { mActivity = activity; }

        public void setName(String name) { mIntent.putExtra("name", name); }
        public void setDescription(String description) { mIntent.putExtra("description", description); }
        public void setLink(String link) { mIntent.putExtra("link", link); }
        public void setPicture(String picture) { mIntent.putExtra("picture", picture); }

        public FacebookDialog build() { return new FacebookDialog(mActivity, mIntent); }
    }
}
