/*
 * Holds a user or teacher profile as public fields, mostly strings, filled from a server JSON
 * object by setUserInfo. getTeacherType turns the teacherType code into a display label.
 * setUserInfo never writes teachAttitude, communicate, serve, compositeTotal, evaluateTotal or
 * favourableRate, so they keep their defaults unless assigned directly.
 */
package com.ralnotec.xmteacher.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public String userid;
	public String username;
	public String password;
	public String uname;
	public String birthday;
	public String degrees;
	public String specialty;
	public String seniority;
	public String units;
	public String teachingplace;
	public String experience;
	public String trait;
	public String grade;
	public String usertype;
	public String sex;
	public String startjobyear;
	public String avatar;// 用户头像
	public String phone;
	public String paymentpwd;
	public String gradaid;
	public String subjectid;
	public String position;
	public String flag;
	public String recommendDescription;
	public String score;
	public String recommend;
	public String recommendImg;
	public String teacherType;
	public String browsingCount;
	public String beijingSeniority;
	public String teachingIdea;
	public String teacherHonor;
	public String qualification;
	public String constellation;
	public String udegrees;
	public String identity;
	public String teachDates;
	public String firstLogin;

	public float teachAttitude;

	public float communicate;

	public float serve;

	/**
	 * Starts as an empty string rather than null; setUserInfo overwrites it.
	 */
	public String classHourTotal = "";

	/**
	 * Starts as an empty string and is not touched by setUserInfo.
	 */
	public String favourableRate = "";

	public float compositeTotal;

	public String evaluateTotal;

	/**
	 * Default shown until setUserInfo reaches the "balance" key.
	 */
	public String balance = "0.0";

	public UserInfo() {

	}

	/**
	 * Fields are read one by one in this order, and getString throws when a key is absent. Reading
	 * therefore stops at the first missing key: earlier fields hold new values and later ones keep
	 * their old values. For example, if "phone" is missing, userid through avatar are updated, but
	 * phone and every field after it stay unchanged.
	 */
	public void setUserInfo(JSONObject response) {
		try {
			userid = response.getString("userid");
			username = response.getString("username");
			password = response.getString("password");
			uname = response.getString("uname");
			birthday = response.getString("birthday");
			degrees = response.getString("degrees");
			specialty = response.getString("specialty");
			seniority = response.getString("seniority");
			units = response.getString("units");
			teachingplace = response.getString("teachingplace");
			experience = response.getString("experience");
			trait = response.getString("trait");
			grade = response.getString("grade");
			usertype = response.getString("usertype");
			sex = response.getString("sex");
			startjobyear = response.getString("startjobyear");
			avatar = response.getString("avatar");
			phone = response.getString("phone");
			paymentpwd = response.getString("paymentpwd");
			// The JSON key is "gradeid", but it is stored in the field named gradaid.
			gradaid = response.getString("gradeid");
			subjectid = response.getString("subjectid");
			position = response.getString("position");
			flag = response.getString("flag");
			recommendDescription = response.getString("recommendDescription");
			score = response.getString("score");
			recommend = response.getString("recommend");
			recommendImg = response.getString("recommendImg");
			teacherType = response.getString("teacherType");
			browsingCount = response.getString("browsingCount");
			beijingSeniority = response.getString("beijingSeniority");
			teachingIdea = response.getString("teachingIdea");
			teacherHonor = response.getString("teacherHonor");
			qualification = response.getString("qualification");
			constellation = response.getString("constellation");
			udegrees = response.getString("udegrees");
			identity = response.getString("identity");
			balance = response.getString("balance");
			teachDates = response.getString("teachDates");
			classHourTotal = response.getString("classHourTotal");
			firstLogin = response.getString("firstLogin");
		} catch (JSONException e) {
			// The error is only printed, so the caller cannot tell that the object was partly
			// filled.
			e.printStackTrace();
		}
	}

	/**
	 * "1" gives the gold-teacher label. "2" and any other value, including null, give the
	 * star-teacher label. Calling equals on the literal keeps a null teacherType from throwing.
	 */
	public String getTeacherType() {
		if ("1".equals(teacherType)) {
			return "金牌教师";
		} else if ("2".equals(teacherType)) {
			return "明星教师";
		} else {
			return "明星教师";
		}
	}
}
