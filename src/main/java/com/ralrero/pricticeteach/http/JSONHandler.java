/*
 * Maps a server JSON reply onto HttpResult. Result and Desc are always copied, and an optional
 * MobileList array becomes a list of string maps, one per element.
 */
package com.ralrero.pricticeteach.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandler {
	public HttpResult jsonToResult(JSONObject jsonObject) throws JSONException {
		HttpResult httpResult = new HttpResult();
		// getString throws JSONException when Result or Desc is missing, so both keys are
		// required.
		String result = jsonObject.getString("Result");
		String desc = jsonObject.getString("Desc");
		httpResult.setResult(result);
		httpResult.setDesc(desc);
		
		// isNull is true both for an absent key and for an explicit JSON null; in either case the
		// result's list is left unset.
		if(!jsonObject.isNull("MobileList")){
			JSONArray jsonArray = jsonObject.getJSONArray("MobileList");
			List<Map<String, String>> mapList = jsonArrayToListMap(jsonArray);
			httpResult.setListMap(mapList);
		}
		
		return httpResult;
	}
	
	protected List<Map<String,String>> jsonArrayToListMap(JSONArray jsonArray)throws JSONException {
		if (jsonArray == null) {
			return null;
		}
		List<Map<String, String>> list = new LinkedList<Map<String, String>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject innerObj = jsonArray.getJSONObject(i);
			Map<String, String> mapSt = jsonToMap(innerObj);
			if(mapSt != null){
				list.add(mapSt);
			}
		}
		return list;
	}

	protected HashMap<String, String> jsonToMap(JSONObject jsonObj) throws JSONException {
		if (jsonObj == null) {
			return null;
		}
		// Entries are inserted in the order keys() yields them, and the LinkedHashMap keeps that
		// order.
		HashMap<String, String> hashMap = new LinkedHashMap<String, String>();
		Iterator<String> iterator = jsonObj.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = jsonObj.getString(key);
			hashMap.put(key, value);
		}
		return hashMap;
	}
}
