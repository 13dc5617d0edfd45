/*
 * Application object that starts the map SDK and holds login state for the whole app. The teacher
 * id is static, so setUserId and setteachersId write the same value, and both getters read it.
 * onCreate resets the id and the username to empty strings on every process start. Static fields
 * hold several activities and login flags so other code can reach them.
 */
package com.ralnotec.xmteacher.application;

import android.app.Application;

import camera.activity.CameraActivity;

import com.baidu.mapapi.SDKInitializer;
import com.ralnotec.xmteacher.bean.UserInfo;
import com.ralnotec.xmteacher.home.MainActivity;

import imgmanage.ImgMainActivity;
import imgmanage.ShowImageActivity;

public class Memory extends Application {

    public UserInfo userInfo;
    private String username ;
    private static String teachersId ;
    public static ImgMainActivity imgMainActivity;
    public static ShowImageActivity showImageActivity;
    public static CameraActivity cameraActivity;
    public static String firstLogin;
    public static boolean islogin =false;
    public static MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts the map SDK with the application context before any map view is built.
        SDKInitializer.initialize(getApplicationContext());
        setteachersId("");
        setusername("");
    }
    public static void setUserId(String teachersId) {
        Memory.teachersId = teachersId;
    }
    public static String getCurrentUserId(){
        return teachersId;
    }

    public void setteachersId(String teachersId) {
        Memory.teachersId = teachersId;
    }
    public String getteachersId() {
        return teachersId;
    }
    public void setusername(String username) {
        this.username = username;
    }
    public String getusername() {
        return username;
    }


}
