/*
 * Shows one study diary. The heading fields come from the launching intent's extras, or from saved
 * state after recreation, while LoadTask fetches the HTML body and the image URLs from the server.
 * Each non-empty image URL fills the next of six image views in order and is appended to imgurls.
 * Tapping an image opens PicItemActivity with the whole list and that image's position. LoadTask,
 * onRestoreInstanceState and onDestroy all act on the same progress dialog, so the order of these
 * calls matters when the screen is recreated.
 */
package com.ralrero.pricticeteach;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrero.pricticeteach.http.HttpConnectionUtil;
import com.ralrero.pricticeteach.http.HttpResult;
import com.ralrero.pricticeteach.http.JSONHandler;
import com.ralrero.pricticeteach.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 说明：学习日记详情
 *
 */
public class DiaryDetailActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Same value as the base class constant, so this class's onCreateDialog override handles the
	 * id and shows its own message instead of the base one.
	 */
	private static final int PROGRESS_DLG = 2000;
	
	private TextView tv_diary_per, tv_course, tv_task, tv_time;

	private String diary_per, diary_time, task_name, course_name, diary_id, diary_content;

	private WebView web_content;
	/**
	 * Image slots in display order; slot k shows the URL at position k in imgurls.
	 */
	private int[] img_IDs  = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6};
	private ArrayList<String> imgurls = new ArrayList<String>();
	private AsyncTask<String, Void, HttpResult> loadTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dairy_detail);
		
		setTitle("日记详情");
		// Saved state takes priority, so a recreated screen keeps the values written in
		// onSaveInstanceState. On first launch the extras must be present, since getExtras() is
		// dereferenced without a check.
		if (savedInstanceState != null) {
			diary_id = savedInstanceState.getString("diary_id");
			diary_per = savedInstanceState.getString("diary_per");
			diary_time = savedInstanceState.getString("diary_time");
			task_name = savedInstanceState.getString("task_name");
			course_name = savedInstanceState.getString("course_name");
		} else {
			Bundle bundle = getIntent().getExtras();
			diary_id = bundle.getString("diary_id");
			diary_per = bundle.getString("diary_per");
			diary_time = bundle.getString("diary_time");
			task_name = bundle.getString("task_name");
			course_name = bundle.getString("course_name");
		}

		initView();
		
		// Started on every onCreate, including after rotation, so the details are fetched again
		// each time; onDestroy cancels the one of the screen that is gone.
		loadTask = new LoadTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		// A task left running would dismiss its dialog on this destroyed screen.
		loadTask.cancel(true);
		super.onDestroy();
	}
	
	private void initView(){
		tv_diary_per = (TextView) findViewById(R.id.tv_dairy_per);
		// The heading embeds diary_per as a count, e.g. a value of 3 gives 第3次学习日记.
		tv_diary_per.setText("第"+diary_per+"次学习日记");
		
		tv_course = (TextView) findViewById(R.id.tv_course);
		tv_course.setText(course_name);
		
		tv_task = (TextView) findViewById(R.id.tv_task);
		tv_task.setText(task_name);
		
		web_content = (WebView) findViewById(R.id.web_content);
		
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(diary_time);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case PROGRESS_DLG:
			dialog = ProgressDialog.show(this, "", "请稍候...", true);
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keys match those read in onCreate and onRestoreInstanceState. Only these five strings
		// are saved, not the fetched content, which LoadTask loads again.
		savedInstanceState.putString("diary_per", diary_per);
		savedInstanceState.putString("diary_time", diary_time);
		savedInstanceState.putString("task_name", task_name);
		savedInstanceState.putString("course_name", course_name);
		savedInstanceState.putString("diary_id", diary_id);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		diary_id = savedInstanceState.getString("diary_id");
		diary_per = savedInstanceState.getString("diary_per");
		diary_time = savedInstanceState.getString("diary_time");
		task_name = savedInstanceState.getString("task_name");
		course_name = savedInstanceState.getString("course_name");
		// The saved progress dialog is restored after this and replaces the one that LoadTask
		// showed in onCreate, so that one is dismissed here; LoadTask dismisses the restored one.
		dismissDialog(PROGRESS_DLG);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * 说明：加载日记详情
	 *
	 */
	class LoadTask extends AsyncTask<String, Void, HttpResult>{

		@Override
		protected void onPreExecute() {
			showDialog(PROGRESS_DLG);
		}
		
		@Override
		protected HttpResult doInBackground(String... params) {
			HttpResult result = null;
			try {
				// The diary id is passed to compHttpURL together with the service path. IO or JSON
				// failures are printed and leave result null.
				String url = HttpConnectionUtil.compHttpURL("WebAPI/MobileService/GetDiaryDeteilInfo", diary_id);
				result = HttpConnectionUtil.get(url, new JSONHandler());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			// Null means the connection failed. Code "0" means success: desc holds the HTML body
			// and each listMap entry may carry a "url". Any other code is reported as a server
			// error, and the dialog is dismissed on every path.
			if(result == null){
				Toast.makeText(DiaryDetailActivity.this, "连接失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}else if("0".equals(result.getResult())){
				web_content.loadDataWithBaseURL("学习日记", result.getDesc(), "text/html", "UTF-8", null);
				if(result.getListMap() != null && result.getListMap().size()>0){
					// 图片控件只有 img_IDs 个
					for(int i=0; i<result.getListMap().size() && i<img_IDs.length; i++){
						String imgurl = result.getListMap().get(i).get("url");
						// An entry with an empty url is skipped, so slot k always shows imgurls[k].
						if(!StringUtil.isNull(imgurl)){
							// The slot index is imgurls.size(), not i. For entries a, an empty
							// one, then b, a goes to img1 and b to img2. Because imgurls never
							// grows faster than i, the index stays below img_IDs.length.
							ImageView iv = (ImageView) findViewById(img_IDs[imgurls.size()]);
							imgurls.add(imgurl);
							iv.setVisibility(View.VISIBLE);
							iv.setOnClickListener(DiaryDetailActivity.this);
							ImageLoader.getInstance().displayImage(result.getListMap().get(i).get("url"), iv, ApplicationPT.getDisplayImageOptions());
						}
					}
				}
			}else{
				Toast.makeText(DiaryDetailActivity.this, "服务端出错，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
			dismissDialog(PROGRESS_DLG);
		}
		
	}

	@Override
	public void onClick(View v) {
		// View ids map to positions 0–5 in slot order, which is also the index in imgurls; an
		// unknown id falls back to the first image.
		int index = 0;
		switch (v.getId()) {
		case R.id.img1:
			index = 0;
			break;
		case R.id.img2:
			index = 1;
			break;
		case R.id.img3:
			index = 2;
			break;
		case R.id.img4:
			index = 3;
			break;
		case R.id.img5:
			index = 4;
			break;
		case R.id.img6:
			index = 5;
			break;
		default:
			break;
		}
		// PicItemActivity receives the full URL list under "imgurls" and the tapped position under
		// "IMAGE_POSITION".
		Intent in = new Intent(this, PicItemActivity.class);
		in.putStringArrayListExtra("imgurls", imgurls);
		in.putExtra("IMAGE_POSITION", index);
		startActivity(in);
		
	}

}
