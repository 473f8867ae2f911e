package com.tormemex.alarmpuzzle.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Android clears every alarm at reboot, so BackgroundService re-arms the active ones once the
 * device has booted.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's action is not checked; any broadcast delivered here starts
		// BackgroundService.
		context.startService(new Intent(context, BackgroundService.class));
	}
}
