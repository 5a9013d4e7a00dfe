/*
 * Stand-in for the outside push SDK's callback type (the push service is not rebuilt here).
 */
package com.mimeza.afflepushtracker;

import android.os.Bundle;

public interface MimezaCustomNotification {

    void onMimezaPushReceive(Bundle bundle);
}
