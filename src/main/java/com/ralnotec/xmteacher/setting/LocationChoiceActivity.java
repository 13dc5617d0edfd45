/*
 * Lets the user pick a teaching area on a map and submit it to the server. A location client
 * reports the position about once a second. The first fix centres the map. Every fix and every
 * finger lift calls updateMapCenter, which puts one marker at the map centre and reverse-geocodes
 * it; that fills the picked-address text and mCurrentCity. A typed search geocodes an address
 * inside mCurrentCity and moves the map and marker there. The add button posts the picked text and
 * mCurrentLatLng on a worker thread, and a main-thread handler closes the screen with RESULT_OK
 * when the server answers errcode 1.
 */
package com.ralnotec.xmteacher.setting;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.application.Memory;
import com.ralnotec.xmteacher.base.BaseAgentActivity;
import com.ralnotec.xmteacher.common.HttpConnection;
import com.ralnotec.xmteacher.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationChoiceActivity extends BaseAgentActivity implements OnGetGeoCoderResultListener {
    private MapView mMapView;
    /**
     * Does both forward and reverse geocoding, with results delivered to this activity's two
     * listener callbacks; it is created in initMap, which onCreate calls after initView.
     */
    private GeoCoder mSearch = null;
    private BitmapDescriptor mCurrentMarker = null;
    private BaiduMap mBaiduMap = null;
    BitmapDescriptor mPositionIcon;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    public LocationClient mLocationClient;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Only the first location fix recentres the map and sets the address text; later fixes only
     * move the location dot and refresh the centre marker.
     */
    boolean isFirstLoc = true;
    /**
     * The coordinate that addTeachArea submits, taken from the screen centre by updateMapCenter or
     * from a geocode result; it stays at 0,0 until one of them runs.
     */
    LatLng mCurrentLatLng = new LatLng(0, 0);
    /**
     * City from the last successful reverse-geocode, used to scope forward searches; it stays
     * empty until the first one succeeds.
     */
    String mCurrentCity = "";

    Handler mDelayUpdatehandler = new Handler();
    Runnable mDelayRun = new Runnable() {
        @Override
        public void run() {
            updateMapCenter();
        }
    };
    TextView mPickAreaEditText;
    EditText mSerchEditText;
    ImageView imgbackcenter;
    /**
     * Reused by updateMapCenter to hold the centre pixel of the map view.
     */
    Point mPoint = new Point();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//头部不要标题
        setContentView(R.layout.activity_location_choice);
        initView();
        initMap();
    }

    @Override
    protected void onDestroy() {
        // 停止定位，不再每秒请求位置
        mLocationClient.stop();
        super.onDestroy();
    }

    protected void initMap() {
        mPositionIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_searchposition);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    /**
     * Takes the middle pixel of the map view and converts it to a coordinate through the current
     * projection; for example, a 1080x1600 view gives (540, 800). It then replaces all overlays
     * with one marker there and starts a reverse-geocode, whose answer arrives in
     * onGetReverseGeoCodeResult. If the projection or the converted point is null, no marker is
     * drawn and no lookup starts.
     */
    private void updateMapCenter() {
        int w = mMapView.getWidth();
        int h = mMapView.getHeight();
        mPoint.set(w / 2, h / 2);
        Projection projection = mBaiduMap.getProjection();
        if (projection != null) {
            mCurrentLatLng = projection.fromScreenLocation(mPoint);
            if (mCurrentLatLng != null) {
                // Clearing first keeps a single marker on the map instead of one per update.
                mBaiduMap.clear();
                mBaiduMap.addOverlay(new MarkerOptions().position(mCurrentLatLng).icon(mPositionIcon));
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mCurrentLatLng));
            }
        }
    }

    private void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.imgbackcenter);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        Button addAreaButton = (Button)findViewById(R.id.addAreaButton);
        addAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String address = mPickAreaEditText.getText().toString();
                // An empty or one-character address shows a prompt instead of submitting; the text
                // only comes from a location fix or a geocode answer, never from typing here.
                if(address.length() > 1){
                    addTeachArea(address, mCurrentLatLng);
                }else{
                    Toast.makeText(getActivity(), "请选择授课区域！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Assigned after the add button's listener is set, which works because the listener reads
        // this field only when clicked.
        mPickAreaEditText = (TextView) findViewById(R.id.pickAreaEditText);
        mSerchEditText = (EditText) findViewById(R.id.serch_editText);
        mSerchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Send or a hardware Enter key closes the keyboard and geocodes the typed
                // text within mCurrentCity; returning true consumes the action, and false leaves
                // other keys to normal handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    Utils.closeSoftInput(getActivity());
                    String address = mSerchEditText.getText().toString();
                    mSearch.geocode(new GeoCodeOption()
                            .city(mCurrentCity)
                            .address(address));
                    return true;
                }
                return false;
            }
        });
        mPickAreaEditText.setText("");
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        // Removes the map view's child at index 1 before the map is used.
        mMapView.removeViewAt(1);
        BaiduMapOptions options = new BaiduMapOptions();
        options.zoomControlsEnabled(false);
        options.scaleControlEnabled(false);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll");
        // A 1000 ms scan span makes the listener fire about every second; address lookup is
        // switched on so getAddrStr has text for the first fix.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mCurrentMarker = null;
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true,mCurrentMarker));

        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Reacts only on ACTION_UP, so a drag triggers one centre update and one lookup
                // when the finger lifts, not one per move event.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    updateMapCenter();
                }
            }
        });
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(LocationChoiceActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                .icon(mPositionIcon));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
                .getLocation()));
        mPickAreaEditText.setText(result.getAddress());
        mCurrentLatLng = result.getLocation();
        // Toasts the found coordinates, for example "纬度：39.915000 经度：116.404000" with %f giving
        // six decimals.
        String strInfo = String.format("纬度：%f 经度：%f",
                result.getLocation().latitude, result.getLocation().longitude);
        Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(LocationChoiceActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
        if(addressComponent != null){
            mCurrentCity = addressComponent.city;
        }
        mPickAreaEditText.setText(result.getAddress());
    }

    /**
     * 定位功能
     */
    public class MyLocationListener implements BDLocationListener {
        /**
         * Runs for each fix. It returns early on a null location or before the map view exists,
         * and otherwise feeds the accuracy radius and position to the location layer with
         * direction fixed at 0. The first fix also pans to the position and shows its address.
         * Every fix then calls updateMapCenter, so each second the marker, mCurrentLatLng and the
         * picked text are refreshed from whatever point is at the map centre.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            //Receive Location
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(0)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng latLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                mPickAreaEditText.setText(location.getAddrStr());
            }
            updateMapCenter();
        }

        /**
         * Empty; no POI handling is done.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Submission values copied into fields by addTeachArea just before its worker thread starts,
     * which then reads them.
     */
    String mAreaname;
    String mLatitude;
    String mLongitude;

    /**
     * Created as a field, so it is bound to the main thread and can touch views and dismiss the
     * dialog. A null body gives the network reminder. Otherwise errmsg is toasted in every case,
     * and errcode 1 also returns RESULT_OK and finishes. A malformed body is only logged, and the
     * dialog is still dismissed.
     */
    private Handler handlerAddTeachArea = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mLoadingDialog.dismiss();
            String result = (String) msg.obj;
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    int errcode = json.getInt("errcode");
                    String errmsg = json.getString("errmsg");
                    if(1 == errcode){
                        setResult(RESULT_OK);
                        finish();
                    }
                    Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void addTeachArea(String areaname, LatLng latLng) {
        mAreaname = areaname;
        // String concatenation turns the doubles into plain text, for example 116.404 becomes
        // "116.404".
        mLongitude = latLng.longitude + "";
        mLatitude = latLng.latitude + "";
        // Without a network only a toast is shown and no dialog or thread starts.
        if (Utils.isNetworkAvailable(getActivity())) {
            mLoadingDialog.show(getActivity(), "提交中...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the area name is URL-encoded; the user id and coordinates are sent
                        // as they are.
                        String result = HttpConnection.executeHttpPost("teachArea/addTeachArea",
                                "areaname=" + Uri.encode(mAreaname)
                                        + "&userid=" + Memory.getCurrentUserId()
                                        + "&longitude=" + mLongitude
                                        + "&latitude=" + mLatitude, null);
                        Message msg = Message.obtain();
                        msg.obj = result;
                        handlerAddTeachArea.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            Toast.makeText(getActivity(), getString(R.string.net_reminder), Toast.LENGTH_SHORT).show();
        }
    }
}
