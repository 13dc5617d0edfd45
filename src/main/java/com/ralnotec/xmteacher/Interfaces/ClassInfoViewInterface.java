/*
 * Callback a finished download uses to return its date and JSON to a calendar view.
 */
package com.ralnotec.xmteacher.Interfaces;

import com.ralnotec.xmteacher.calendar.classInfoView;

import org.json.JSONObject;

public interface ClassInfoViewInterface {


    //下载完成后回调
    void setDownDate(classInfoView view, String downDate, JSONObject json);
}
