/*
 * Robolectric tests of diary writing against the local MobileService stub. Each test opens the
 * main list, waits for its rows, taps the add menu item and builds AddDiaryActivity from the
 * intent that main started. Pictures come through the real album picker, and through a camera
 * intent answered by writing a file to the requested output path. A stub media-store provider
 * answers the scan call that the camera path needs. The tests check the stored record and uploaded
 * bytes, the six-picture limit, refusal of empty input, and FileUtils download return codes.
 */
package com.ralrero.pricticeteach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrero.pricticeteach.ui.ImgFileListActivity;
import com.ralrero.pricticeteach.ui.UploadPicsView;
import com.ralrero.pricticeteach.ui.XListView;
import com.ralrero.pricticeteach.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddDiaryTest extends AppTest {
	private MainActivity main;
	private AddDiaryActivity add;

	private void openAdd() throws Exception {
		// MainActivity reads the current user from ApplicationPT.
		ApplicationPT.current_userGid = GID; // as the login leaves it
		main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("userGID", GID)).setup().get();
		XListView list = (XListView) main.findViewById(R.id.xListView);
		// The count includes the two header rows and any footer, so more than 3 means data rows
		// have arrived.
		waitFor(() -> list.getAdapter().getCount() > 3);
		shadowOf(main).clickMenuItem(R.id.action_add);
		// Builds the add screen from the intent that the add menu item tried to start.
		add = Robolectric.buildActivity(AddDiaryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static File picture(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/zhangsan.png"), file.toPath());
		return file;
	}

	/** Taps the add slot and one button of its popup; gives the intent that this starts. */
	private Intent addPicture(int slot, int button) {
		add.findViewById(slot).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(button).performClick();
		// Choosing a popup button must also close the popup.
		assertFalse(pop.isShowing());
		return shadowOf(add).getNextStartedActivity();
	}

	/** Ticks every picture that the album lists and gives what it returns. */
	private Intent pickAll(Intent album) {
		ImgFileListActivity picker = Robolectric.buildActivity(ImgFileListActivity.class, album).setup().get();
		ListView lv = (ListView) picker.findViewById(R.id.lv_imgs);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// In multiple-choice mode each click toggles a tick, so every row ends up ticked.
			lv.performItemClick(null, i, 0);
		}
		picker.findViewById(R.id.bt_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent();
	}

	/**
	 * The device's media store, as far as the camera intent needs it: Android hands a legacy app's
	 * file:// output to the media store to scan, and here a scanned file keeps its file Uri.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers the scan with the file Uri of the given path.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	@Test
	public void aDiaryWithAlbumAndCameraPicturesReachesTheServerAndTheList() throws Exception {
		// Registered before any activity is built, so the camera flow finds it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		openAdd();
		((Spinner) add.findViewById(R.id.sp_course)).setSelection(1);
		((Spinner) add.findViewById(R.id.sp_task)).setSelection(2);
		((EditText) add.findViewById(R.id.et_diary_per)).setText("13");
		((EditText) add.findViewById(R.id.et_diary_content)).setText("带学生做了实验。");
		// Placed on the card before the album scans, so the album lists it.
		File album = picture("DCIM/album.png");

		Intent pick = addPicture(R.id.img1, R.id.bt_picture);
		assertEquals(ImgFileListActivity.class.getName(), pick.getComponent().getClassName());
		// Delivers the picker's result back through onActivityResult with the request code carried
		// by the pick intent.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, pickAll(pick));
		Intent camera = addPicture(R.id.img2, R.id.bt_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Acts as the camera by writing a photo to the path the app asked for.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(album.toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The camera returns no data; the activity uses the output path it chose.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(120.5);
		here.setLatitude(30.25);
		// Becomes the last known GPS location that UploadTask reads.
		shadowOf((LocationManager) add.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);

		add.findViewById(R.id.bt_submit).performClick();
		// The screen closes only on a result code of "0".
		waitFor(() -> add.isFinishing());
		assertTrue(ShadowToast.showedToast("提交成功！"));
		Map<String, String> diary = server.diaries.get(server.diaries.size() - 1);
		// Spinner positions 1 and 2 map to IDs c02 and t03, and gps is longitude first. The stub
		// names pictures after the new diary and their order, so the album file is _1 and the
		// photo is _2.
		assertEquals("c02 t03 13 带学生做了实验。 120.5,30.25 14_1.png,14_2.png", diary.get("course_id") + " " + diary.get("task_id") + " "
				+ diary.get("diary_per") + " " + diary.get("diary_content") + " " + diary.get("gps") + " " + diary.get("pictures"));
		// The second upload must match the camera photo byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.images.get("14_2.png"));

		XListView list = (XListView) main.findViewById(R.id.xListView);
		// After a refresh the new diary is the first data row, at adapter position 2.
		main.onRefresh();
		waitFor(() -> "带学生做了实验。".equals(((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_content)).getText().toString()));
	}

	@Test
	public void theAlbumListsTheCardsPicturesAndSixFitAtMost() throws Exception {
		openAdd();
		// Seven pictures alternating between .png and .jpg, plus a .txt file that the album must
		// skip.
		for (int i = 1; i <= 7; i++) {
			picture("DCIM/" + i + (i % 2 == 0 ? ".jpg" : ".png"));
		}
		picture("DCIM/notes.txt");
		Intent pick = addPicture(R.id.img1, R.id.bt_picture);
		Intent picked = pickAll(pick);
		// The album returns all seven; the limit is enforced by the picture view.
		assertEquals(7, picked.getStringArrayListExtra("files").size());
		assertTrue(picked.getStringArrayListExtra("files").contains(new File(Environment.getExternalStorageDirectory(), "DCIM/2.jpg").getPath()));
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, picked);
		assertTrue(ShadowToast.showedToast("最多只能上传6张图片"));
		assertEquals(6, ((UploadPicsView) add.findViewById(R.id.upload_pics)).getValidpath().size());
	}

	@Test
	public void anEmptyTextIsRefused() throws Exception {
		openAdd();
		((EditText) add.findViewById(R.id.et_diary_per)).setText("13");
		add.findViewById(R.id.bt_submit).performClick();
		assertTrue(ShadowToast.showedToast("请选择课程、任务并填写日记次数和内容！"));
		assertFalse(add.isFinishing());
		// The stub still holds its initial 13 diaries, so nothing was sent.
		assertEquals(13, server.diaries.size());
	}

	@Test
	public void aStoredPictureDownloadsOnce() {
		// Asserted codes: 1 is a fresh download, 0 means already present, -1 means the server has
		// no such file and none is left behind, and -2 rejects a name that leaves the image
		// folder.
		assertEquals(1, FileUtils.writeToSDfromInput("zhangsan.png"));
		assertTrue(new File(FileUtils.getImgPath(), "zhangsan.png").length() > 0);
		assertEquals(0, FileUtils.writeToSDfromInput("zhangsan.png"));
		assertEquals(-1, FileUtils.writeToSDfromInput("nobody.png"));
		assertFalse(new File(FileUtils.getImgPath(), "nobody.png").exists());
		assertEquals(-2, FileUtils.writeToSDfromInput("../escape.png"));
	}
}
