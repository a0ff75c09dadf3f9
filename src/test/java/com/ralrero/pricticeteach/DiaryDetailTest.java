/*
 * Tests the diary detail screen and the picture viewer. A diary with two pictures is uploaded,
 * opened from the first list row, and its text, web content and image slots are checked. Tapping
 * the second picture must open PicItemActivity at position 1 with the server URLs, and the page
 * shown there must load its image. Further tests cover an unknown diary ID and deleting a picture
 * in the viewer.
 */
package com.ralrero.pricticeteach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrero.pricticeteach.ui.XListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DiaryDetailTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aDiaryShowsItsTextAndPicturesAndTheViewerPagesThem() throws Exception {
		ArrayList<String> files = new ArrayList<String>();
		for (String name : new String[] { "a.png", "b.png" }) {
			// Local copies under the cache directory serve as upload sources.
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			Files.copy(Paths.get("stubs/zhangsan.png"), file.toPath());
			files.add(file.getPath());
		}
		addDiary("今天开了班会。", files);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("userGID", GID)).setup().get();
		XListView list = (XListView) main.findViewById(R.id.xListView);
		waitFor(() -> list.getAdapter().getCount() > 3);
		// Position 2 is the first data row, which holds the newly added diary.
		list.performItemClick(null, 2, 0);

		DiaryDetailActivity detail = Robolectric.buildActivity(DiaryDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ImageView img2 = (ImageView) detail.findViewById(R.id.img2);
		// Pictures load asynchronously, so the test waits for a decoded bitmap.
		waitFor(() -> img2.getDrawable() instanceof BitmapDrawable);
		// 13 is the diary_per sent by addDiary.
		assertEquals("第13次学习日记", text(detail, R.id.tv_dairy_per));
		assertEquals("班主任工作", text(detail, R.id.tv_course));
		assertEquals("班会组织", text(detail, R.id.tv_task));
		assertTrue(text(detail, R.id.tv_time).startsWith("2026"));
		// The text is shown in the WebView wrapped in a paragraph.
		assertEquals("<p>今天开了班会。</p>",
				shadowOf((WebView) detail.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img1).getVisibility());
		// Two pictures leave slots 1 and 2 visible and hide slot 3.
		assertEquals(View.GONE, detail.findViewById(R.id.img3).getVisibility());

		img2.performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(1, viewer.getIntExtra("IMAGE_POSITION", -1));
		String base = "http://" + ApplicationPT.ipPort + "/Content/Upload/Image/";
		// The stub stores the uploads as _1 and _2 under its image upload path.
		assertEquals(Arrays.asList(base + "14_1.png", base + "14_2.png"), viewer.getStringArrayListExtra("imgurls"));
		PicItemActivity pics = Robolectric.buildActivity(PicItemActivity.class, viewer).setup().get();
		ViewPager pager = (ViewPager) pics.findViewById(R.id.vp_pics);
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				// Finds the page whose left edge equals the scroll position, meaning it is on
				// screen. A left edge above 0 rules out page 0.
				if (page.getLeft() == pager.getScrollX() && page.getLeft() > 0) {
					return ((ImageView) page).getDrawable() instanceof BitmapDrawable;
				}
			}
			return false;
		});
	}

	@Test
	public void anUnknownDiarySaysTheServerFailed() throws Exception {
		// An ID with no diary behind it must end in the server-error toast.
		Robolectric.buildActivity(DiaryDetailActivity.class, new Intent().putExtra("diary_id", "999")).setup();
		waitFor(() -> ShadowToast.showedToast("服务端出错，请稍后重试！"));
	}

	@Test
	public void deletingAPictureReturnsTheOthers() {
		ArrayList<String> paths = new ArrayList<String>(Arrays.asList("/p/1.jpg", "/p/2.jpg", "/p/3.jpg"));
		// Opens at the middle path with deletion allowed.
		Intent in = new Intent().putStringArrayListExtra("imgurls", paths).putExtra("IMAGE_POSITION", 1).putExtra("isDelete", true);
		PicItemActivity pics = Robolectric.buildActivity(PicItemActivity.class, in).setup().get();
		pics.findViewById(R.id.bt_delete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pics).getResultCode());
		// The middle path is removed and the others keep their order.
		assertEquals(Arrays.asList("/p/1.jpg", "/p/3.jpg"), shadowOf(pics).getResultIntent().getStringArrayListExtra("files"));
		assertTrue(pics.isFinishing());
	}
}
