// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers): the web dialogs for app requests and feed posts. Its Send button ends in the listener
// with the new request or post id; cancelling it, with FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog
{
    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    private static int sNextId = 1;

    WebDialog(Context context, final Bundle params, final String resultKey, final OnCompleteListener listener)
    {
        super(context);
        setTitle(params.getString("message", params.getString("name")));
        Button send = new Button(context);
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss();
                Bundle values = new Bundle();
                // The id comes from one counter shared by every dialog and starts at 1; it does
                // not come from Facebook's servers. The SDK's dialog loads a web page and returns
                // the server's answer.
                values.putString(resultKey, String.valueOf(sNextId++));
                if (listener != null)
                    listener.onComplete(values, null);
            }
        });
        setContentView(send);
        setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                if (listener != null)
                    listener.onComplete(null, new FacebookOperationCanceledException("dialog cancelled"));
            }
        });
    }

    static class Builder
    {
        final Context mContext;
        final Bundle mParams = new Bundle();
        OnCompleteListener mListener;

        Builder(Context context) { mContext = context; }

        public void setOnCompleteListener(OnCompleteListener listener) { mListener = listener; }
    }

    public static class RequestsDialogBuilder extends Builder
    {
        /**
         * The session is ignored here, while the SDK's builder takes the app id and access token
         * from it.
         */
        public RequestsDialogBuilder(Context context, Session session) { super(context); }

        public void setMessage(String message) { mParams.putString("message", message); }
        public void setTo(String to) { mParams.putString("to", to); }

        public WebDialog build() { return new WebDialog(mContext, mParams, "request", mListener); }
    }

    public static class FeedDialogBuilder extends Builder
    {
        public FeedDialogBuilder(Context context, Session session) { super(context); }

        public void setName(String name) { mParams.putString("name", name); }
        public void setDescription(String description) { mParams.putString("description", description); }
        public void setLink(String link) { mParams.putString("link", link); }
        public void setPicture(String picture) { mParams.putString("picture", picture); }

        public WebDialog build() { return new WebDialog(mContext, mParams, "post_id", mListener); }
    }
}
