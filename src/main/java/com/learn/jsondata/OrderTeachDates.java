package com.learn.jsondata;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTeachDates extends ArrayList<OrderTeachDate>{
	
	private static final long serialVersionUID = -5957843718677997709L;

	/**
	 * A null array returns false, and the list is always left empty.
	 */
	public boolean setJson(JSONArray arrayJson){
		this.clear();
		if(arrayJson!= null){
			try {
				int iMax = arrayJson.length();
				// entries are only validated here, not stored in the list
				for(int i=0; i<iMax; i++ ){
					OrderTeachDate td = new OrderTeachDate();
					JSONObject json = arrayJson.getJSONObject(i);
					// The first entry that fails to parse ends the check with false.
					if(!td.setJson(json))
						return false;
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
