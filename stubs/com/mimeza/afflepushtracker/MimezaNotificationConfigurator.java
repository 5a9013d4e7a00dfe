/*
 * Stand-in for the outside push SDK's configurator (the push service is not rebuilt here). It keeps
 * what config is given; onPushReceived stands for a push arriving from the push service.
 */
package com.mimeza.afflepushtracker;

import android.content.Context;
import android.os.Bundle;

public class MimezaNotificationConfigurator {

    private static MimezaNotificationConfigurator instance;

    public int iconId;
    public boolean isSoundEnable;
    public boolean isVibrateEnable;
    public int customSoundId;
    public MimezaCustomNotification customNotification;

    public static synchronized MimezaNotificationConfigurator getInstance(Context context) {
        if (instance == null) {
            instance = new MimezaNotificationConfigurator();
        }
        return instance;
    }

    public void config(int iconId, boolean isSoundEnable, boolean isVibrateEnable, int customSoundId,
            MimezaCustomNotification customNotification) {
        this.iconId = iconId;
        this.isSoundEnable = isSoundEnable;
        this.isVibrateEnable = isVibrateEnable;
        this.customSoundId = customSoundId;
        this.customNotification = customNotification;
    }

    /** A push from the push service: its Bundle goes to the kept callback, when there is one. */
    public void onPushReceived(Bundle bundle) {
        if (customNotification != null) {
            customNotification.onMimezaPushReceive(bundle);
        }
    }
}
