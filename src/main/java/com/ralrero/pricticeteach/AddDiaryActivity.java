/*
 * Collects one study diary entry and sends it to the server. The course and task spinners are
 * filled from parallel name and ID lists that arrive in the launching intent, and the count and
 * text are typed in; UploadPicsView holds the pictures. onClick checks the input and builds a
 * field map, then UploadTask adds the last GPS fix and its address off the main thread and uploads
 * the map with the picture paths. onActivityResult must forward camera, album and viewer results
 * to the picture view. A result code of "0" closes the screen; any other outcome keeps it open and
 * shows a toast.
 */
package com.ralrero.pricticeteach;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralrero.pricticeteach.http.HttpConnectionUtil;
import com.ralrero.pricticeteach.http.HttpResult;
import com.ralrero.pricticeteach.http.JSONHandler;
import com.ralrero.pricticeteach.ui.UploadPicsView;
import com.ralrero.pricticeteach.utils.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 说明：写学习日记，选择课程、任务，填写次数、内容，添加图片后提交
 *
 */
public class AddDiaryActivity extends BaseActivity implements OnClickListener{
	
	private Spinner sp_course, sp_task;
	
	private EditText et_diary_per, et_diary_content;
	
	private UploadPicsView upload_pics;
	
	/**
	 * Used only in onClick, where a spinner's selected position is turned into the ID the server
	 * expects.
	 */
	private List<String> courseIDList, taskIDList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_diary);
		setTitle("写日记");
		
		// MainActivity.toAdd 传入课程、任务的名称与ID，下标一一对应
		Intent intent = getIntent();
		courseIDList = intent.getStringArrayListExtra("courseIDList");
		taskIDList = intent.getStringArrayListExtra("taskIDList");
		sp_course = (Spinner) findViewById(R.id.sp_course);
		sp_course.setAdapter(new ArrayAdapter<String>(this, R.layout.select_item, intent.getStringArrayListExtra("courseNameList")));
		sp_task = (Spinner) findViewById(R.id.sp_task);
		sp_task.setAdapter(new ArrayAdapter<String>(this, R.layout.select_item, intent.getStringArrayListExtra("taskNameList")));
		
		et_diary_per = (EditText) findViewById(R.id.et_diary_per);
		et_diary_content = (EditText) findViewById(R.id.et_diary_content);
		upload_pics = (UploadPicsView) findViewById(R.id.upload_pics);
		upload_pics.setRootview(findViewById(R.id.ll_add_diary));
		findViewById(R.id.bt_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed here and again inside StringUtil.isNull, so whitespace-only input counts as
		// empty.
		String diary_per = et_diary_per.getText().toString().trim();
		String diary_content = et_diary_content.getText().toString().trim();
		// getSelectedItem is null when a spinner's list is empty, so an empty course or task list
		// stops submission before the ID lists are indexed.
		if(StringUtil.isNull(diary_per) || StringUtil.isNull(diary_content)
				|| sp_course.getSelectedItem() == null || sp_task.getSelectedItem() == null){
			Toast.makeText(this, "请选择课程、任务并填写日记次数和内容！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Keys are the AddDiary form field names; AppTest.addDiary builds the same map. UploadTask
		// later adds gps and address to this same map.
		Map<String, String> map = new HashMap<String, String>();
		map.put("course_id", courseIDList.get(sp_course.getSelectedItemPosition()));
		map.put("task_id", taskIDList.get(sp_task.getSelectedItemPosition()));
		map.put("diary_per", diary_per);
		map.put("diary_content", diary_content);
		new UploadTask().execute(map);
	}
	
	/**
	 * 拍照、相册、查看图片（删除后）的结果交给图片控件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, album or viewer returns nothing to apply.
		if(resultCode != RESULT_OK){
			return;
		}
		switch (requestCode) {
		// The camera returns no data here; the picture view already knows the output path it put
		// in the capture intent.
		case UploadPicsView.TAKE_PICTURE:
			upload_pics.onfinishCamera();
			break;
		case UploadPicsView.CHOOSE_PICTURE:
			// Album and viewer both return a "files" list. The flag is true only for the viewer,
			// whose list is what remains after a deletion.
			upload_pics.onfinishPicture(data, false);
			break;
		case UploadPicsView.EDIT_PICTURE:
			upload_pics.onfinishPicture(data, true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 说明：提交日记，附上最后已知位置（经度,纬度）及其地址
	 *
	 */
	class UploadTask extends AsyncTask<Map<String, String>, Void, HttpResult>{
		
		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute dismisses it, on every outcome.
			showDialog(PROGRESS_DLG);
		}

		@Override
		protected HttpResult doInBackground(Map<String, String>... params) {
			// Only the first map is used; onClick always passes exactly one.
			Map<String, String> map = params[0];
			// Empty strings are sent when there is no fix or no address, so both fields are always
			// present in the request.
			String gps = "", address = "";
			Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location != null){
				// Longitude comes first. For example, longitude 120.5 and latitude 30.25 give
				// "120.5,30.25".
				gps = location.getLongitude() + "," + location.getLatitude();
				try {
					// Geocoder takes latitude first, the reverse of the gps string, and at most
					// one result is asked for. It runs here on the background thread because the
					// lookup can block.
					List<Address> addresses = new Geocoder(AddDiaryActivity.this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if(addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null){
						address = addresses.get(0).getAddressLine(0);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			map.put("gps", gps);
			map.put("address", address);
			HttpResult result = null;
			try {
				String url = HttpConnectionUtil.compHttpURL("WebAPI/MobileService/AddDiary");
				// The picture view's valid paths are uploaded along with the form fields.
				result = HttpConnectionUtil.upload(url, map, upload_pics.getValidpath(), new JSONHandler());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			dismissDialog(PROGRESS_DLG);
			if(result == null){
				Toast.makeText(AddDiaryActivity.this, "连接失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}else if("0".equals(result.getResult())){
				Toast.makeText(AddDiaryActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(AddDiaryActivity.this, "服务端出错，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
