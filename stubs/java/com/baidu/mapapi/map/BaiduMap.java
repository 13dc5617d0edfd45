// Stand-in for the BaiduMap of Baidu's map SDK (the SDK is not served by any registry).
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one MapView: its centre, markers and the device's location. Every change
 * redraws the view.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	final MapView view;
	final Projection projection = new Projection(this);
	/** Starts on Tian'anmen, Beijing. */
	LatLng center = new LatLng(39.9087, 116.3975);
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	int mapType = MAP_TYPE_NORMAL;
	OnMapTouchListener touchListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.redraw();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.redraw();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		view.redraw();
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public Projection getProjection() {
		return projection;
	}

	public void clear() {
		markers.clear();
		view.redraw();
	}

	public void addOverlay(MarkerOptions options) {
		markers.add(options);
		view.redraw();
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		view.redraw();
	}

	/** Moves at once: the stand-in does not animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent motionEvent);
	}
}
