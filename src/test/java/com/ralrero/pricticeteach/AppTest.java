/*
 * Base for the Robolectric tests. Before each test it starts a fresh MobileService stub loaded
 * from stubs/data.txt on a free port, points ApplicationPT.ipPort at it, and stops the stub
 * afterwards. waitFor pumps the main looper, since background results are posted there. addDiary
 * posts a diary through the same upload call that AddDiaryActivity uses.
 */
package com.ralrero.pricticeteach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrero.pricticeteach.http.HttpConnectionUtil;
import com.ralrero.pricticeteach.http.JSONHandler;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MobileService;

/** Starts the server replacement on 127.0.0.1 and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String GID = "a1f3c2d4-0001";
	protected MobileService server;

	@Before
	public void startServer() throws Exception {
		server = new MobileService(Paths.get("stubs/data.txt"));
		// Port 0 lets the system pick a free port; the returned port is used.
		ApplicationPT.ipPort = "127.0.0.1:" + server.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after about 10 seconds (500 rounds of 20 ms).
		for (int i = 0; i < 500; i++) {
			// Runs the posted main-thread work, such as onPostExecute, before checking.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Writes a diary of 班会组织 through the app's own upload, as AddDiaryActivity sends it. */
	protected static void addDiary(String content, ArrayList<String> files) throws Exception {
		ApplicationPT.current_userGid = GID;
		Map<String, String> map = new HashMap<String, String>();
		map.put("course_id", "c02");
		map.put("task_id", "t03");
		map.put("diary_per", "13");
		map.put("diary_content", content);
		map.put("gps", "");
		map.put("address", "");
		// "0" is the same success code that UploadTask checks.
		assertEquals("0", HttpConnectionUtil.upload(HttpConnectionUtil.compHttpURL("WebAPI/MobileService/AddDiary"),
				map, files, new JSONHandler()).getResult());
	}
}
