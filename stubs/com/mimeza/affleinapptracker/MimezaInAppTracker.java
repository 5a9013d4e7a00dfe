/*
 * Stand-in for the outside in-app tracking SDK, which reports to an ad and tracking service that is
 * not rebuilt here. It only logs each call, with every value it got, under the tag MimezaInAppTracker.
 */
package com.mimeza.affleinapptracker;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class MimezaInAppTracker {

    private static final String TAG = "MimezaInAppTracker";

    public static void inAppTrackerViewName(Context context, String viewName, String viewDetail,
            String eventName, Hashtable<String, Object> extraParams) {
        Log.i(TAG, "view viewName=" + viewName + " viewDetail=" + viewDetail + " eventName=" + eventName
                + " extraParams=" + extraParams);
    }

    public static void inAppEventTrackerViewName(Context context, String viewName, String viewDetail,
            String pevent, String ptid, String pamount, int pqty, String pcurrency,
            Hashtable<String, Object> extraParams) {
        Log.i(TAG, "event viewName=" + viewName + " viewDetail=" + viewDetail + " pevent=" + pevent
                + " ptid=" + ptid + " pamount=" + pamount + " pqty=" + pqty + " pcurrency=" + pcurrency
                + " extraParams=" + extraParams);
    }
}
