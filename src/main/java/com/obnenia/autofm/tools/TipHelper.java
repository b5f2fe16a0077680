/*
 * Starts a one-shot vibration through the system Vibrator service.
 */
package com.obnenia.autofm.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class TipHelper {

    /**
     * Vibrates for milliseconds ms (needs the VIBRATE permission).
     */
    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // If the service is not available, the call does nothing.
        if (vib != null) {
            vib.vibrate(milliseconds);
        }
    }
}
