/*
 * Forwards the INTENT_ACTION extra of the intent that opened it into a new MQTTService start,
 * after handing that intent to PMS.setServiceStack with errors ignored, then finishes at once on
 * every resume.
 */
package com.drataro.sdk.push.mqtt;

import android.app.Activity;
import android.content.Intent;

import com.drataro.sdk.PMS;

public class MQTTStarter extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        Intent serviceIntent = new Intent(MQTTStarter.this, MQTTService.class);
        serviceIntent.putExtra(MQTTService.INTENT_ACTION, getIntent().getStringExtra(MQTTService.INTENT_ACTION));

        try {
            PMS.setServiceStack(serviceIntent);
        } catch (Exception e) {
            //  do nothing
        }

        startService(serviceIntent);
        finish();
    }
}
