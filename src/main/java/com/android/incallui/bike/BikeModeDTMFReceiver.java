/*
 * Receives an urgent-key broadcast and, when the key is '1', passes it to the bike-mode
 * controller's audio manager as a DTMF response.
 */
package com.android.incallui.bike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.incallui.InCallPresenter;
import com.android.incallui.Log;

public class BikeModeDTMFReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BikeModeDTMFReceiver", "InCallUi: BikeModeDTMFReceiver: onReceive");
        String action = intent.getAction();

        if ("com.samsung.BikeMode.UrgentKeyRecognized".equals(action)
                && intent.getCharExtra("key", ' ') == '1') {
            BikeModeController controller =
                    InCallPresenter.getInstance().getBikeModeController();
            // The presenter may have no controller, in which case the broadcast is ignored.
            if (controller != null) {
                controller.getBikeModeAudioManager().processDTMFResponse();
            }
        }
    }
}
