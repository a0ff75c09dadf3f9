/*
 * Login screen. It prefills the last saved user id, lets the user change the server address, and
 * posts the credentials to the login service through LoginTask. A successful login stores the user
 * id, the returned user GID and an isLogin flag in the login preferences, sets
 * ApplicationPT.current_userGid and opens MainActivity. The network dialog edits
 * ApplicationPT.ipPort and saves it under "ipport", the key ApplicationPT.onCreate reads at the
 * next start.
 */
package com.ralrero.pricticeteach;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrero.pricticeteach.http.HttpConnectionUtil;
import com.ralrero.pricticeteach.http.HttpResult;
import com.ralrero.pricticeteach.http.JSONHandler;
import com.ralrero.pricticeteach.utils.ShareDataUtils;
import com.ralrero.pricticeteach.utils.StringUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：登录界面
 *
 */
public class LoginActivity extends Activity  implements OnClickListener{

	private EditText et_login_username,et_login_pwd;
	
	private Button btn_login_loginbtn;
	
	private TextView tv_setnet;
	
	private String username,password;
	
	/** 程序共享数据标示*/
	public static final String SHARE_LOGIN_TAG = "login_preferences";
	
	/**
	 * Id of the progress dialog built in onCreateDialog; LoginTask shows it before the request and
	 * dismisses it once the result arrives.
	 */
	private static final int PROGRESS_DLG = 2000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// To remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Comes after requestWindowFeature, because the framework rejects window features
		// requested once the content is set.
		setContentView(R.layout.activity_login);
		
		initView();
	}
	
	/**绑定控件、填原用户数据*/
	private void initView(){
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		btn_login_loginbtn = (Button) findViewById(R.id.btn_login_loginbtn);
		tv_setnet = (TextView) findViewById(R.id.tv_setnet);
		tv_setnet.setOnClickListener(this);
		 
		// Prefills the user name with the id that the last successful login saved.
		et_login_username.setText(ShareDataUtils.getSharedStringData(getApplicationContext(), ApplicationPT.SHARE_LOGIN_TAG, "userid"));
		
		btn_login_loginbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_setnet:
			showSetNetDialog();
			break;
		case R.id.btn_login_loginbtn:
			 // Every space is removed, not only leading and trailing ones, so "ab c" becomes
			 // "abc". Both fields must still be non-empty afterwards, or no request is sent.
			 username = et_login_username.getText().toString().replaceAll(" ", "");
			 password = et_login_pwd.getText().toString().replaceAll(" ", "");
			 if(StringUtil.isNull(username) || StringUtil.isNull(password)){
				 Toast.makeText(this, "请输入正确的用户名或密码！", Toast.LENGTH_SHORT).show();
			 }else{
				 // username and password reach doInBackground as params[0] and params[1].
				 new LoginTask().execute(username,password);
			 }
			break;
		default:
			break;
		}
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
	
	/**
	 * 弹出对话框设置IP及端口，不设置默认为外网地址
	 */
	private void showSetNetDialog(){
		// Requires four dot-separated octets, each 0–255 written as one or two digits, 100–199,
		// 200–249 or 250–255. So 256, or a three-digit form with a leading zero such as 099,
		// fails, while 09 passes.
		final Pattern pa = Pattern.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$");
		View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_setnet, null);
		final EditText et_ip = (EditText) view.findViewById(R.id.ip);
		final EditText et_port = (EditText) view.findViewById(R.id.port);
		
		// ipPort is expected in ip:port form; the dialog opens with the current pair split into
		// its two fields.
		String[] arr=ApplicationPT.ipPort.split(":");
		
		et_ip.setText(arr[0]);
		et_port.setText(arr[1]);
		
		new AlertDialog.Builder(LoginActivity.this)
				.setTitle("设置网络").setView(view).
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String ip = et_ip.getText().toString().trim();
						String port = et_port.getText().toString().trim();

						// On empty or malformed input the dialog opens again, refilled from the
						// unchanged ApplicationPT.ipPort, so the rejected text is not kept. Only
						// the IP is checked against the pattern; the port is taken as trimmed.
						if (StringUtil.isNull(ip) || StringUtil.isNull(port)) {
							showSetNetDialog();
							Toast.makeText(LoginActivity.this, "IP地址与端口必须填写完整！", Toast.LENGTH_SHORT).show();
						} else {
							Matcher matcher = pa.matcher(ip);
							if (!matcher.matches()) {
								showSetNetDialog();
								Toast.makeText(LoginActivity.this, "请填写正确的IP地址！", Toast.LENGTH_SHORT).show();
							}else{
								// Updated in memory at once, so later requests in this run use the
								// new address, and saved under "ipport" for the next start.
								ApplicationPT.ipPort = ip + ":" + port;
								//保存
								ShareDataUtils.setSharedStringData(getApplicationContext(), 
										ApplicationPT.SHARE_LOGIN_TAG, "ipport",ip + ":" + port);
								
							}
						}

					}
				}).setNegativeButton("取消", null).create().show();

	}
	
	
	/**
	 * 说明：登陆异步线程
	 *
	 */
	class LoginTask extends AsyncTask<String, Void, HttpResult>{
		
		@Override
		protected void onPreExecute() {
			showDialog(PROGRESS_DLG);
		}

		@Override
		protected HttpResult doInBackground(String... params) {
			HttpResult result = null;
			try {
				// The credentials are sent as a JSON body with keys username and pwd. IO or JSON
				// failures are printed and leave result null.
				String url = HttpConnectionUtil.compHttpURL("WebAPI/MobileService", "login");
				JSONObject json = new JSONObject();
				json.put("username", params[0]);
				json.put("pwd", params[1]);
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
			// Null means no connection, "0" success and "2" an unknown user name. Any other code
			// is reported as a wrong user name or password.
			if(result == null){
				Toast.makeText(LoginActivity.this, "连接失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}else if("0".equals(result.getResult())){
				ShareDataUtils.setSharedStringData(getApplicationContext(), SHARE_LOGIN_TAG, "userid", et_login_username.getText().toString());
				ShareDataUtils.setSharedBooleanData(getApplicationContext(), SHARE_LOGIN_TAG, "isLogin", true);
				// The GID is read from the first listMap entry under "UserGId". It is also stored
				// under "userGID", which ApplicationPT.getUserGid reads back, and passed to
				// MainActivity as an extra.
				ApplicationPT.current_userGid = result.getListMap().get(0).get("UserGId");
				ShareDataUtils.setSharedStringData(getApplicationContext(), SHARE_LOGIN_TAG, "userGID", ApplicationPT.current_userGid);
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.putExtra("userGID", ApplicationPT.current_userGid);
				startActivity(intent);
			}else if("2".equals(result.getResult())){
				Toast.makeText(LoginActivity.this, "用户名不存在！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(LoginActivity.this, "用户名或密码错误，请重新登录！", Toast.LENGTH_SHORT).show();
			}
			// Runs on every branch, so the progress dialog shown in onPreExecute always closes.
			dismissDialog(PROGRESS_DLG);
		}
		
	}

}
