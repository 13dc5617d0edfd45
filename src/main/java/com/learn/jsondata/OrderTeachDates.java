package com.learn.jsondata;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTeachDates extends ArrayList<OrderTeachDate>{
	
	private static final long serialVersionUID = -5957843718677997709L;

	/**
	 * A null array returns false.
	 */
	public boolean setJson(JSONArray arrayJson){
		this.clear();
		if(arrayJson!= null){
			try {
				int iMax = arrayJson.length();
				for(int i=0; i<iMax; i++ ){
					OrderTeachDate td = new OrderTeachDate();
					JSONObject json = arrayJson.getJSONObject(i);
					// The first entry that fails to parse ends the read with false; earlier entries stay.
					if(!td.setJson(json))
						return false;
					add(td);
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
