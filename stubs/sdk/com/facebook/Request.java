// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers): a Graph API request. FacebookServer, the stand-in for Facebook's servers, answers it later
// on the main looper.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Callback mCallback;
    private Bitmap mPhoto;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        mSession = session;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback)
    {
        Request request = new Request(session, "me/photos", null, HttpMethod.POST, callback);
        request.mPhoto = image;
        return request;
    }

    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                Response response = FacebookServer.answer(mSession, mGraphPath, mPhoto);
                if (mCallback != null)
                    mCallback.onCompleted(response);
            }
        });
    }
}
