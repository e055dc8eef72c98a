package com.dalvevan.beluga.model.info;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInfoParseFactory {
	
	private int adType = 0;
	private String jsonString;
	
	public AdInfoParseFactory(int adType, String jsonString) {
		this.adType = adType;
		this.jsonString = jsonString;
	}
	
	/**
	 * Returns null, not an empty list, when the string is empty or the type is 0. A top-level JSON
	 * syntax error is only printed and also yields null.
	 */
	public ArrayList parseAdInfoList() {
		ArrayList adInfos = null;
		if (!TextUtils.isEmpty(jsonString) && adType != 0) {
			try {
				// parse json string to JSONArray
				JSONArray array = new JSONArray(jsonString);
				adInfos = parseAdInfoArray(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return adInfos;
	}
	
	/**
	 * Parses each element with the factory's ad type. The first element that is not a JSON object,
	 * or fails to read, stops the loop, and the items parsed before it are still returned.
	 */
	private ArrayList parseAdInfoArray(JSONArray array) {
		ArrayList adInfos= null ;
		if (array != null && adType != 0) {
			adInfos = new ArrayList();
			int length = array.length();
			for (int i = 0; i < length; i++) {
				try {
					// A non-object element throws JSONException, which ends the loop below.
					JSONObject json = array.getJSONObject(i);
					// goto parse adinfo from json
					AdInfo adInfo = parse(json);
					// add
					adInfos.add(adInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					// parse error , stop parsing the remaining items
					break;
				}
			}
		}
		return adInfos;
	}
	
	/**
	 * parse a ad info from json object
	 */
	public AdInfo parse(JSONObject json) {
		AdInfo adInfo = null;
		if (null != json && adType != 0) {
			// Types 1, 2 and 4 match the bit values tested in AdManager.updateAdsSpec. Any other
			// non-zero type gives null.
			switch (adType) {
			case 1:
				adInfo = SplashWindowAdInfo.parse(json);
				break;
			case 2:
				adInfo = PushNotificationAdInfo.parse(json);
				break;
			case 4:
				adInfo = HotAppsAdInfo.parse(json);
				break;
			default:
				break;
			}
		}
		return adInfo;
	}
	
	/**
	 * parse a ad info from json string
	 */
	public AdInfo parse(String jsonStr) {
		AdInfo adInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			adInfo = parse(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adInfo;
	}
}
