/*
 * Stand-in for the SoldaVio ad SDK's AdService: keeps the device's advertising id in
 * GlobalVariable, then stops.
 */
package vn.soldavio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import vn.soldavio.utils.GlobalVariable;

public class AdService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		GlobalVariable.advertisingId = id == null ? "" : id;
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
