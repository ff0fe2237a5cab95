package tech.jalrenex.mg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the store's install referrer and hands it on locally as
 * "tech.jalrenex.mg.action.REFERRER_RECEIVED", which Settings.mReferrerReceived receives.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent local = new Intent("tech.jalrenex.mg.action.REFERRER_RECEIVED");
        local.putExtra("referrer", intent.getStringExtra("referrer"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);
    }
}
