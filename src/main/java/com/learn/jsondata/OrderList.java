/*
 * Replaces this list's contents with the orders parsed from a JSON array of order objects.
 */
package com.learn.jsondata;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends ArrayList<Order>{

	private static final long serialVersionUID = 8544588940378445702L;

	public boolean setJson(JSONArray json){
		clear();
		try {
			for (int i = 0; i < json.length(); i++) {
				JSONObject infojson = json.getJSONObject(i);
				Order order = new Order();
				// An order whose own parse fails is skipped without notice, and the method still
				// returns true.
				if(order.setJson(infojson))
					add(order);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a non-object element throws here, which leaves the list empty and returns
			// false.
			clear();
		}
		return false;
	}
}
