package com.talrino.JbakTaskMan;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import java.nio.ByteBuffer;

/**
 * Background service that applies screen timeout, brightness and orientation through a system
 * overlay window, and puts the saved system settings back when destroyed.
 */
public class Helper extends Service {

	private BrightnessOverlayView overlay;
	private WindowManager wm;
	private ListPosition pos = new ListPosition();
	private boolean isAutoBrightness = false;
	private int savedTimeout = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);


		ContentResolver cr = getContentResolver();
		try {
			// Only the original auto-brightness mode is remembered, so onDestroy restores only
			// what was on before the service started.
			if (Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				isAutoBrightness = true;
			}
		} catch (Settings.SettingNotFoundException e) {
		}

		// доп.проверка на экран засыпания...
		try {
			// savedTimeout stays 0 if the setting is missing, and then onDestroy does not restore it.
			savedTimeout = Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
		}

		super.onCreate();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Restores the user's settings captured in onCreate after the overlay may have changed
		// them.
		if (isAutoBrightness) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}

		if (savedTimeout > 0) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedTimeout);
		}

		if (overlay != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE))
					.removeView(overlay);
			overlay = null;
		}
	}

	public void onStart(Intent intent, int si) {
		super.onStart(intent, si);
	}
	
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The "ds" extra holds three big-endian ints: timeout in seconds, brightness from 0 to
		// 255, and orientation. A shorter array throws. Without the extra, or without an intent
		// when the system restarts the service, the values from the previous start are reused.
		byte[] data = intent == null ? null : intent.getByteArrayExtra("ds");
		if (data != null) { // заданы параметры экрана: тайм-аут, яркость, ориентация
			ByteBuffer bb = ByteBuffer.wrap(data);
			pos.timeout = bb.getInt();
			pos.brightness = bb.getInt();
			pos.orientation = bb.getInt();

		}

		// Only one overlay is kept; the old one is removed before a new one is added.
		if (overlay != null) {
			wm.removeViewImmediate(overlay);
		}

		ContentResolver cr = getContentResolver();

		// Manual brightness mode is needed for the window brightness to take effect, but it is
		// switched only when a brightness is given.
		if (isAutoBrightness && pos.brightness > 0) {
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}

		// A positive timeout is in seconds, 30 becomes 30000 ms. Zero restores the saved timeout,
		// and a negative value leaves the setting alone.
		if (pos.timeout > 0) {
			Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, pos.timeout * 1000);
		} else if (pos.timeout == 0) {
			Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, savedTimeout);
		}

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 0,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.RIGHT | Gravity.TOP;
		lp.setTitle("");
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		// An unspecified orientation keeps the current one.
		if (pos.orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			lp.screenOrientation = pos.orientation;
		}

		if (pos.brightness != 0) {
			// Maps 0 to 255 onto the window scale of 0 to 1, for example 128 becomes about 0.5.
			lp.screenBrightness = pos.brightness * (1 / 255f);
		}

		overlay = new BrightnessOverlayView(this);
		wm.addView(overlay, lp);

		return super.onStartCommand(intent, flags, startId);
	}
}
