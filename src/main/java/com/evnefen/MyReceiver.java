/*
 * Receives broadcasts but ignores them, since onReceive does nothing.
 */
package com.evnefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
