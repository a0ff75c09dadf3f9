package com.ralrero.pricticeteach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralrero.pricticeteach.utils.ShareDataUtils;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	private LoginActivity login;
	private SharedPreferences prefs;

	@Before
	public void open() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		prefs = ShareDataUtils.getSP(login, ApplicationPT.SHARE_LOGIN_TAG);
	}

	private void logIn(String name, String pwd) {
		((EditText) login.findViewById(R.id.et_login_username)).setText(name);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login_loginbtn).performClick();
	}

	@Test
	public void rightNameAndPasswordOpenTheDiaries() throws Exception {
		logIn("zhangsan", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(GID, next.getStringExtra("userGID"));
		assertEquals("zhangsan", prefs.getString("userid", ""));
		assertTrue(prefs.getBoolean("isLogin", false));
		assertEquals(GID, prefs.getString("userGID", ""));
	}

	@Test
	public void eachFailureSaysWhyAndStays() throws Exception {
		logIn("wangwu", "123456");
		waitFor(() -> ShadowToast.showedToast("用户名不存在！"));
		logIn("zhangsan", "654321");
		waitFor(() -> ShadowToast.showedToast("用户名或密码错误，请重新登录！"));
		logIn("zhangsan", " ");
		assertTrue(ShadowToast.showedToast("请输入正确的用户名或密码！"));
		try (ServerSocket closed = new ServerSocket(0)) {
			ApplicationPT.ipPort = "127.0.0.1:" + closed.getLocalPort();
		}
		logIn("zhangsan", "123456");
		waitFor(() -> ShadowToast.showedToast("连接失败，请检查网络设置！"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs.getBoolean("isLogin", false));
	}

	private void setNet(String ip, String port) {
		login.findViewById(R.id.tv_setnet).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ip)).setText(ip);
		((EditText) dialog.findViewById(R.id.port)).setText(port);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void setNetworkKeepsOnlyAValidAddress() {
		setNet("127.0.0.1", "9000");
		assertEquals("127.0.0.1:9000", ApplicationPT.ipPort);
		assertEquals("127.0.0.1:9000", prefs.getString("ipport", ""));
		setNet("", "9001");
		assertTrue(ShadowToast.showedToast("IP地址与端口必须填写完整！"));
		setNet("127.0.0.256", "9001");
		assertTrue(ShadowToast.showedToast("请填写正确的IP地址！"));
		assertEquals("127.0.0.1:9000", ApplicationPT.ipPort);

		ApplicationPT.ipPort = "";
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("127.0.0.1:9000", ApplicationPT.ipPort);
	}

	@Test
	public void exitPopupLogsOutAndUpCloses() {
		ShareDataUtils.setSharedStringData(login, ApplicationPT.SHARE_LOGIN_TAG, "userid", "zhangsan");
		ShareDataUtils.setSharedBooleanData(login, ApplicationPT.SHARE_LOGIN_TAG, "isLogin", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(login, MainActivity.class).putExtra("userGID", GID)).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_exit);
		PopupWindow exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		exit.getContentView().findViewById(R.id.bt_exit_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		shadowOf(main).clickMenuItem(R.id.action_exit);
		assertTrue(exit.isShowing());
		exit.getContentView().findViewById(R.id.bt_exit_affirm).performClick();
		assertFalse(prefs.getBoolean("isLogin", false));
		assertEquals("zhangsan", prefs.getString("userid", ""));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		DiaryDetailActivity detail = Robolectric.buildActivity(DiaryDetailActivity.class,
				new Intent().putExtra("diary_id", "1")).setup().get();
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
	}
}
