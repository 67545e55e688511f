// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers): a request's answer.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
    private final GraphObject mGraphObject;
    private final FacebookRequestError mError;

    Response(GraphObject graphObject, FacebookRequestError error)
    {
        mGraphObject = graphObject;
        mError = error;
    }

    public GraphObject getGraphObject() { return mGraphObject; }

    public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass)
    {
        if (mGraphObject == null)
            return null;
        try
        {
            // This needs a public constructor taking a JSONObject, unlike the SDK, which builds a
            // typed proxy instead.
            return graphObjectClass.getConstructor(org.json.JSONObject.class).newInstance(mGraphObject.getInnerJSONObject());
        }
        catch (ReflectiveOperationException e)
        {
            throw new FacebookException(e.toString());
        }
    }

    public FacebookRequestError getError() { return mError; }

    @Override
    public String toString() { return "Response{graphObject=" + mGraphObject + ", error=" + mError + "}"; }
}
