// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers).
package com.facebook;

public enum SessionLoginBehavior { SSO_WITH_FALLBACK }
