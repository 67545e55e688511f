// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers): a failed request's error.
package com.facebook;

public class FacebookRequestError
{
    private final FacebookException mException;

    FacebookRequestError(FacebookException exception) { mException = exception; }

    public FacebookException getException() { return mException; }

    @Override
    public String toString() { return "FacebookRequestError: " + mException.getMessage(); }
}
