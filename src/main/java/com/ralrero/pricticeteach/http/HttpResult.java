/*
 * Holds one parsed server reply: a result code string, a description, and rows of string fields.
 * Setters fill it and callers read it; UploadTask checks the code against "0".
 */
package com.ralrero.pricticeteach.http;

import java.util.List;
import java.util.Map;

/**
 * 说明：服务端返回结果，Result 为结果码，Desc 为描述，MobileList 为数据行
 *
 */
public class HttpResult {
	
	private String result;
	
	private String desc;
	
	private List<Map<String, String>> listMap;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<Map<String, String>> getListMap() {
		return listMap;
	}

	public void setListMap(List<Map<String, String>> listMap) {
		this.listMap = listMap;
	}

}
