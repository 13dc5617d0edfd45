/*
 * Fills an order from one JSON object. setJson copies each scalar key into the public fields, then
 * passes the "orderTeachDates" array to the nested OrderTeachDates, and that call's result becomes
 * the order's result. OrderList keeps only the orders for which this returns true.
 */
package com.learn.jsondata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	
	/**
	 * These are the codes for status, but setJson stores the raw integer without checking that it
	 * is one of them.
	 */
	public static final int STATUS_PAY = 1;
	public static final int STATUS_GOING = 2;
	public static final int STATUS_EVALUATE = 3;
	public static final int STATUS_OVER = 4;
	public static final int STATUS_CLOSE = 5;
	
	public int orderid = 0;
	public String orderNo = "";
	public String orderDate = "";
	public String schoolAddress = "";
	public String courseName = "";
	public String classType = "";
	public int total = 0;
	public int unitPrice = 0;
	public int totalPrice = 0;
	public int status = 0;
	public String suname = "";
	public String suphone = "";
	public String suavatar = "";
	public String tuname = "";
	public String tuphone = "";
	public String tugrade = "";
	public String tuavatar = "";
	public int sevaluate = 0;
	public int tevaluate = 0;
	
	/**
	 * It is created up front so setJson can refill it in place, since OrderTeachDates.setJson
	 * clears it before reading.
	 */
	public OrderTeachDates orderTeachDates = new OrderTeachDates();
	
	public boolean setJson(JSONObject json){
		try {
			
			orderid = json.getInt("orderid");
			orderNo = json.getString("orderNo");
			orderDate = json.getString("orderDate");
			schoolAddress = json.getString("schoolAddress");
			courseName = json.getString("courseName");
			classType = json.getString("classType");
			total = json.getInt("total");
			unitPrice = json.getInt("unitPrice");
			totalPrice = json.getInt("totalPrice");
			status = json.getInt("status");
			suname = json.getString("suname");
			suphone = json.getString("suphone");
			suavatar = json.getString("suavatar");
			tuname = json.getString("tuname");
			tuphone = json.getString("tuphone");
			tugrade = json.getString("tugrade");
			tuavatar = json.getString("tuavatar");
			sevaluate = json.getInt("sevaluate");
			tevaluate = json.getInt("tevaluate");
			
			JSONArray otd = json.getJSONArray("orderTeachDates");
			if(otd != null)
				return orderTeachDates.setJson(otd);
			
		} catch (JSONException e) {
			// A missing or mistyped key stops the copy partway: fields assigned before it keep
			// their new values and the rest keep their old ones.
			e.printStackTrace();
		}
		return false;
	}
}
