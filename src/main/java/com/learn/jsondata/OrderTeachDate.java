/*
 * Reads one teaching slot from a JSON object, keeping orderid as a string, unlike the integer
 * orderid in Order.
 */
package com.learn.jsondata;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTeachDate {

	public int orderTeachDateid = 0;
	public String teachDate = "";
	public String specificTime = "";
	public String orderid = "";
	
	public boolean setJson(JSONObject json){
		try {
			teachDate = json.getString("teachDate");
			specificTime = json.getString("specificTime");
			orderid = json.getString("orderid");
			orderTeachDateid = json.getInt("orderTeachDateid");
			return true;
		} catch (JSONException e) {
			// A missing key returns false, and any fields already assigned keep their new values.
			e.printStackTrace();
		}
		return false;
	}
}
