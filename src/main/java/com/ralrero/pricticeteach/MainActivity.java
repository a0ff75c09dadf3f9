/*
 * Shows a paged list of one user's diary entries that can be filtered by course and task. onCreate
 * reads the user id, wires the list, then LoadSelectemTask fetches every course and task pair. It
 * builds the course rows and both filter adapters, then starts the first LoadTask. Each LoadTask
 * posts the current filter and page, then replaces or appends to data, and NoteAdapter re-reads
 * data through updateData. The filter popups change currentCourseID or currentTaskID and reload
 * from page 1, while page, isRefresh and loadTask tie the pull-to-refresh and load-more calls to
 * their answers.
 */
package com.ralrero.pricticeteach;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrero.pricticeteach.http.HttpConnectionUtil;
import com.ralrero.pricticeteach.http.HttpResult;
import com.ralrero.pricticeteach.http.JSONHandler;
import com.ralrero.pricticeteach.ui.XListView;
import com.ralrero.pricticeteach.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the XListView listener for pull-to-refresh and load-more, and as the click listener
 * for both filter bars and both exit-popup buttons.
 */
public class MainActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	
	/**
	 * Rows shown by the list. A refresh can replace this reference with the server's list, so
	 * NoteAdapter only sees the new rows after updateData.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	// 存放课程
	private List<Map<String, String>> courseList = new ArrayList<Map<String, String>>();
	// 存放任务
	private List<Map<String, String>> taskList = new ArrayList<Map<String, String>>();
	
	/**
	 * Rows from the select-item request, each read by courseid, coursename, taskid and taskname.
	 */
	public static List<Map<String, String>> selectList = new ArrayList<Map<String, String>>();	// 所有数据
	
	private XListView mListView;
	private NoteAdapter adapter;
	
	private TextView tv_course;
	private TextView tv_task;
	private ImageView arrow_task;
	private ImageView arrow_course;
	private ImageView course_selected;
	private ImageView task_selected;
	private RelativeLayout rl_course_selected;
	private RelativeLayout rl_task_selected;
	private ArrayAdapter<String> taskAdapter;
	private ArrayAdapter<String> courseAdapter;
	
	
	/**
	 * 1-based page sent with each diary request. It is set to 1 on refresh, raised before a
	 * load-more, and lowered again when that load-more fails.
	 */
	private int page = 1;
	protected static final int PROGRESS_DLG = 2000;
	private String userGID;
	/**
	 * "-1" is the id carried by both placeholder entries and means no filter on that field.
	 */
	private String currentCourseID = "-1";
	private String currentTaskID = "-1";
	/**
	 * Chooses in LoadTask.onPostExecute whether the answer replaces data or is appended to it.
	 */
	private boolean isRefresh = true;
	// The newest LoadTask; an older one's answer is for an earlier filter or page and is dropped.
	private LoadTask loadTask;
	
	private PopupWindow pop_selected = null;
	/**
	 * Id of the bar whose popup was opened last. Item clicks use it to pick courseList or
	 * taskList, and the dismiss listener uses it to pick which header to reset.
	 */
	private int currentSelectedID = 0;
	private PopupWindow pwExit = null;
	/**
	 * Set after the course/task popup is shown and cleared by its dismiss listener. Only the
	 * course bar reads it; the task bar asks the popup itself.
	 */
	private boolean isShowing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitle("实践教学平台");
		// 优先从保存的状态中恢复用户标识，否则从Intent读取
		if(savedInstanceState != null)
		{
			userGID = savedInstanceState.getString("userGID");
		}
		else
		{
			userGID = getIntent().getStringExtra("userGID");
		}
		
		// 如果用户为空，则提示登录异常或者已过期
		if(StringUtil.isNull(userGID)) 
		{
			// With no user id, initView and both loads are skipped, so the list is never bound.
			Toast.makeText(getApplicationContext(), "登录身份异常或者已过期，请重新登录！", Toast.LENGTH_SHORT).show();
			ApplicationPT.clearLoginStatus(this);
		}
		else 
		{
			// initView must run before the loads, because LoadTask.onPostExecute uses adapter and
			// mListView.
			initView();
			// 启动加载任务
			new LoadSelectemTask().execute();
			
		}
	}

	/**
	 *初始化加载ui 
	 */
	private void initView() {
		// The adapter holds this exact list object until updateData hands it the current data.
		adapter = new NoteAdapter(data, this);
		
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		
		// 选择公共组件以及监听事件
		tv_course = (TextView) findViewById(R.id.tv_course);
		tv_task = (TextView) findViewById(R.id.tv_task);
		arrow_task = (ImageView) findViewById(R.id.arrow_task);
		arrow_course = (ImageView) findViewById(R.id.arrow_course);
		course_selected = (ImageView) findViewById(R.id.course_selected);
		task_selected = (ImageView) findViewById(R.id.task_selected);
		rl_course_selected = (RelativeLayout) findViewById(R.id.rl_course_selected);
		rl_task_selected = (RelativeLayout) findViewById(R.id.rl_task_selected);
		rl_task_selected.setOnClickListener(this);
		rl_course_selected.setOnClickListener(this);
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 开启日志详情该任务
				if(position-2 >= 0) {
					// The first two list positions are treated as not belonging to data, so
					// position 2 opens data index 0.
					Intent in = new Intent(MainActivity.this, DiaryDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("diary_per", data.get(position - 2).get("diary_per"));
					bundle.putString("diary_time", data.get(position - 2).get("diary_time"));
					bundle.putString("task_name", data.get(position - 2).get("task_name"));
					bundle.putString("course_name", data.get(position - 2).get("course_name"));
					bundle.putString("diary_id", data.get(position - 2).get("diary_id"));
					System.out.println("position = " + (position - 2));
					in.putExtras(bundle);
					startActivity(in);
				}
				
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Load-more is turned back on because a short or empty page turns it off. This method is
		// also called after a filter changes.
		mListView.setPullLoadEnable(true);
		System.out.println("上拉");
		page = 1;
		isRefresh = true;
		new LoadTask().execute();
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request. If page 3 fails, LoadTask lowers it back to 2, so the
		// next load-more asks for 3 again.
		System.out.println("下拉");
		isRefresh = false;
		page++;
		new LoadTask().execute();
	}
	
	private void stopLoad(){
		// Both indicators are stopped because the caller does not track which one was running.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// 设置刷新时间
		mListView.setRefreshTime("");
	}
	
	@SuppressWarnings("unchecked")
	private ArrayList<String> getTaskName(String courseid) {

		ArrayList<String> TaskNames = new ArrayList<String>();
		taskList.clear();

		Map<String, String> temp = new HashMap<String, String>();
		temp.put("taskid", "-1");
		temp.put("taskname", "对应任务");
		TaskNames.add("不选择");
		
		taskList.add(temp);
		if("-1".equals(courseid)) {
			for (Map<String, String> map : selectList) {
				TaskNames.add(map.get("taskname"));
				taskList.add(map);
			}
			return TaskNames;
		}
		for (Map<String, String> map : selectList) {
			if (courseid.equals(map.get("courseid"))) {
				TaskNames.add(map.get("taskname"));
				taskList.add(map);
			}
		}
		return TaskNames;
	}
	
	/**
	 * Runs from onCreate behind the progress dialog, builds courseList and both filter adapters,
	 * and always starts the first diary load.
	 */
	class LoadSelectemTask extends AsyncTask<String, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			showDialog(PROGRESS_DLG);
		}

		@Override
		protected HttpResult doInBackground(String... params) {
			HttpResult result = null;
			
			try {
				String url = HttpConnectionUtil.compHttpURL("WebAPI/MobileService/GetSelectItemList", userGID);
				// An IOException or JSONException leaves result null, which onPostExecute reports
				// as a connection failure.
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
			if(result == null) 
			{
				Toast.makeText(MainActivity.this, "连接失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// 请求成功
				if ("0".equals(result.getResult()))
				{
					selectList = result.getListMap();
					// Course ids already seen are skipped, so rows with courseid 7, 7, 9 give
					// course rows "-1", 7, 9 and names "不选择", name of 7, name of 9.
					Set<String> set = new HashSet<String>();
					ArrayList<String> courseNames = new ArrayList<String>();
					Map<String, String> map = new HashMap<String, String>();
					courseNames.add("不选择");
					map.put("id", "-1");
					map.put("name", "课程名称");
					courseList.add(map);
					for(int i=0; i<selectList.size(); i++)
					{
						String course_id = selectList.get(i).get("courseid");
						if(!set.contains(course_id))
						{
							set.add(course_id);
							courseNames.add(selectList.get(i).get("coursename"));
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("id", course_id);
							map1.put("name", selectList.get(i).get("coursename"));
							courseList.add(map1);
						}
					}
					// currentCourseID is still "-1" here, so the first task list offers every
					// task.
					taskAdapter = new ArrayAdapter<String>(MainActivity.this,
					R.layout.select_item, getTaskName(currentCourseID));
					courseAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.select_item, courseNames);
				}
				else 
				{
					Toast.makeText(MainActivity.this, "服务端出错，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}
			dismissDialog(PROGRESS_DLG);
			// The diary list is loaded after either outcome of the select request.
			new LoadTask().execute();
		}
	}
	
	
	// 采用异步加载加载数据
	class LoadTask extends AsyncTask<String, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread when execute is called, so loadTask always names
			// the most recently started load.
			loadTask = this;
		}

		@Override
		protected HttpResult doInBackground(String... params) {
			HttpResult result = null;
			
			try {
				String url = HttpConnectionUtil.compHttpURL("WebAPI/MobileService/GetDiaryList");
				JSONObject json = new JSONObject();
				// The body carries the user id, both filter ids and the page number.
				json.put("userid", userGID);
				json.put("course_id", currentCourseID);
				json.put("mission_id", currentTaskID);
				json.put("page", page);
				
				result = HttpConnectionUtil.post(url, json, new JSONHandler());

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			if(loadTask != this)
			{
				return;
			}
			// A load-more that brings no page back asks for the same page again next time.
			if(!isRefresh && (result == null || !"0".equals(result.getResult())))
			{
				page--;
			}
			if(result == null) 
			{
				Toast.makeText(MainActivity.this, "连接失败，网络错误或者服务器报错！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// 请求成功
				if ("0".equals(result.getResult()))
				{
					// Only a non-empty list is merged; an empty or missing list falls to the
					// branch below.
					if(result.getListMap() != null && result.getListMap().size() > 0)
					{
						if(isRefresh)
						{
							data.clear();
							// data now points at the result list, not at the list the adapter was
							// built with.
							data = result.getListMap();
						}
						else
						{
							for(Map<String,String> m : result.getListMap())
							{
								data.add(m);
							}
						}
						// Points the adapter at the current data and redraws.
						adapter.updateData();
						// A page of fewer than 10 rows is taken as the last page; for example, 7
						// rows turn load-more off.
						if(result.getListMap().size() < 10)
						{
							mListView.setPullLoadEnable(false);
							Toast.makeText(MainActivity.this, "已经到最后一页了！", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						// An empty page on refresh empties the list. Without a list in the answer,
						// data stays the emptied list, so it is never null.
						if(isRefresh)
						{
							data.clear();
							if(result.getListMap() != null)
							{
								data = result.getListMap();
							}
							adapter.updateData();
						}
						// An empty answer turns load-more off on refresh as well.
						mListView.setPullLoadEnable(false);
						Toast.makeText(MainActivity.this, "已经到最后一页了！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// A stale task returns before this line and leaves the indicators to the newest task.
			stopLoad();
		}
	}
	
	// 定义一个adapter显示所有内容
	private class NoteAdapter extends BaseAdapter {

		/**
		 * The list last handed over by the constructor or by updateData.
		 */
		private List<Map<String, String>> list;

		// 上下文
		private Context context;

		private LayoutInflater inflater;

		public NoteAdapter(List<Map<String, String>> list, Context context) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Re-reads the activity's data field, because LoadTask may have replaced the list object.
		 */
		public void updateData() {
			this.list = data;
			notifyDataSetChanged();
		}


		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			ViewHolder viewHolder = null;
			// A recycled row keeps its ViewHolder in the tag, so the child views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item, null);
				viewHolder.tv_course = (TextView) convertView.findViewById(R.id.tv_course);
				viewHolder.tv_mission = (TextView) convertView.findViewById(R.id.tv_mission);
				viewHolder.tv_diary_per = (TextView) convertView.findViewById(R.id.tv_dairy_per);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			

			Map<String,String> map = list.get(position);
			
			viewHolder.tv_course.setText(map.get("course_name"));
			viewHolder.tv_mission.setText(map.get("task_name"));
			// The diary count is wrapped as "第n次学习日记", so a value of 3 shows as the third study
			// diary.
			viewHolder.tv_diary_per.setText("第" + map.get("diary_per") + "次学习日记");
			viewHolder.tv_time.setText(map.get("diary_time"));
			viewHolder.tv_content.setText(map.get("diary_content"));
			// The photo URL is loaded by Universal Image Loader into the row's image view with the
			// app-wide display options.
			ImageLoader.getInstance().displayImage(map.get("user_photo"), viewHolder.user_photo, ApplicationPT.getDisplayImageOptions());
			return convertView;
		}

		/**
		 * 列表项控件缓存
		 *
		 */
		private class ViewHolder {
			TextView tv_course;
			TextView tv_mission;
			TextView tv_diary_per;
			TextView tv_time;
			TextView tv_content;
			ImageView user_photo;
		}

	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		
		case PROGRESS_DLG:
			dialog = ProgressDialog.show(this, "", "加载中，请稍后...", true);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Keeps the user id so onCreate can restore it and load again after the activity is
		// recreated.
		savedInstanceState.putString("userGID", userGID);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		userGID = savedInstanceState.getString("userGID");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_course:
				System.out.println(1111);
				break;
			case R.id.rl_course_selected:
				// 判断是否需要关闭
				if(pop_selected != null && isShowing) 
				{
					// Tapping the open bar only closes its popup. Tapping the other bar closes the
					// open one and opens its own. Dismissing first lets the listener reset the old
					// header before showPopWindow changes currentSelectedID.
					pop_selected.dismiss();
					if(currentSelectedID != v.getId())
					{
						showPopWindow(courseAdapter, v);
						openCourseSelected();
					}
				}
				else 
				{
					showPopWindow(courseAdapter, v); 
					openCourseSelected();
				}
				break;
			case R.id.rl_task_selected:
				if(pop_selected != null && pop_selected.isShowing())
				{
					pop_selected.dismiss();
					if(currentSelectedID != v.getId())
					{
						showPopWindow(taskAdapter, v);
						openTaskSelected();
					}
				}
				else 
				{
					showPopWindow(taskAdapter, v);
					openTaskSelected();
				}
				break;
			// Confirm and cancel come from the exit popup, whose buttons are routed here in
			// getPopup.
			case R.id.bt_exit_affirm:
				ApplicationPT.clearLoginStatus(this);
				break;
			case R.id.bt_exit_cancel:
				pwExit.dismiss();
				break;
		}
	}
	
	private void openCourseSelected() {
		// Highlights the course bar while its popup is open; closeCourseSelected undoes each of
		// these three changes.
		tv_course.setTextColor(getResources().getColor(R.color.list_item_color6));
    	arrow_course.setImageResource(R.drawable.arrow_down);
    	course_selected.setVisibility(View.VISIBLE);
	}
	
	private void openTaskSelected() {
		tv_task.setTextColor(getResources().getColor(R.color.list_item_color6));
    	arrow_task.setImageResource(R.drawable.arrow_down);
    	task_selected.setVisibility(View.VISIBLE);
    }
    
	private void closeCourseSelected() {
		tv_course.setTextColor(getResources().getColor(R.color.list_item_color3));
    	arrow_course.setImageResource(R.drawable.arrow_right);
    	course_selected.setVisibility(View.INVISIBLE);
	}

	private void closeTaskSelected() {
		tv_task.setTextColor(getResources().getColor(R.color.list_item_color3));
    	arrow_task.setImageResource(R.drawable.arrow_right);
    	task_selected.setVisibility(View.INVISIBLE);
	}
	
	
	@SuppressLint("InflateParams")
	private void showPopWindow(ArrayAdapter<String> mAdapter, View view) {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_list_selected, null);
		ListView listview = (ListView) ll.findViewById(R.id.list_selected);
		listview.setAdapter(mAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(currentSelectedID == R.id.rl_course_selected)
				{
					if(courseList.get(position).get("id") != currentCourseID)
					{
						// A new course resets the task filter to "-1", shows only that course's
						// tasks in the task list, and reloads from page 1.
						currentCourseID = courseList.get(position).get("id");
						currentTaskID = "-1";
						tv_course.setText(courseList.get(position).get("name"));
						tv_task.setText("对应任务");
						taskAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.select_item, getTaskName(currentCourseID));
						onRefresh();
					}
				}
				else
				{
					if(taskList.get(position).get("taskid") != currentTaskID)
					{
						// A new task keeps the course filter and reloads from page 1.
						currentTaskID = taskList.get(position).get("taskid");
						tv_task.setText(taskList.get(position).get("taskname"));
						onRefresh();
					}
				}
				
				// Dismissing here also runs the dismiss listener, which resets the bar's header.
				pop_selected.dismiss();
			}
		});
		pop_selected = new PopupWindow(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pop_selected.setOutsideTouchable(true);
		pop_selected.setFocusable(true);
		
		// Both listeners read currentSelectedID when their event fires, so it must hold this bar's
		// id before the popup can be clicked or closed.
		currentSelectedID = view.getId();
				
		pop_selected.update();
		ColorDrawable dw = new ColorDrawable(500000000); 
		pop_selected.setBackgroundDrawable(dw);
		
		pop_selected.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Resets the header of the bar whose popup this was, found through
				// currentSelectedID.
				isShowing = false;
				if(currentSelectedID == R.id.rl_task_selected)
				{
					closeTaskSelected();
				}
				else 
				{
					closeCourseSelected();
				}
			}
		});
        // 设置位置，在View的下方显示
		pop_selected.showAsDropDown(view, 0, 0);
		isShowing = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open filter popup first and is consumed; otherwise it goes on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && pop_selected != null
				&& pop_selected.isShowing()) {
			pop_selected.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	// 菜单部分
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Fills the action bar from the main menu resource.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	// 菜单相应事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Home finishes this screen, add opens the new-diary screen, and exit toggles the exit
		// popup.
		switch (item.getItemId()) {
	        case android.R.id.home:
	            this.finish();
	           break;
	        case R.id.action_add:
	        	toAdd();   
	            break;
	        case R.id.action_exit:
	        	getPopup();
	            break;
	        default:
	            return super.onOptionsItemSelected(item);
        }
        return true;
	}
	
	/** 
	 * 跳转到添加新的日志
	 */
	private void toAdd() {
		// Index 0 of both lists is the placeholder, so loops start at 1. The task lists hold only
		// what taskList holds now, which is the tasks of the selected course.
		Intent intent = new Intent(MainActivity.this, AddDiaryActivity.class);
		ArrayList<String> courseNameList = new ArrayList<String>();
		ArrayList<String> courseIDList = new ArrayList<String>();
		ArrayList<String> taskNameList = new ArrayList<String>();
		ArrayList<String> taskIDList = new ArrayList<String>();
		
		for(int i = 1; i < courseList.size(); i++)
		{
			courseNameList.add(courseList.get(i).get("name"));
			courseIDList.add(courseList.get(i).get("id"));
		}
		
		for(int i = 1; i < taskList.size(); i++)
		{
			taskNameList.add(taskList.get(i).get("taskname"));
			taskIDList.add(taskList.get(i).get("taskid"));
		}
		
		intent.putStringArrayListExtra("courseNameList", courseNameList);
		intent.putStringArrayListExtra("courseIDList", courseIDList);
		intent.putStringArrayListExtra("taskNameList", taskNameList);
		intent.putStringArrayListExtra("taskIDList", taskIDList);
		
		startActivity(intent);
	
	}
	
	/**
	 * 显示或关闭退出确认弹窗
	 */
	private void getPopup() {
		// The exit popup is built once; later calls show or hide the same window.
		if(pwExit != null)
		{
			if(pwExit.isShowing())
			{
				pwExit.dismiss();
			}
			else
			{
				pwExit.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
		else
		{
			View pop_view = LayoutInflater.from(this).inflate(R.layout.popup_exit, null);
			// The last argument makes the popup focusable, so it receives input while open.
			pwExit = new PopupWindow(pop_view,  
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);  
			pwExit.setOutsideTouchable(false);
	  
	        //实例化一个透明的ColorDrawable  
	        ColorDrawable dw = new ColorDrawable(0);  
	        pwExit.setBackgroundDrawable(dw);  
	   
	        //退出提示框的两个按钮处理  
			Button bt_exit_affirm = (Button) pop_view.findViewById(R.id.bt_exit_affirm);  
	        Button bt_exit_cancel = (Button) pop_view.findViewById(R.id.bt_exit_cancel); 
	        // Both buttons go to this activity's onClick, which either clears the login or closes
	        // the popup.
	        bt_exit_affirm.setOnClickListener(this);  
	        bt_exit_cancel.setOnClickListener(this);    
			pwExit.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}
	
	/**
	 * Popup built from the selection layout that remembers the id of the view it was created for.
	 */
	class PopSelected extends PopupWindow
	{
		private int id;
		private LinearLayout view;
		public PopSelected(Context context, ArrayAdapter<String> mAdapter, View parent)
		{
			view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_list_selected, null);
			ListView listview = (ListView) view.findViewById(R.id.list_selected);
			listview.setAdapter(mAdapter);
			id = parent.getId();
			setContentView(view);
			setOutsideTouchable(true);
			setFocusable(true);
		}

        public int getparentID() {
            return this.id;
        }

	    public void showPopupWindow(View parent) {
	        // Toggles the popup. It drops down 18 px below the parent, shifted by half the
	        // parent's layout width; a MATCH_PARENT width of -1 gives an offset of 0 through
	        // integer division.
	        if (!this.isShowing()) {
	            // 以下拉方式显示popupwindow
	            this.showAsDropDown(parent, parent.getLayoutParams().width / 2,
	                    18);
	        } else {
	            this.dismiss();
	        }
	    }
	}
}
