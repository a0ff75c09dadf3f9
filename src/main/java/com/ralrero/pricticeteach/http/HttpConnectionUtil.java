/*
 * Sends requests to the app's server with Apache HttpClient and turns each JSON reply into an
 * HttpResult through a caller-supplied JSONHandler. URLs are built by compHttpURL from
 * ApplicationPT.ipPort; get and post delegate to connect, upload sends a multipart diary form with
 * image files, and test repeats the POST path without logging. Each call creates its own
 * DefaultHttpClient and reads the body only on status 200. Any other status, or a failure while
 * reading or parsing the body, returns null, while I/O errors from executing the request reach the
 * caller.
 */
package com.ralrero.pricticeteach.http;

import com.ralrero.pricticeteach.ApplicationPT;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnectionUtil {
	/**
	 * Selects which of the two request branches connect builds.
	 */
	public static enum HttpMethod {
		GET, POST;
	}
	
	public static String compHttpURL(String serv, String... params){
		StringBuffer buf = new StringBuffer("http://");
		buf.append(ApplicationPT.ipPort).append("/").append(serv).append("/");
		for(String param : params){
			buf.append(param);
			buf.append("/");
		}
		
		return buf.substring(0, buf.length()-1);
	}
	
	public static HttpResult get(String url, JSONHandler jsonHandler) throws IOException, JSONException{
		return connect(url, null, HttpMethod.GET, jsonHandler);
	}
	
	public static HttpResult post(String url, JSONObject json, JSONHandler jsonHandler) throws IOException, JSONException{
		return connect(url, json, HttpMethod.POST, jsonHandler);
	}
	
	
	/**
	 * The user id comes from ApplicationPT.getUserGid(), and the map must hold course_id, task_id,
	 * diary_per, diary_content, gps and address. Each path in files becomes another part, all
	 * named "file". Unlike connect, this client is built without the 20-second connection timeout.
	 * Response handling matches connect.
	 */
	public static HttpResult upload(String url, Map<String, String> map,ArrayList<String> files,  JSONHandler jsonHandler) throws IOException, JSONException{
		HttpPost httpPost = null;
		HttpClient httpClient = null;
		HttpEntity httpEntity = null;
		InputStreamReader isReader = null;
		
		HttpResponse httpResponse = null;
		JSONObject jsonObject = null;
		printTime("接口地址 = " + url);
		httpPost = new HttpPost(url);
		MultipartEntity multipartEntity = new MultipartEntity();
		multipartEntity.addPart("userid", new StringBody(ApplicationPT.getUserGid()));
		multipartEntity.addPart("course_id", new StringBody(map.get("course_id")));
		multipartEntity.addPart("task_id", new StringBody(map.get("task_id")));
		multipartEntity.addPart("diary_per", new StringBody(map.get("diary_per")));
		// Only the diary text and the address are given UTF-8 explicitly; the other fields use
		// StringBody's default charset.
		multipartEntity.addPart("diary_content", new StringBody(map.get("diary_content"),Charset.forName("UTF-8")));
		multipartEntity.addPart("gps", new StringBody(map.get("gps")));
		multipartEntity.addPart("address", new StringBody(map.get("address"),Charset.forName("UTF-8")));
		for(int i=0;i<files.size();i++){
			multipartEntity.addPart("file", new FileBody(new File(files.get(i))));
		}
		httpClient = new DefaultHttpClient();
		httpPost.setEntity(multipartEntity);
		httpResponse = httpClient.execute(httpPost);
		printTime("HTTP状态码 = " + (httpResponse != null ? httpResponse.getStatusLine()
				.getStatusCode() : "response等于空"));
		if (httpResponse != null) {
			try {
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					httpEntity = httpResponse.getEntity();

					int contentSize = (int) httpEntity.getContentLength();

					if (contentSize < 0) {
						contentSize = 10000;
					}
					StringBuffer sBuffer = new StringBuffer(contentSize);

					isReader = new InputStreamReader(httpEntity.getContent(), "UTF-8");
					char[] bt = new char[(contentSize)];
					int documentLen = 0;
					while ((documentLen = isReader.read(bt, 0, contentSize - 1)) > 0) {
						sBuffer.append(bt, 0, documentLen);
					}
					isReader.close();
					printTime("返回数据 = " + sBuffer.toString());
					jsonObject = new JSONObject(sBuffer.toString());
					return jsonHandler.jsonToResult(jsonObject);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	
	
	
	/**
	 * 连接服务器
	 * 
	 * @return
	 * @throws IOException
	 */
	public static HttpResult connect(String url, JSONObject json, HttpMethod method, JSONHandler jsonHandler) throws IOException, JSONException {
		HttpClient httpClient = null;
		HttpPost httpPost = null;
		HttpGet httpGet = null;
		HttpEntity httpEntity = null;
		InputStreamReader isReader = null;
		HttpResponse httpResponse = null;
		JSONObject jsonObject = null;
		
		printTime("接口地址 = " + url);
		// 初始化请求对象
		httpClient = new DefaultHttpClient(setTimeOut());

		// A POST sends json.toString() as a UTF-8 body, so json must be non-null here; a GET
		// ignores json.
		if(method.equals(HttpMethod.POST)){
			httpPost = Method.post(url);
			HttpEntity entity = new StringEntity(json.toString(), "UTF-8");
			printTime("Post数据 = " + json.toString());
			httpPost.setEntity(entity);
			httpResponse = httpClient.execute(httpPost);
		}else if(method.equals(HttpMethod.GET)){
			httpGet = Method.get(url);
			httpResponse = httpClient.execute(httpGet);
		}

		printTime("HTTP状态码 = " + (httpResponse != null ? httpResponse.getStatusLine()
				.getStatusCode() : "response等于空"));
		if (httpResponse != null) {
			try {
				// Only HTTP 200 reaches the JSON parser. Any other status falls through to return
				// null. So does any exception thrown while reading, parsing or handling the body,
				// because the catch below only prints it.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					httpEntity = httpResponse.getEntity();

					int contentSize = (int) httpEntity.getContentLength();

					// getContentLength is negative when the length is unknown, such as a chunked
					// reply. The buffer then starts at 10000 chars and the StringBuffer grows as
					// needed.
					if (contentSize < 0) {
						contentSize = 10000;
					}
					StringBuffer sBuffer = new StringBuffer(contentSize);

					isReader = new InputStreamReader(httpEntity.getContent(), "UTF-8");
					char[] bt = new char[(contentSize)];
					int documentLen = 0;
					// Each read takes at most contentSize - 1 chars, and the loop ends when read
					// returns -1 at end of stream. For a declared length of 500, a read takes at
					// most 499 chars, so the whole body needs at least two reads.
					while ((documentLen = isReader.read(bt, 0, contentSize - 1)) > 0) {
						sBuffer.append(bt, 0, documentLen);
					}
					isReader.close();
					printTime("返回数据 = " + sBuffer.toString());

					jsonObject = new JSONObject(sBuffer.toString());
					return jsonHandler.jsonToResult(jsonObject);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static HttpParams setTimeOut() {

		HttpParams httpPara = new BasicHttpParams();
		// Only the time allowed to establish the connection is set, at 20000 ms; no socket read
		// timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpPara, 20000);
		return httpPara;
	}
	
	
	/**
	 * Follows the same POST-and-parse flow as connect, but logs nothing: not the URL, body, status
	 * or reply.
	 */
	public static HttpResult test(String url, JSONObject param, JSONHandler jsonHandler) throws IOException, JSONException{
		HttpClient httpClient = new DefaultHttpClient(setTimeOut());
		HttpPost httpPost = Method.post(url);
		StringEntity se = new StringEntity(param.toString(), "UTF-8");
		httpPost.setEntity(se);
		HttpResponse httpresponse = httpClient.execute(httpPost);
		try {
			if (httpresponse != null) {
				if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpresponse.getEntity();
					int contentSize = (int) entity.getContentLength();
					if (contentSize < 0) {
						contentSize = 10000;
					}
					StringBuffer sBuffer = new StringBuffer(contentSize);
					InputStreamReader isReader = new InputStreamReader(entity.getContent(), "UTF-8");
					char[] bt = new char[(contentSize)];
					int documentLen = 0;
					while ((documentLen = isReader.read(bt, 0, contentSize - 1)) > 0) {
						sBuffer.append(bt, 0, documentLen);
					}
					isReader.close();
					return jsonHandler.jsonToResult(new JSONObject(sBuffer.toString()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Writes to standard output, prefixed by the current wall-clock time as " [HH:mm:ss] "; a new
	 * formatter is created on every call.
	 */
	private static void printTime(String log) {
		SimpleDateFormat sdf = new SimpleDateFormat(" [HH:mm:ss] ");
		System.out.println(sdf.format(new Date()) + log);
	}

}
