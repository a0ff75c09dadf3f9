package com.ralrero.pricticeteach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrero.pricticeteach.utils.ShareDataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void startFillsTheLastUserAndOpensTheStores() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShareDataUtils.setSharedStringData(app, ApplicationPT.SHARE_LOGIN_TAG, "userid", "zhangsan");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LoginActivity login = (LoginActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertEquals("zhangsan", ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(ApplicationPT.dbo.extraDB.isOpen());
	}
}
