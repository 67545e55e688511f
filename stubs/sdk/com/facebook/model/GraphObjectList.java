// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers).
package com.facebook.model;

import java.util.ArrayList;

public class GraphObjectList<T> extends ArrayList<T>
{
}
