package nodev.mps.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nodev.ns.NsStorage;

/**
 * Receives C2DM registration and message intents and hands them to the
 * application's C2dmCenter.
 */
public class C2dmSensor extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        C2dmCenter c2dm = ((NsStorage) context.getApplicationContext()).
            require("mps/c2dm/control", C2dmCenter.class);

        setResult(Activity.RESULT_OK, null, null);
        
        c2dm.handleIntent(intent);
    }

}
