/*
 * Connects page calls to the tracking library: execute picks a branch by action name and reads its
 * parameters from the first argument, a JSON object. Lenient readers turn missing keys or the text
 * "null" into null, 0 or false, so most absent fields pass through to the library rather than
 * failing. Notification setup resolves icon and sound names to resource ids and can register a
 * listener that pushes each received notification into the web view. Push and web deep-link
 * payloads live in static fields: the setters fill them, and the two deep-link actions return
 * whatever was stored last.
 */
package com.mimeza.affletrackersdk;

import android.os.Bundle;
import android.util.Log;

import com.mimeza.affleinapptracker.MimezaInAppTracker;
import com.mimeza.afflepushtracker.MimezaCustomNotification;
import com.mimeza.afflepushtracker.MimezaNotificationConfigurator;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MimezaTracker extends CordovaPlugin {

    /**
     * Action names the page passes to execute, where each one selects one branch.
     */
    public static final String ACTION_IN_APP_TRACKER_VIEW_NAME = "inAppTrackerViewName";
    public static final String ACTION_IN_EVENT_TRACKER_VIEW_NAME = "inAppEventTrackerViewName";
    public static final String ACTION_NOTIFICATION_CONFIG = "mimezaNotificationConfig";
    public static final String ACTION_DEEP_LINKING = "mimezaDeepLinking";
    public static final String ACTION_WEB_DEEP_LINKING = "webDeepLinking";
    private static final String DEBUG_TAG = "MimezaTracker";
    /**
     * These fields are static, so values set through any instance are read by every instance, and
     * they are null until set.
     */
    private static  String pushData = null ;
    private static  String webData = null ;


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays false for unknown actions and for deep-link reads that throw.
        boolean result = false;

        JSONObject jArgs = null;
        // Every action takes its parameters from the first array element, which must be a JSON
        // object; otherwise getJSONObject throws and that JSONException leaves execute.
        if (args != null) {
            jArgs = args.getJSONObject(0);
            if (jArgs == null) {
                if (callbackContext != null) {
                    callbackContext.error("Illegal arguments.");
                }
                return result;
            }
        }



        if (action.equals(ACTION_IN_APP_TRACKER_VIEW_NAME)) {
            // InApp Tracker
            String viewName = getStringValue(jArgs, "viewName");
            String viewDetail = getStringValue(jArgs, "viewDetail");
            String eventName = getStringValue(jArgs, "eventName");
            // A missing or malformed extraParams is logged and leaves the table null, so the view
            // is still tracked.
            Hashtable<String, Object> extraParams = null;
            try {
                JSONObject paramsObject = jArgs.getJSONObject("extraParams");
                extraParams = getExtraParams(paramsObject);
            } catch (Exception e) {
                Log.i("MimezaPhoneGap", "native extraParams Exception:" + e);
            }
            MimezaInAppTracker.inAppTrackerViewName(cordova.getActivity(), viewName, viewDetail, eventName, extraParams);
            result = true;
            if (callbackContext != null) {
                callbackContext.success();
            }
        } else if (action.equals(ACTION_IN_EVENT_TRACKER_VIEW_NAME)) {
            String viewName = getStringValue(jArgs, "viewName");
            String viewDetail = getStringValue(jArgs, "viewDetail");
            String pevent =  getStringValue(jArgs, "pevent");
            String ptid =  getStringValue(jArgs, "ptid");
            String pamount =  getStringValue(jArgs, "pamount");
            // pqty falls back to 0 when it is absent or not numeric.
            int pqty = getIntValue(jArgs, "pqty");
            String pcurrency = getStringValue(jArgs, "pcurrency");
            // Here extraParams is read with getJSONObject directly, so it must be present as an
            // object, or the JSONException leaves execute.
            Hashtable<String, Object> extraParams = getExtraParams(jArgs.getJSONObject("extraParams"));

            MimezaInAppTracker.inAppEventTrackerViewName(cordova.getActivity(), viewName, viewDetail, pevent, ptid, pamount, pqty, pcurrency, extraParams);
            result = true;
            if (callbackContext != null) {
                callbackContext.success();
            }
        } else if (action.equals(ACTION_NOTIFICATION_CONFIG)) {
            Log.i("Mimeza", "push notification cation called...");
            // No success or error callback is sent for this action.
            result = true;

            // Icon and sound names become resource ids in drawable and raw, and an unknown name
            // yields 0.
            int iconId = getIconId(jArgs, "iconName");
            boolean isSoundEnable = getBooleanValue(jArgs, "isEnableSound");
            boolean isVibrateEnable = getBooleanValue(jArgs, "isEnableVibrate");
            int customSoundId = getSoundFileId(jArgs, "SoundFileName");
            boolean isCallback = getBooleanValue(jArgs, "isCallBack");

            MimezaNotificationConfigurator mimezaNotificationConfigurator = MimezaNotificationConfigurator.getInstance(cordova.getActivity());
            // Each received push is forwarded to the page only when isCallBack is set.
            if (isCallback) {
                mimezaNotificationConfigurator.config(iconId, isSoundEnable, isVibrateEnable, customSoundId, new MimezaCustomNotification() {
                    @Override
                    public void onMimezaPushReceive(Bundle bundle) {
                        try {
                            // JSONObject.quote turns the bundle text into a quoted, escaped string
                            // literal so it can sit inside the script call.
                            webView.sendJavascript("onPushReceiveCallBack(" + JSONObject.quote(bundle.toString()) + ");");
                        }catch (Exception e){
                            webView.sendJavascript("onPushReceiveFailCallBack(" + JSONObject.quote(bundle.toString()) + ");");
                        }
                    }
                });
            } else {
                mimezaNotificationConfigurator.config(iconId, isSoundEnable, isVibrateEnable, customSoundId, null);
            }
        }else if(action.equals(ACTION_DEEP_LINKING)){
            result = true;
            if (callbackContext != null) {
                try{
                    // Returns the last push payload stored with setNotificationData, or null if
                    // none has been stored.
                    callbackContext.success(this.getNotificationData());
                }catch(Exception e){
                    result = false;
                    if (callbackContext != null) {
                        callbackContext.error(e.getMessage());
                    }
                }

            }


        }else if(action.equals(ACTION_WEB_DEEP_LINKING)){
            result = true;
            if (callbackContext != null) {
                try{
                    // Returns the stored web deep-link payload the same way, or null if none has
                    // been stored.
                    callbackContext.success(this.getWebDeepLinkingData());
                }catch(Exception e){
                    result = false;
                    if (callbackContext != null) {
                        callbackContext.error(e.getMessage());
                    }
                }

            }


        }else {
            result = false;
            if (callbackContext != null) {
                callbackContext.error("Action not found.");
            }
        }

        return result;
    }

    /**
     * Missing keys give null, and so does the text "null" in any case, which getString returns for
     * a JSON null value; for example, {"viewName": null} yields null rather than the string.
     */
    private String getStringValue(JSONObject jArgs, String key) {
        String value = null;
        try {
            value = jArgs.getString(key);
            if (value == null || value.toLowerCase().equals("null")) {
                value = null;
            }
        } catch (JSONException e) {
            value = null;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * getInt also accepts numbers held as strings, so "3" gives 3, while missing or non-numeric
     * values give 0.
     */
    private int getIntValue(JSONObject jArgs, String key) {
        int value = 0;
        try {
            value = jArgs.getInt(key);
        } catch (JSONException e) {
            value = 0;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Copies every key of the object into a table with the values turned into strings; for
     * example, {"qty":2} maps qty to "2". Returns null for a null input and an empty table for an
     * empty object.
     */
    private Hashtable<String, Object> getExtraParams(JSONObject jsonObject) {

        Hashtable<String,Object> extrasParams = null;
        try {
            if(jsonObject != null && !jsonObject.toString().equals("null")) {
                extrasParams = new Hashtable<String,Object>();
                String key = null;
                String val = null;
                Iterator<String> iter =  jsonObject.keys();
                while (iter.hasNext()) {
                    try {
                        key = iter.next();
                        val = jsonObject.getString(key);
                    } catch (Exception e) {
                        LOG.i(DEBUG_TAG, "getExtraParams Exception: " + e.getMessage());
                    }
                    // Hashtable rejects null values, so only values that were read are stored.
                    if (val != null) {
                        extrasParams.put(key, val);
                    }
                }

            }else {
                Log.i("MimezaPhoneGap", "jsonObject="+ jsonObject);
            }
        } catch (Exception e) {
            Log.i("MimezaPhoneGap", "jsonObject="+ jsonObject);
        }
        return extrasParams;
    }


    /**
     * Any text other than "null", empty or "false" (the first and last matched in any case) counts
     * as true, so "0" and "no" both give true, while a missing key gives false.
     */
    private boolean getBooleanValue(JSONObject jArgs, String key) {
        boolean value = false;
        try {
            String boolStr = jArgs.getString(key);
            if (boolStr != null && !boolStr.toLowerCase().equals("null") && !boolStr.equals("") && !boolStr.equalsIgnoreCase("false")) {
                value = true;
            }
        } catch (JSONException e) {
            value = false;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Resolves a drawable by name in the app's package. getIdentifier returns 0 when nothing
     * matches, and a missing key or "null" also gives 0.
     */
    private int getIconId(JSONObject jArgs, String key) {
        int iconId = 0;
        try {
            String iconName = jArgs.getString(key);
            if (iconName != null && !iconName.toLowerCase().equals("null")) {
                iconId = cordova.getActivity().getResources().getIdentifier(iconName, "drawable", cordova.getActivity().getPackageName());
            }
        } catch (JSONException e) {
            iconId = 0;
            e.printStackTrace();
        }
        return iconId;
    }

    /**
     * Performs the same lookup as getIconId, but in the raw resource type.
     */
    private int getSoundFileId(JSONObject jArgs, String key) {
        int soundFileId = 0;
        try {
            String soundFileName = jArgs.getString(key);
            if (soundFileName != null && !soundFileName.toLowerCase().equals("null")) {
                soundFileId = cordova.getActivity().getResources().getIdentifier(soundFileName, "raw", cordova.getActivity().getPackageName());
            }
        } catch (JSONException e) {
            soundFileId = 0;
            e.printStackTrace();
        }
        return soundFileId;
    }

    /**
     * These instance setters write the shared static field, so a value set through one plugin
     * instance is what the deep-link action of every instance returns.
     */
    public void setNotificationData(String pushData){
        this.pushData =  pushData;
    }

    public String getNotificationData(){
        return this.pushData;
    }

    /**
     * Feeds the webDeepLinking action, and the value stays until it is replaced.
     */
    public void setWebDeepLinkingData(String webData){
        this.webData =  webData;
    }

    public String getWebDeepLinkingData(){
        return this.webData;
    }


}
