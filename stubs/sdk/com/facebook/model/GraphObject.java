// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers): a Graph API object; getProperty gives the JSON value as it is.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject
{
    private final JSONObject mJson;

    public GraphObject(JSONObject json) { mJson = json; }

    public Object getProperty(String propertyName) { return mJson.opt(propertyName); }

    public JSONObject getInnerJSONObject() { return mJson; }

    @Override
    public String toString() { return mJson.toString(); }
}
