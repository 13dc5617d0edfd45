// Stand-in for the MapView of Baidu's map SDK (the SDK is not served by any registry): a plain
// renderer that draws the markers and the device's location on a blank ground.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

/**
 * Child 0 is the drawn map, child 1 the maker's label (callers may remove it). Dragging pans
 * the map; every touch event is also passed to the map's touch listener.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final View surface;
	private float lastX;
	private float lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surface = new Surface(context);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView label = new TextView(context);
		label.setText("map");
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public BaiduMap getMap() {
		return map;
	}

	void redraw() {
		surface.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			LatLng c = map.center;
			map.center = new LatLng(c.latitude + (event.getY() - lastY) * Projection.DEGREES_PER_PIXEL,
					c.longitude - (event.getX() - lastX) * Projection.DEGREES_PER_PIXEL);
			redraw();
		}
		lastX = event.getX();
		lastY = event.getY();
		if (map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		return true;
	}

	private class Surface extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Surface(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xDF));
			for (MarkerOptions marker : map.markers) {
				if (marker.position != null && marker.icon != null) {
					Bitmap b = marker.icon.bitmap;
					Point p = map.projection.toScreenLocation(marker.position);
					canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight(), null);
				}
			}
			MyLocationData d = map.myLocationData;
			if (map.myLocationEnabled && d != null) {
				Point p = map.projection.toScreenLocation(new LatLng(d.latitude, d.longitude));
				MyLocationConfiguration conf = map.myLocationConfiguration;
				if (conf != null && conf.customMarker != null) {
					Bitmap b = conf.customMarker.bitmap;
					canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight() / 2f, null);
				} else {
					paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
					canvas.drawCircle(p.x, p.y, 10, paint);
				}
			}
		}
	}
}
