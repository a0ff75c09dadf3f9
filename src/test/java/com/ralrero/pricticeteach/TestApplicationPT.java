package com.ralrero.pricticeteach;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/** The app as on a device: the card is mounted before ApplicationPT makes its folders. */
public class TestApplicationPT extends ApplicationPT {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
