/*
 * Tests the main diary list: the newest page of ten rows, pull-to-refresh through synthetic touch
 * events, and the footer loading the last page. Also covered: retrying a failed page, a student
 * with no diaries, course and task filter popups, a tap opening the detail screen, and the
 * redirect to login when there is no user. Data rows sit under the list's two header rows.
 */
package com.ralrero.pricticeteach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrero.pricticeteach.ui.XListView;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DiaryListTest extends AppTest {
	private MainActivity main;
	private XListView list;

	private void openList() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("userGID", GID);
		main = Robolectric.buildActivity(MainActivity.class, in).setup().get();
		list = (XListView) main.findViewById(R.id.xListView);
		waitFor(() -> list.getAdapter().getCount() > 3);
	}

	/** The text of view id in the diary row i (under the two header rows). */
	private String row(int i, int id) {
		// Adds 2 to skip the header rows.
		return ((TextView) list.getAdapter().getView(i + 2, null, list).findViewById(id)).getText().toString();
	}

	private int rows() {
		// Counts data rows only, without headers or footer.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void listShowsTheNewestPage() throws Exception {
		openList();
		// Only the first page of ten is shown at first.
		assertEquals(10, rows());
		assertEquals("第12次学习日记", row(0, R.id.tv_dairy_per));
		assertEquals("教育实习", row(0, R.id.tv_course));
		assertEquals("试讲", row(0, R.id.tv_mission));
		assertEquals("2026-09-13 18:00:00", row(0, R.id.tv_time));
		assertEquals("试讲了一次，板书还要练习。", row(0, R.id.tv_content));
		assertEquals("第3次学习日记", row(9, R.id.tv_dairy_per));
	}

	@Test
	public void pullRefreshesAndTheFooterLoadsMore() throws Exception {
		openList();
		addDiary("新写的日记", new ArrayList<String>());
		long t = SystemClock.uptimeMillis();
		// DOWN at y 10, moves to 200 and 400, then UP: the header grows past the threshold and the
		// release triggers onRefresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
		waitFor(() -> "新写的日记".equals(row(0, R.id.tv_content)));
		// A refresh reloads only the first page, so there are still ten rows.
		assertEquals(10, rows());

		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// A footer click calls startLoadMore.
		footer.performClick();
		waitFor(() -> rows() == 13);
		assertEquals("第1次学习日记", row(12, R.id.tv_dairy_per));
		// With no further page the footer is removed and a last-page toast is shown.
		assertEquals(0, list.getFooterViewsCount());
		assertTrue(ShadowToast.showedToast("已经到最后一页了！"));
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		openList();
		String ipPort = ApplicationPT.ipPort;
		// The socket is bound and then closed, so its port refuses connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			ApplicationPT.ipPort = "127.0.0.1:" + closed.getLocalPort();
		}
		main.onLoadMore();
		waitFor(() -> ShadowToast.showedToast("连接失败，网络错误或者服务器报错！"));
		ApplicationPT.ipPort = ipPort;
		// After the address is restored, the retry must fetch the same second page, so row 10 is
		// its first entry.
		main.onLoadMore();
		waitFor(() -> rows() == 12);
		assertEquals("第2次学习日记", row(10, R.id.tv_dairy_per));
	}

	@Test
	public void aStudentWithNoDiaryCanRefreshAgain() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("userGID", "d4c8b2a6-0003")).setup().get();
		list = (XListView) main.findViewById(R.id.xListView);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		// A second refresh must still be possible and show another toast.
		main.onRefresh();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(0, rows());
	}

	private ListView openPicker(int id) {
		main.findViewById(id).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (ListView) pop.getContentView().findViewById(R.id.list_selected);
	}

	@Test
	public void coursesAndTasksFilterTheList() throws Exception {
		openList();
		ListView courses = openPicker(R.id.rl_course_selected);
		assertEquals(3, courses.getAdapter().getCount());
		// The course popup lists a "no selection" entry first.
		assertEquals("不选择", courses.getAdapter().getItem(0));
		assertEquals("班主任工作", courses.getAdapter().getItem(2));
		courses.performItemClick(null, 2, 0);
		waitFor(() -> rows() == 3);
		assertEquals("班会组织", row(2, R.id.tv_mission));
		assertEquals("班主任工作", ((TextView) main.findViewById(R.id.tv_course)).getText().toString());
		ListView tasks = openPicker(R.id.rl_task_selected);
		assertEquals(2, tasks.getAdapter().getCount());
		// Back must close the popup without finishing the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertFalse(main.isFinishing());

		// Picking course 1, then its task at position 2, narrows the list step by step.
		openPicker(R.id.rl_course_selected).performItemClick(null, 1, 0);
		waitFor(() -> rows() == 9);
		tasks = openPicker(R.id.rl_task_selected);
		assertEquals("试讲", tasks.getAdapter().getItem(2));
		tasks.performItemClick(null, 2, 0);
		waitFor(() -> rows() == 4);
		for (int i = 0; i < 4; i++) {
			assertEquals("试讲", row(i, R.id.tv_mission));
		}
	}

	@Test
	public void aTapOpensThatDiary() throws Exception {
		openList();
		// Taps the second data row, just under the two header rows.
		list.performItemClick(null, 2 + 1, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DiaryDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("diary_id"));
		assertEquals("11", next.getStringExtra("diary_per"));
		assertEquals("2026-09-12 18:00:00", next.getStringExtra("diary_time"));
		assertEquals("班会组织", next.getStringExtra("task_name"));
		assertEquals("班主任工作", next.getStringExtra("course_name"));
	}

	@Test
	public void withoutAUserTheLoginOpens() {
		// Built without a userGID extra.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowToast.showedToast("登录身份异常或者已过期，请重新登录！"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
