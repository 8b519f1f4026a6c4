/*
 * Lets the user pick a home location as province, city and district in three ways: from three
 * cascading drop-down lists, by dragging a Baidu map under a fixed centre marker, or from a
 * one-shot device location fix. It then stores the choice and, depending on the entry point, sends
 * it to the server. The region tree comes from city.json, read from local storage when present and
 * otherwise from the bundled assets, and when the network is up a newer zip of it is downloaded in
 * the background. Every input path writes the same shared fields (curPro, curCity, curArea, the
 * two coordinate strings and localCode). The flag isGeo tells the map callbacks whether a camera
 * move came from code, which is not reverse-geocoded, or from the user's finger, which is. Forward
 * geocoding turns a list choice into coordinates and reverse geocoding turns a map position into
 * names, and both results come back through the GeoCoder callbacks this class implements.
 */
package com.obnotor.dialectshow.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.LocationPopupWindowAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.entity.Area;
import com.obnotor.dialectshow.entity.City;
import com.obnotor.dialectshow.entity.Province;
import com.obnotor.dialectshow.entity.UserInfo;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.DimenUtil;
import com.obnotor.dialectshow.util.FileUtils;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.LocationAddressUtil;
import com.obnotor.dialectshow.util.Logger;
import com.obnotor.dialectshow.util.SettingUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.util.ZipUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the GeoCoder listener in onCreate, so forward and reverse geocoding results for
 * mSearch both come back to the two onGet methods below.
 */
public class LocationActivity extends BaseActivity implements OnGetGeoCoderResultListener {
    private final String TAG = getClass().getSimpleName();

    private LinearLayout contentLayout;
    private RelativeLayout rl_pro;
    private RelativeLayout rl_city;
    private RelativeLayout rl_area;
    private TextView tv_pro;
    private TextView tv_city;
    private TextView tv_area;
    private ImageView proIv;
    private ImageView cityIv;
    private ImageView areaIv;
    private TextView locTv;
    private TextView relocateTv;
    private boolean isProIconUp;
    private boolean isCityIconUp;
    private boolean isAreaIconUp;
    private String curPro;
    private String curCity;
    private String curArea;
    private String curLatitude;
    private String curLongitude;
    /**
     * Region code of the current selection, taken from the deepest matched level of the region
     * tree (district when the chosen city has districts, else city) or from fixed values for
     * special regions; the finish action refuses to save while it is empty.
     */
    private String localCode;
    /**
     * Rebuilt by setPopUpWindow on every row tap, so it only ever holds the most recently opened
     * list; the row toggles dismiss whichever instance is current.
     */
    private PopupWindow mPopupWindow;
    /**
     * Parsed region tree and its name lists; each String list is rebuilt by walking its entity
     * list, so the two stay index-aligned, which is what lets a list position or a
     * findCity/findArea index pick the matching entity's code.
     */
    private ArrayList<Province> provEntities = new ArrayList<Province>();
    private ArrayList<String> provs = new ArrayList<String>();
    private ArrayList<City> cityEntities = new ArrayList<City>();
    private ArrayList<String> cityStrList = new ArrayList<>();
    private ArrayList<Area> areaEntities = new ArrayList<Area>();
    private ArrayList<String> areaStrList = new ArrayList<String>();
    private Context mContext;
    private SharedPreferences sp;
    /**
     * Entry point passed in the launching Intent; "MainActivity" and "personal" get a back arrow,
     * a plain back and a finish that just closes, while any other value, including none, treats
     * this screen as the start of the app, opening MainActivity after saving and needing a double
     * back press to quit.
     */
    private String startFrom;

    private ImageView markerIv;

    private ArrayAdapter<String> prosAdapter;
    private ArrayAdapter<String> citiesAdapter;
    private ArrayAdapter<String> areasAdapter;

    /**
     * Builds the screen in a fixed order: startFrom must be read before setToolBar uses it, views
     * must be bound before the map is added to mapLayout, and the region tree must be parsed
     * before the three initial-state branches, since they and the later list handlers all search
     * provEntities.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        Logger.e(TAG, "onCreate called taskid:" + getTaskId());

        if (getIntent() != null) {
            startFrom = getIntent().getStringExtra("startFrom");
        }

        setToolBar();

        mContext = this;
        initView();
        if (CommonUtils.isNetworkAvailable(mContext)) {
            // The download result is written to city.json, but provEntities is parsed below, on
            // the main thread, before onPostExecute can run, so downloaded data is only used the
            // next time this screen is created.
            DownloadTask downloadTask = new DownloadTask(mContext);
            downloadTask.execute(onlineAddr);
        }


// 地图初始化
        mMapView = new MapView(this);
        // The map view is created in code and sized to fill mapLayout (-1 is MATCH_PARENT for both
        // dimensions).
        RelativeLayout.LayoutParams maplp = new RelativeLayout.LayoutParams(-1, -1);
        mMapView.setLayoutParams(maplp);
        mapLayout.addView(mMapView);

        // A plain image centred over the map rather than a map marker, so it stays still while the
        // map pans underneath; the point under it is the map centre that onMapStatusChangeFinish
        // converts to coordinates.
        ImageView markerIv = new ImageView(this);
        markerIv.setImageResource(R.drawable.start_icon_locate);

        mapLayout.addView(markerIv);

        // addView gave the image RelativeLayout params, which are fetched and given
        // CENTER_IN_PARENT (-1 is RelativeLayout.TRUE).
        RelativeLayout.LayoutParams markerlp = (RelativeLayout.LayoutParams) markerIv.getLayoutParams();
        markerlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        markerIv.setLayoutParams(markerlp);

// 不显示控件
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
// 获取地图控制器
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
// 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        // Results of both geocode and reverseGeoCode requests come back to this activity's
        // onGetGeoCodeResult and onGetReverseGeoCodeResult.
        mSearch.setOnGetGeoCodeResultListener(this);

        // Any touch on the map clears isGeo, marking the camera move that follows as user-made so
        // that onMapStatusChangeFinish reverse-geocodes it; every listed action does the same
        // thing.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isGeo = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isGeo = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isGeo = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isGeo = false;
                        break;
                    case MotionEvent.ACTION_SCROLL:
                        isGeo = false;
                        break;
                }
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Runs when a camera move ends. A user move (isGeo false) recentres on the point under
            // the screen target, stores its coordinates and starts a reverse geocode. A code-made
            // move (isGeo true) is skipped once and the flag is cleared, so the next move counts
            // as the user's unless code sets the flag again first.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if (!isGeo) {
                    // A target with x or y equal to zero is ignored, so no coordinates are taken
                    // from it.
                    if (mBaiduMap != null && mapStatus.targetScreen.x != 0 && mapStatus.targetScreen.y != 0) {
                        LatLng latLng = mBaiduMap.getProjection().fromScreenLocation(new Point(mapStatus.targetScreen.x, mapStatus.targetScreen.y));
                        Logger.d(TAG, "latitude : " + latLng.latitude + " longitude : " + latLng.longitude);
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                        mBaiduMap.setMapStatus(u);
                        curLatitude = String.valueOf(latLng.latitude);
                        curLongitude = String.valueOf(latLng.longitude);
                        // Names and localCode are not known yet; they are set later in
                        // onGetReverseGeoCodeResult, which only acts while isGeo is still false.
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                    }
                } else {
                    isGeo = false;
                }
            }
        });


        sp = getSharedPreferences(SettingUtil.DIALECTSHOW, Context.MODE_PRIVATE);

        // Read early so the stored address is shown even when the logged-in branch below fills the
        // other fields from the server.
        gpsAddr = sp.getString("gpsAddr", null);

        // The client is built and configured here but only started by the default branch below, by
        // the relocate or address taps, or by the connectivity receiver.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        initLocation();

        // city.json under FileUtils.LOCATION exists only after an earlier DownloadTask unpacked
        // it; otherwise the copy bundled in assets is read.
        File jsonFile = new File(FileUtils.LOCATION, "city.json");
// 到指定SD路径取Json文件，如果本地没有此文件就到Assets中提取
        if (jsonFile.exists()) {
            json = getCityFromFile();
        } else {
            json = getAreaFromAssets();
        }
        provEntities = getProvFromJson(json);
        provs = parseProvinces(provEntities);

        // Three initial states in priority order: a logged-in user's saved code is loaded from the
        // server asynchronously; otherwise a stored province means an earlier save in
        // SharedPreferences is restored; otherwise the Beijing default is shown and a location fix
        // is requested to replace it. In the default case localCode stays unset until the fix or a
        // list choice fills it, so finish is refused until then.
        if (DialectShowApplication.user != null) {
            getUserInfo();
        } else if (!TextUtils.isEmpty(sp.getString("province", null))) {
            curPro = sp.getString("province", null);
            curCity = sp.getString("city", null);
            curArea = sp.getString("area", null);
            curLatitude = sp.getString("latitude", null);
            curLongitude = sp.getString("longitude", null);
            localCode = sp.getString("localCode", null);
            gpsAddr = sp.getString("gpsAddr", null);
            locateMapToPreviousLocation(curPro, curCity, curArea, curLatitude, curLongitude);
            locTv.setText(gpsAddr);
        } else {
            tv_pro.setText("北京市");
            tv_city.setText("北京市");
            tv_area.setText("东城区");
            locTv.setText("");
            // Places the location layer at default coordinates that go with the default labels set
            // just above.
            buildMapData(39.934772, 116.422773);
            mLocationClient.start();
        }

        setListener();
    }

    /**
     * Moves the map's location layer to the given point, configured in FOLLOWING mode with the
     * mapcover icon and direction display on. List choices, fixed coordinates and restored
     * locations all reach the map through this method, and callers set isGeo first when the
     * resulting camera move must not be reverse-geocoded.
     */
    private void buildMapData(double lat, double lon) {
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(lat)
                .longitude(lon)
                .build();

        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);

// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.mapcover);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, bitmap);
        mBaiduMap.setMyLocationConfigeration(config);
    }

    /**
     * Only the two in-app entry points get a navigation arrow; any other launch has no toolbar way
     * back and relies on onBackPressed's double-press exit. The arrow releases the GeoCoder before
     * finishing.
     */
    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.location));
        setSupportActionBar(toolbar);
        if (!TextUtil.isEmpty(startFrom)
                && ("MainActivity".equals(startFrom)
                || ("personal".equals(startFrom)))) {
            toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSearch != null) {
                        mSearch.destroy();
                    }
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_location, menu);
        return true;
    }

    /**
     * The finish action saves only when a province label and localCode are present, the network is
     * up and the last map or location result did not set outOfChina. Returns false for the refused
     * cases and true once it saves.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_finish) {

            if (TextUtil.isEmpty(tv_pro.getText())
                    || TextUtil.isEmpty(localCode)) {
                Toast.makeText(mContext, "网络异常无法获取家乡位置，请联网后重试", Toast.LENGTH_SHORT).show();
            } else {
                if (!CommonUtils.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, "网络异常无法获取家乡位置，请联网后重试", Toast.LENGTH_SHORT).show();
                } else {
//                存储数据
                    if (outOfChina) {
                        Toast.makeText(mContext, "不支持当前地理位置，请重新选择", Toast.LENGTH_SHORT).show();
                    } else {

                        // The choice is stored before any server call, so the restore branch of
                        // onCreate sees it even if the post below fails.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("province", curPro);
                        editor.putString("city", curCity);
                        editor.putString("area", curArea);
                        editor.putString("latitude", curLatitude);
                        editor.putString("longitude", curLongitude);
                        editor.putString("localCode", localCode);
                        editor.putString("gpsAddr", gpsAddr);
                        editor.commit();
                        // "personal" always posts and sets Param.isPersonal; "MainActivity" posts
                        // only for a logged-in user and otherwise just raises
                        // Param.needMainChangeData and closes; any other entry opens MainActivity
                        // without posting. Screens that post are closed by postGPSPosition's
                        // success handler.
                        if ("personal".equals(startFrom)) {
                            Param.isPersonal = true;
                            postGPSPosition(DialectShowApplication.user.getUser_id(), localCode, curLongitude, curLatitude);
                        } else if ("MainActivity".equals(startFrom)) {
                            if (DialectShowApplication.user != null) {
                                postGPSPosition(DialectShowApplication.user.getUser_id(), localCode, curLongitude, curLatitude);
                            } else {
                                Param.needMainChangeData = true;
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows saved names and moves the map only when both coordinate strings are present; they are
     * parsed with Double.valueOf, so they must be numeric text. With null coordinates the labels
     * change but the map stays where it is.
     */
    private void locateMapToPreviousLocation(String province, String city, String area, String lat, String lon) {
        tv_pro.setText(province);
        tv_city.setText(city);
        tv_area.setText(area);

        if (!TextUtil.isEmpty(lat) && !TextUtil.isEmpty(lon)) {
            buildMapData(Double.valueOf(lat), Double.valueOf(lon));
        }
    }

    /**
     * Returns the index of the first entry that name contains, which also covers an exact match,
     * or 0 when name is empty or nothing matches. For list ["AB","C"], name "ABD" gives 0, "xC"
     * gives 1 and "Z" gives 0; indexOf returns the first equal entry, so duplicates resolve to the
     * earliest.
     */
    private int findProvince(ArrayList<String> list, String name) {
        if (!TextUtil.isEmpty(name)) {
            for (String str : list) {
                if (name.contains(str) || name.equals(str)) {
                    return list.indexOf(str);
                }
            }
        }
        return 0;
    }

    /**
     * Same matching as findProvince, applied to city names; a 0 result cannot be told apart from
     * no match, and callers use it directly as an index into cityEntities, which therefore must
     * not be empty.
     */
    private int findCity(ArrayList<String> list, String name) {
        if (!TextUtil.isEmpty(name)) {
            for (String str : list) {
                if (name.contains(str) || name.equals(str)) {
                    return list.indexOf(str);
                }
            }
        }
        return 0;
    }


    /**
     * Same rule for district names; with areaStrList ["A区","B区"] and district "B区" it returns 1,
     * and that entry's code becomes localCode.
     */
    private int findArea(ArrayList<String> list, String name) {
        if (!TextUtil.isEmpty(name)) {
            for (String str : list) {
                if (name.contains(str) || name.equals(str)) {
                    return list.indexOf(str);
                }
            }
        }
        return 0;
    }

    /**
     * Forwards destroy to the map view and releases the GeoCoder created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mSearch.destroy();
    }

    @Override
    protected void onPause() {
// 在activity执行onPause时执行mMapView. onPause (),实现地图生命周期管理
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
// 在activity执行onResume时执行mMapView. onResume (),实现地图生命周期管理
        super.onResume();
        mMapView.onResume();

    }

    /**
     * relocateTv is bound to the view with id textView6, and locTv is made clickable so that its
     * listener in setListener acts as a second relocate button.
     */
    private void initView() {
        contentLayout = (LinearLayout) findViewById(R.id.content);
        rl_pro = (RelativeLayout) findViewById(R.id.rl_pro);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        tv_pro = (TextView) findViewById(R.id.tv_pro);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_area = (TextView) findViewById(R.id.tv_area);
        proIv = (ImageView) findViewById(R.id.proIv);
        cityIv = (ImageView) findViewById(R.id.cityIv);
        areaIv = (ImageView) findViewById(R.id.areaIv);
        locTv = (TextView) findViewById(R.id.locTv);
        relocateTv = (TextView) findViewById(R.id.textView6);
        locTv.setClickable(true);

        mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);
        ll_locate = (LinearLayout) findViewById(R.id.ll_locate);
    }

    /**
     * Each of the three rows flips its own up/down flag. Going up rebuilds the popup for that
     * level (provinces, cities of the shown province, districts of the shown city) and shows it
     * under the row; going down dismisses it. The popup's dismiss listener clears all three flags,
     * so after a tap outside every row is ready to open again.
     */
    private void setListener() {
        rl_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProIconUp = !isProIconUp;
                if (isProIconUp) {
                    proIv.setImageResource(R.drawable.map_icon_arrow_up);
                    setPopUpWindow("中国", 1);
                    showProList(v);
                } else {
                    proIv.setImageResource(R.drawable.map_icon_arrow_down);
                    mPopupWindow.dismiss();
                }
            }
        });
        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCityIconUp = !isCityIconUp;
                if (isCityIconUp) {
                    cityIv.setImageResource(R.drawable.map_icon_arrow_up);
                    setPopUpWindow(tv_pro.getText().toString(), 2);
                    showProList(v);
                } else {
                    cityIv.setImageResource(R.drawable.map_icon_arrow_down);
                    mPopupWindow.dismiss();
                }
            }
        });
        rl_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAreaIconUp = !isAreaIconUp;
                if (isAreaIconUp) {
                    areaIv.setImageResource(R.drawable.map_icon_arrow_up);
                    setPopUpWindow(tv_city.getText().toString(), 3);
                    showProList(v);
                } else {
                    areaIv.setImageResource(R.drawable.map_icon_arrow_down);
                    mPopupWindow.dismiss();
                }
            }
        });
        // Restarts location from scratch: any running client is stopped and replaced by a new one,
        // with the shared listener registered and the options applied again, which also undoes
        // onStop's unregistering. The fix arrives in MyLocationListener.
        relocateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, "检测到当前网络异常，请联网后使用", Toast.LENGTH_SHORT).show();
                } else {
                    if (mLocationClient != null && mLocationClient.isStarted()) {
                        mLocationClient.stop();
                    }
                    mLocationClient = new LocationClient(getApplicationContext());
                    mLocationClient.registerLocationListener(myListener);
                    initLocation();
                    mLocationClient.start();
                }
            }
        });
        // Same restart as the relocate text, so tapping the shown address also asks for a new fix.
        locTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, "检测到当前网络异常，请联网后使用", Toast.LENGTH_SHORT).show();
                } else {
                    if (mLocationClient != null && mLocationClient.isStarted()) {
                        mLocationClient.stop();
                    }
                    mLocationClient = new LocationClient(getApplicationContext());
                    mLocationClient.registerLocationListener(myListener);
                    initLocation();
                    mLocationClient.start();
                }
            }
        });
    }

    /**
     * Called right after setPopUpWindow has built a fresh PopupWindow that is not yet showing, so
     * here it shows the list anchored below the tapped row.
     */
    private void showProList(View view) {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();  // 让其消失
        } else {
            mPopupWindow.showAsDropDown(view);
        }
    }

    /**
     * Builds a new list popup for one level: type 1 lists all provinces, type 2 the cities of the
     * province called name, type 3 the districts of city name inside the province shown in tv_pro;
     * other types give an empty list. Building it also refreshes cityEntities/areaEntities and
     * their name lists, which the item handler then indexes by position.
     */
    private void setPopUpWindow(String name, final int type) {
        View content = LayoutInflater.from(mContext).inflate(R.layout.popup_location_listview, null);
        final ListView mListView = (ListView) content.findViewById(R.id.lv_location_popup);
        final List<String> contentList;
        if (type == 1) {
            contentList = provs;
        } else if (type == 2) {
            cityEntities = parseCities(provEntities, name);
            cityStrList.clear();
            for (City c : cityEntities) {
                cityStrList.add(c.name);
            }
            contentList = cityStrList;
        } else if (type == 3) {
            areaEntities = parseArea(provEntities, tv_pro.getText().toString(), name);
            areaStrList.clear();
            for (Area a : areaEntities) {
                areaStrList.add(a.name);
            }
            contentList = areaStrList;
        } else {
            contentList = new ArrayList<>();
        }

        LocationPopupWindowAdapter mListAdapter = new LocationPopupWindowAdapter(mContext, contentList);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Picking an item commits that level, resets the levels below it to their first entry and
        // derives localCode from the deepest level that has entries; the special-region branches
        // further down may then replace the coordinates and code with fixed values before the map
        // moves.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                // Marks the coming camera move as code-made, so onMapStatusChangeFinish skips
                // reverse geocoding it and onGetGeoCodeResult accepts the forward result;
                // outOfChina is cleared because a list choice comes from the region tree itself.
                isGeo = true;
                outOfChina = false;

                if (type == 1) {
                    isProIconUp = false;
                    proIv.setImageResource(R.drawable.map_icon_arrow_down);
                    curPro = provs.get(position);
                    tv_pro.setText(curPro);

                    cityEntities = parseCities(provEntities, curPro);
                    cityStrList.clear();
                    for (City c : cityEntities) {
                        cityStrList.add(c.name);
                    }
                    // A province choice takes its first city and, below, that city's first
                    // district; cityStrList.get(0) expects the province to have at least one city.
                    curCity = cityStrList.get(0);
                    tv_city.setText(curCity);

                    areaEntities = parseArea(provEntities, curPro, curCity);
                    areaStrList.clear();
                    for (Area a : areaEntities) {
                        areaStrList.add(a.name);
                    }
                    // When the city has no districts, the city itself supplies localCode and the
                    // district label is blanked.
                    if (areaStrList.size() == 0) {
                        curArea = "";
                        tv_area.setText(curArea);
                        localCode = cityEntities.get(findCity(cityStrList, curCity)).code;
                    } else {
                        curArea = areaStrList.get(0);
                        tv_area.setText(curArea);
                        localCode = areaEntities.get(findArea(areaStrList, curArea)).code;
                    }
                } else if (type == 2) {
                    isCityIconUp = false;
                    cityIv.setImageResource(R.drawable.map_icon_arrow_down);
                    curCity = cityStrList.get(position);
                    tv_city.setText(curCity);
                    // Choosing the city named 北京市 also sets the province to 北京市, so the
                    // exact-match lookup in parseArea runs with that province name.
                    if (curCity.equals("北京市")) {
                        curPro = "北京市";
                    }
                    areaEntities = parseArea(provEntities, curPro, curCity);
                    areaStrList.clear();
                    for (Area a : areaEntities) {
                        areaStrList.add(a.name);
                    }

                    // When the city has no districts, 三沙市 gets a fixed district label and every
                    // other city an empty one; either way localCode comes from the city. Under
                    // province 海南省 the non-empty 三沙市 label sends the choice into the
                    // fixed-coordinate branch further down.
                    if (areaStrList.size() == 0) {
                        if (curCity.equals("三沙市")) {
                            curArea = "三沙市市辖区";
                        } else {
                            curArea = "";
                        }
                        tv_area.setText(curArea);
                        localCode = cityEntities.get(findCity(cityStrList, curCity)).code;
                    } else {
                        curArea = areaStrList.get(0);
                        tv_area.setText(curArea);
                        // The first district's code is taken directly, matching the first district
                        // label set just above.
                        localCode = areaEntities.get(0).code;
                    }
                } else if (type == 3) {
                    isAreaIconUp = false;
                    areaIv.setImageResource(R.drawable.map_icon_arrow_down);
                    // position indexes areaStrList and areaEntities alike because both were
                    // rebuilt from the same list when this popup was made.
                    if (areaStrList.size() != 0) {
                        curArea = areaStrList.get(position);
                        tv_area.setText(curArea);
                        localCode = areaEntities.get(position).code;
                    } else {
                        localCode = cityEntities.get(findCity(cityStrList, curCity)).code;
                    }
                }


                // Map positioning needs the network; without it the selection and localCode are
                // kept but the map does not move.
                if (!CommonUtils.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, "检测到当前网络异常，请联网后使用", Toast.LENGTH_SHORT).show();
                } else {
                    // addr is the full name used as the geocoding address, e.g. 甲省 + 乙市 + 丙区 gives
                    // 甲省乙市丙区.
                    String addr = curPro + curCity + curArea;
                    if (!TextUtil.isEmpty(curPro)) {
//                        台湾省和香港澳门写死经纬度，按城市
                        if (curPro.equals("台湾省")) {
                            // Taiwan cities are not geocoded; each listed city name gets fixed
                            // coordinates and a fixed localCode through customGI, which overwrites
                            // the code derived above. A city name not in this chain leaves the map
                            // where it was and keeps the derived code.
                            if (curCity.equals("连江")) {
                                customGI("26.156910", "119.935627", "712800");
                            } else if (curCity.equals("高雄")) {
                                customGI("22.636735", "120.314424", "710200");
                            } else if (curCity.equals("花莲")) {
                                customGI("24.000141", "121.625232", "712600");
                            } else if (curCity.equals("嘉义市")) {
                                customGI("23.478012", "120.450967", "710900");
                            } else if (curCity.equals("嘉义")) {
                                customGI("23.478012", "120.450967", "710900");
                            } else if (curCity.equals("嘉义县")) {
                                customGI("23.462366", "120.302926", "711900");
                            } else if (curCity.equals("基隆")) {
                                customGI("25.135612", "121.755450", "710700");
                            } else if (curCity.equals("金门")) {
                                customGI("24.447260", "118.357124", "710500");
                            } else if (curCity.equals("苗栗")) {
                                customGI("24.568782", "120.834435", "711500");
                            } else if (curCity.equals("南投")) {
                                customGI("23.913222", "120.697605", "710600");
                            } else if (curCity.equals("澎湖")) {
                                customGI("23.573439", "119.587444", "712700");
                            } else if (curCity.equals("屏东")) {
                                customGI("22.675290", "120.498110", "712400");
                            } else if (curCity.equals("台北")) {
                                customGI("25.047914", "121.557104", "710100");
                            } else if (curCity.equals("台东")) {
                                customGI("22.759033", "121.160987", "712500");
                            } else if (curCity.equals("台南")) {
                                customGI("22.998770", "120.213527", "710300");
                            } else if (curCity.equals("台中")) {
                                customGI("24.145312", "120.694156", "710400");
                            } else if (curCity.equals("桃园")) {
                                customGI("25.000505", "121.311328", "711400");
                            } else if (curCity.equals("新北")) {
                                customGI("24.195500", "121.392700", "711100");
                            } else if (curCity.equals("新竹")) {
                                customGI("24.806811", "120.981757", "710800");
                            } else if (curCity.equals("新竹市")) {
                                customGI("24.806811", "120.981757", "710800");
                            } else if (curCity.equals("新竹县")) {
                                customGI("24.829113", "120.026313", "711300");
                            } else if (curCity.equals("宜兰")) {
                                customGI("24.752483", "121.763355", "711200");
                            } else if (curCity.equals("云林")) {
                                customGI("23.712874", "120.549924", "712100");
                            } else if (curCity.equals("彰化")) {
                                customGI("24.079610", "120.554380", "711700");
                            }

                        } else if (curPro.equals("香港特别行政区")) {
                            // Hong Kong and Macau are handled the same way, with fixed values for
                            // each listed city.
                            if (curCity.equals("香港岛")) {
                                customGI("22.282295", "114.171380", "810100");
                            } else if (curCity.equals("九龙")) {
                                customGI("22.318409", "114.194952", "810200");
                            } else if (curCity.equals("新界")) {
                                customGI("22.452215", "114.032394", "810300");
                            }
                        } else if (curPro.equals("澳门特别行政区")) {
                            if (curCity.equals("澳门半岛")) {
                                customGI("22.196788", "113.552052", "820100");
                            } else if (curCity.equals("离岛")) {
                                customGI("22.151806", "113.577349", "820200");
                            }
                        } else {
//                        地理位置编码
                            if (TextUtil.isEmpty(curArea)) {
                                // With no district, only the city name is sent for geocoding.
                                mSearch.geocode(new GeoCodeOption().city(curCity));
                            } else {
                                if (!TextUtil.isEmpty(addr) && !TextUtil.isEmpty(curCity)) {
                                    // These three combinations get fixed coordinates instead of a
                                    // geocode request, and buildMapData moves the map at once, so
                                    // onGetGeoCodeResult plays no part for them.
                                    if (curPro.equals("海南省") && curCity.equals("三沙市")) {
                                        curLatitude = "16.837885";
                                        curLongitude = "112.352545";
                                        buildMapData(16.837885, 112.352545);
                                    } else if (curPro.equals("吉林省") && curCity.equals("长春市") && curArea.equals("市辖区")) {
                                        curLatitude = "43.821780";
                                        curLongitude = "125.330170";
                                        buildMapData(43.821780, 125.330170);
                                    } else if (curPro.equals("吉林省") && curCity.equals("松原市") && curArea.equals("市辖区")) {
                                        curLatitude = "45.147201";
                                        curLongitude = "124.831633";
                                        buildMapData(45.147201, 124.831633);
                                    } else {
                                        // The result arrives later in onGetGeoCodeResult and is
                                        // used only if isGeo is still true at that point.
                                        mSearch.geocode(new GeoCodeOption().city(curCity).address(addr));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // Popup width is the screen width less 86dp; height is 300dp for more than five items, 0
        // for an empty list, else 100dp. For example, 3 items give 100dp and 6 give 300dp.
        if (contentList.size() > 5) {
            mPopupWindow = new PopupWindow(content, DimenUtil.getScreenWidth(mContext) - DimenUtil.dip2px(mContext, 86), DimenUtil.dip2px(mContext, 300));
        } else if (contentList.size() == 0) {
            mPopupWindow = new PopupWindow(content, DimenUtil.getScreenWidth(mContext) - DimenUtil.dip2px(mContext, 86), DimenUtil.dip2px(mContext, 0));
        } else {
            mPopupWindow = new PopupWindow(content, DimenUtil.getScreenWidth(mContext) - DimenUtil.dip2px(mContext, 86), DimenUtil.dip2px(mContext, 100));
        }

        mPopupWindow.setFocusable(true);// 加上这个popupwindow中的ListView才可以接收点击事件
        mPopupWindow.setTouchable(true);

        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));// 要为popWindow设置一个背景才有效

        // Dismissal by any means, including an item click or a tap outside, resets all three rows
        // to their closed state, keeping the toggle flags in step with what is on screen.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isProIconUp = false;
                isCityIconUp = false;
                isAreaIconUp = false;
                proIv.setImageResource(R.drawable.map_icon_arrow_down);
                cityIv.setImageResource(R.drawable.map_icon_arrow_down);
                areaIv.setImageResource(R.drawable.map_icon_arrow_down);
            }
        });
    }

    /**
     * Applies fixed values for one region: stores the coordinate strings and code as given and
     * moves the map there; lat and lon must parse as doubles. It does not touch isGeo, so callers
     * set it first when the move must not be reverse-geocoded.
     */
    public void customGI(String lat, String lon, String code) {
        curLatitude = lat;
        curLongitude = lon;
        localCode = code;
        buildMapData(Double.valueOf(curLatitude), Double.valueOf(curLongitude));
    }

    /**
     * Handles forward geocoding of a list choice. A null or failed result is ignored, leaving the
     * map and coordinates as they were, and a success is applied only while isGeo is true, so a
     * result that arrives after the user has touched the map is dropped. Names and localCode were
     * already set by the item handler; only the coordinates and map position change here.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
        } else if (isGeo) {
            Logger.d(TAG, geoCodeResult.getAddress());
            LatLng latLng = geoCodeResult.getLocation();
            curLatitude = String.valueOf(latLng.latitude);
            curLongitude = String.valueOf(latLng.longitude);
            buildMapData(latLng.latitude, latLng.longitude);

        }
    }

    /**
     * Handles reverse geocoding of a user-made map move and acts only while isGeo is false.
     * Taiwan, Macau and Hong Kong addresses take names and coordinates from the result; other
     * addresses take names only, since the coordinates were stored when the request was made. Any
     * other address with an empty province is rejected while the network is up, and outOfChina
     * then blocks saving until a later accepted choice clears it.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
        } else if (reverseGeoCodeResult.getAddress() == null) {
            Logger.d(TAG, "reverseGeoCodeResult.getAddressDetail() =============" + " null");
        } else if (isGeo == false) {
            ReverseGeoCodeResult.AddressComponent ac = reverseGeoCodeResult.getAddressDetail();
            if (reverseGeoCodeResult.getAddress().contains("台湾")) {
                curPro = ac.province;
                curCity = ac.city;
                curArea = ac.district;
                curLatitude = String.valueOf(reverseGeoCodeResult.getLocation().latitude);
                curLongitude = String.valueOf(reverseGeoCodeResult.getLocation().longitude);
                setPopupListContent(curPro, curCity, curArea);
            } else if (reverseGeoCodeResult.getAddress().contains("澳门")) {
                curPro = ac.province;
                curCity = ac.city;
                curArea = ac.district;
                curLatitude = String.valueOf(reverseGeoCodeResult.getLocation().latitude);
                curLongitude = String.valueOf(reverseGeoCodeResult.getLocation().longitude);
                setPopupListContent(curPro, curCity, curArea);
            } else if (reverseGeoCodeResult.getAddress().contains("香港")) {
                curPro = ac.province;
                curCity = ac.city;
                curArea = ac.district;
                curLatitude = String.valueOf(reverseGeoCodeResult.getLocation().latitude);
                curLongitude = String.valueOf(reverseGeoCodeResult.getLocation().longitude);
                setPopupListContent(curPro, curCity, curArea);
            } else {
                // Returns before the labels and flags below are updated, so the labels keep the
                // previous names while outOfChina makes the finish action refuse.
                if (CommonUtils.isNetworkAvailable(mContext) && TextUtils.isEmpty(ac.province)) {
                    Toast.makeText(mContext, "不支持当前地理位置，请重新选择", Toast.LENGTH_SHORT).show();
                    // isGeo is set so the next camera move is skipped, as at the end of the
                    // accepted path.
                    isGeo = true;
                    outOfChina = true;
                    return;
                }
                curPro = ac.province;
                curCity = ac.city;
                curArea = ac.district;
                // localCode is derived from the returned names; they must match the region tree
                // well enough for findCity/findArea, otherwise index 0 is used.
                setPopupListContent(curPro, curCity, curArea);
            }
            outOfChina = false;
            Logger.d(TAG, "provice : " + ac.province + " city : " + ac.city + " district : " + ac.district);
            tv_pro.setText(curPro);
            tv_city.setText(curCity);
            tv_area.setText(curArea);
            // Setting isGeo after an accepted result makes onMapStatusChangeFinish skip the next
            // camera move once.
            isGeo = true;
        }
    }

    /**
     * Rebuilds the city and district lists for the given names and sets localCode from the
     * district that area matches, or from the city when the city has no districts. Cities are
     * found by substring (parseCities) but districts need exact province and city names
     * (parseArea), so a name in a different form yields no districts and the city code is used.
     * Unmatched names fall back to index 0, so cityEntities must be non-empty when the city path
     * is taken.
     */
    public void setPopupListContent(String pro, String city, String area) {
        cityEntities = parseCities(provEntities, pro);
        cityStrList.clear();
        for (City c : cityEntities) {
            cityStrList.add(c.name);
        }
        areaEntities = parseArea(provEntities, pro, city);
        areaStrList.clear();
        for (Area a : areaEntities) {
            areaStrList.add(a.name);
        }
        if (areaEntities.size() == 0) {
            localCode = cityEntities.get(findCity(cityStrList, city)).code;
        } else {
            localCode = areaEntities.get(findArea(areaStrList, area)).code;
        }
    }


    /**
     * Receives the result of a location request (a single fix, as initLocation sets scan span 0)
     * and treats it as the new selection: coordinates, names, localCode, address text and map
     * position are all replaced.
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location != null && mMapView != null) {
                // Set before the map data changes so that the camera move this causes is not
                // reverse-geocoded.
                isGeo = true;
                // 构造定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
// 设置定位数据
                mBaiduMap.setMyLocationData(locData);
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.mapcover);
                // Same icon as buildMapData, but with direction display turned off.
                MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, false, bitmap);
                mBaiduMap.setMyLocationConfigeration(config);

                curLatitude = String.valueOf(location.getLatitude());
                curLongitude = String.valueOf(location.getLongitude());
                curPro = location.getProvince();
                curCity = location.getCity();
                curArea = location.getDistrict();

                // A null or empty province makes parseCities fall back to Beijing's cities when
                // the first province in the tree is Beijing, and to an empty list otherwise.
                cityEntities = parseCities(provEntities, curPro);
                cityStrList.clear();
                for (City c : cityEntities) {
                    cityStrList.add(c.name);
                }
                areaEntities = parseArea(provEntities, curPro, curCity);
                areaStrList.clear();
                for (Area a : areaEntities) {
                    areaStrList.add(a.name);
                }
                // No cities means the province name matched nothing in the tree; outOfChina then
                // blocks saving and localCode keeps its previous value. The other two branches
                // leave outOfChina as it was.
                if (cityEntities.isEmpty()) {
                    // 定位到的省份不在地区列表中（如在国外）
                    outOfChina = true;
                } else if (areaStrList.size() == 0) {
                    localCode = cityEntities.get(findCity(cityStrList, curCity)).code;
                } else {
                    localCode = areaEntities.get(findArea(areaStrList, curArea)).code;
                }
                // Labels and the address line are filled before the result type is checked; for
                // the three error types below, locTv is then replaced with a failure text and a
                // network warning is shown.
                gpsAddr = location.getAddrStr();
                tv_pro.setText(curPro);
                tv_city.setText(curCity);
                tv_area.setText(curArea);
                locTv.setText(gpsAddr);

                // From here on the method only builds a diagnostic log entry from the result type.
                StringBuffer sb = new StringBuffer(256);
                sb.append("\ntime : ");
                sb.append(location.getTime());
                sb.append("\nerror code : ");
                sb.append(location.getLocType());
                sb.append("\nlatitude : ");
                sb.append(location.getLatitude());
                sb.append("\nlontitude : ");
                sb.append(location.getLongitude());
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());
                    sb.append("\ndirection : ");
                    sb.append(location.getDirection());
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());

                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());

                    sb.append("\n网络定位成功");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                    sb.append("\ndescribe : ");
                    sb.append("离线定位成功，离线定位结果也是有效的");
                } else if (location.getLocType() == BDLocation.TypeServerError) {

                    locTv.setText("无法定位");
                    Toast.makeText(mContext, "检测到当前网络异常，请联网后使用", Toast.LENGTH_SHORT).show();
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {

                    locTv.setText("无法定位");
                    Toast.makeText(mContext, "检测到当前网络异常，请联网后使用", Toast.LENGTH_SHORT).show();
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {

                    locTv.setText("无法定位");
                    Toast.makeText(mContext, "检测到当前网络异常，请联网后使用", Toast.LENGTH_SHORT).show();
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
                sb.append("\nlocationdescribe : ");
                sb.append(location.getLocationDescribe());
                Logger.i("BaiduLocationApi", sb.toString());
            }
        }

    }

    /**
     * Each stop unregisters the shared listener and stops the client; a later fix comes from
     * relocateTv or locTv, which build and register a new client.
     */
    @Override
    protected void onStop() {
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        super.onStop();
    }

    /**
     * Restores the logged-in user's home from the server. A non-empty local_code is split into
     * province and city codes by LocationAddressUtil and turned back into names using
     * provEntities, with coordinates from the user record; an empty local_code falls back to the
     * values saved in SharedPreferences. A non-zero code shows the server message, and an HTTP
     * failure a network toast, leaving the fields unset.
     */
    private void getUserInfo() {
        Map<String, String> map = new TreeMap<>();
        map.put("spaceUserId", DialectShowApplication.user.getUser_id());
        HttpClient.getNoNetCheck(mContext, HttpConfig.GET_USER_INFO, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        JSONObject data = response.getJSONObject("data");
                        Gson gson = new Gson();
                        UserInfo userinfo = gson.fromJson(data.toString(), UserInfo.class);
                        if (userinfo != null) {
                            localCode = userinfo.getLocal_code();
                            if (!TextUtil.isEmpty(localCode)) {
                                // When no province code can be derived nothing is shown, although
                                // localCode has already been taken from the record.
                                String proCode = LocationAddressUtil.getProCode(localCode);
                                if (!TextUtils.isEmpty(proCode)) {
                                    curPro = LocationAddressUtil.parseProvinces(provEntities, proCode);
                                    String cityCode = LocationAddressUtil.getCityCode(localCode);
//                                    直辖市
                                    if (curPro.equals("上海市")) {
                                        // The four municipalities use a fixed city code instead of
                                        // the one derived from localCode, so the city and district
                                        // lookups below search under that code.
                                        cityCode = "310100";
                                    } else if (curPro.equals("重庆市")) {
                                        cityCode = "500100";
                                    } else if (curPro.equals("天津市")) {
                                        cityCode = "120100";
                                    } else if (curPro.equals("北京市")) {
                                        cityCode = "110100";
                                    }
                                    curCity = LocationAddressUtil.parseCities(provEntities, LocationAddressUtil.getProCode(localCode), cityCode);
                                    curArea = LocationAddressUtil.parseArea(provEntities, LocationAddressUtil.getProCode(localCode), cityCode, localCode);
                                    curLatitude = userinfo.getLatitude();
                                    curLongitude = userinfo.getLongitude();
                                    locateMapToPreviousLocation(curPro, curCity, curArea, curLatitude, curLongitude);
                                    // gpsAddr here is the value read from SharedPreferences in
                                    // onCreate, not one from the server.
                                    locTv.setText(gpsAddr);
                                }
                            } else {
                                curPro = sp.getString("province", null);
                                curCity = sp.getString("city", null);
                                curArea = sp.getString("area", null);
                                curLatitude = sp.getString("latitude", null);
                                curLongitude = sp.getString("longitude", null);
                                localCode = sp.getString("localCode", null);
                                gpsAddr = sp.getString("gpsAddr", null);
                                locateMapToPreviousLocation(curPro, curCity, curArea, curLatitude, curLongitude);
                                locTv.setText(gpsAddr);
                            }
                        }
                    } else {
                        Toast.makeText(mContext, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(mContext, R.string.network_not_good, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 提交经纬度信息到专用接口
     *
     * @param userId
     * @param localCode
     * @param longitude
     * @param latitude
     */
    private void postGPSPosition(String userId, final String localCode, String longitude, String latitude) {
        // On code 0 the cached user gets the activity's current coordinates and the localCode
        // argument, is persisted through SettingUtil.setUser, and Param.needMainChangeData is
        // raised; the screen then closes, or, for entries other than the two in-app ones, opens
        // MainActivity first. Any other code shows the server message, and both failure callbacks
        // show a toast; in those cases the screen stays open.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("localCode", localCode);
        map.put("longitude", longitude);
        map.put("latitude", latitude);

        HttpClient.post(mContext, "User/GpsPosition", map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int resultCode = response.getInt("code");
                    if (resultCode == 0) {
                        if (DialectShowApplication.user != null) {
                            DialectShowApplication.user.setLatitude(curLatitude);
                            DialectShowApplication.user.setLongitude(curLongitude);
                            DialectShowApplication.user.setLocal_code(localCode);
                            SettingUtil.setUser(LocationActivity.this, DialectShowApplication.user);
                        }
                        Param.needMainChangeData = true;
                        Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                        if ("personal".equals(startFrom) || "MainActivity".equals(startFrom)) {
                            finish();
                        } else {
                            Intent intent = new Intent(LocationActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(mContext, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    private float radius;
    private BitmapDescriptor bitmap;

    private MarkerOptions markerOptions;
    private Marker marker;

    private String gpsAddr;

    /**
     * Milliseconds within which a second back press quits the app (see exit).
     */
    private static final int INTERVAL = 2000;
    private long mExitTime;

    /**
     * In-app entries just close; otherwise back acts as the app's exit and needs a double press.
     */
    @Override
    public void onBackPressed() {
        if ("MainActivity".equals(startFrom) || "personal".equals(startFrom)) {
            finish();
        } else {
            exit();
        }

    }

    /**
     * A first press, or one more than INTERVAL after the last tip, shows the tip and records the
     * time; a press within INTERVAL notifies analytics and kills the process. For example, presses
     * at 0 ms and 1500 ms quit, while at 0 ms and 2500 ms the second only shows the tip again and
     * restarts the window.
     */
    private void exit() {
        Toast toast = Toast.makeText(this, R.string.exit_tip, Toast.LENGTH_SHORT);
        if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
            toast.show();
            mExitTime = System.currentTimeMillis();
        } else {
            MobclickAgent.onKillProcess(this);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    ///
// 地图相关
///
// 地图View
    private MapView mMapView;
    private MyLocationConfiguration config;
// 地图控制器
    private BaiduMap mBaiduMap;
// 定位相关
    private LocationClient mLocationClient = null;
    /**
     * One listener instance shared by every LocationClient created here, so register and
     * unregister calls always refer to the same object.
     */
    private BDLocationListener myListener = new MyLocationListener();
    private boolean isLocated = false;

    /**
     * True while the next map camera move comes from code (at start, after a list choice, a
     * location fix or an accepted reverse geocode) and false after any map touch; it decides
     * whether onMapStatusChangeFinish reverse-geocodes and whether onGetGeoCodeResult applies its
     * result.
     */
    private boolean isGeo = true;

    private Toolbar toolbar;

    private RelativeLayout mapLayout;
    private LinearLayout ll_locate;

    // 地理位置编码
    private GeoCoder mSearch;

    /**
     * Set when a reverse geocode has no province or a location fix's province is not in the region
     * tree; while true the finish action refuses to save. List choices and accepted reverse
     * geocodes clear it.
     */
    private boolean outOfChina = false;

    /**
     * Must be applied to each new LocationClient before start; it requests a single high-accuracy
     * fix in gcj02 coordinates with address, location description and POI data.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");//设置返回的定位结果坐标系
        int span = 0;
        option.setScanSpan(span);//0即仅定位一次
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(true);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
        option.setIgnoreKillProcess(false);//设置stop时是否保留定位服务进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
        mLocationClient.setLocOption(option);
    }

    /**
     * Downloads the region zip from onlineAddr to city.zip under FileUtils.LOCATION and, on
     * success, unpacks it there and rewrites city.json. doInBackground returns null on success and
     * an error text otherwise, and onPostExecute unpacks only on null.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private File zipFile;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set here (4000 ms); no read timeout is configured.
                connection.setConnectTimeout(4000);
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 answer returns its status as the error text before any file is
                    // opened, so nothing is written or unpacked.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                File file = new File(FileUtils.LOCATION);
                if (!file.exists()) {
                    // mkdir creates only the last directory, so the parent of FileUtils.LOCATION
                    // must already exist for the zip to be written.
                    file.mkdir();
                }
                zipFile = new File(FileUtils.LOCATION, "city.zip");

                output = new FileOutputStream(zipFile.getPath());

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4096-byte chunks; progress is total*100/fileLength, e.g. 25 after 2048
                // of 8192 bytes.
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        // A cancelled task returns null, but AsyncTask then calls onCancelled
                        // instead of onPostExecute, so a partial zip is not unpacked.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {
                        // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, such as a connection error or an unwritable target, becomes the
                // error text passed to onPostExecute, which then skips unpacking.
                return e.toString();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread. After unpacking, it reads city.json back and writes the same
         * text to city.json again through updateCityToFile; the json field is updated, but
         * provEntities is not parsed again, so the lists on screen keep the data loaded in
         * onCreate.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // 下载出错时（返回错误信息）不解压不完整的文件
                if (s == null && zipFile != null) {
                    ZipUtil.unzip(zipFile.getPath(), FileUtils.LOCATION);
                    json = getCityFromFile();
                    updateCityToFile(json);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When a connectivity broadcast reports a connected active network, starts the current
     * location client so that a fix can be taken once the network returns.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    mLocationClient.start();
                }
            }
        }
    };

    /**
     * Latest region JSON text; only onCreate parses it into provEntities.
     */
    private String json;
    private String curAddr;
    /**
     * Server address from HttpClient plus the zip path, built once when the activity instance is
     * created.
     */
    private final String onlineAddr = HttpClient.getServerAddress() + "web/city.zip";
    private String[] EMPTY_ARRAY = new String[]{""};

    /**
     * Reads city.json line by line and joins the lines without separators; on any failure the
     * error is printed and whatever was read so far is returned.
     */
    private String getCityFromFile() {
        String json = "";
        try {
            File urlFile = new File(FileUtils.LOCATION, "city.json");
            FileReader fileReader = new FileReader(urlFile);
            BufferedReader bufReader = new BufferedReader(fileReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                json += line;
            }
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Writes json as city.json only when external storage is mounted. The directory is created
     * with mkdir if missing, an existing file is deleted first, and the text is encoded with the
     * platform default charset by getBytes().
     */
    private void updateCityToFile(String json) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Logger.d("TestFile", "SD card is not avaiable/writeable right now.");
        } else {
            try {
                String fileName = "city.json";
//                存放路径
                File path = new File(FileUtils.LOCATION);
                File file = new File(FileUtils.LOCATION, fileName);
                if (!path.exists()) {
                    path.mkdir();
                }
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    file.delete();
                }
                FileOutputStream stream = new FileOutputStream(file);
                byte[] buf = json.getBytes();
                stream.write(buf);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same line joining as getCityFromFile, but from the city.json bundled in assets; used only
     * when no downloaded copy exists.
     */
    private String getAreaFromAssets() {
        String json = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("city.json"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                json += line;
            }
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Parses the whole region tree, provinces with their city lists and cities with their area
     * lists, through Gson in one step.
     */
    private ArrayList<Province> getProvFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<Province>>() {
        }.getType());
    }

    private ArrayList<String> parseProvinces(ArrayList<Province> provinces) {
        ArrayList<String> list = new ArrayList<>();
        for (Province p : provinces) {
            list.add(p.name);
        }
        return list;
    }

    /**
     * With a province name, collects the cities of every province whose name contains it, so a
     * shortened name still matches and a name found inside two province names merges both city
     * lists. With an empty or null name, cities are returned only when the first province's name
     * contains 北京.
     */
    private ArrayList<City> parseCities(ArrayList<Province> provinces, String province) {
        ArrayList<City> list = new ArrayList<>();
        if (TextUtils.isEmpty(province)) {
            // only the first province is checked
            for (Province p : provinces) {
                if (p.name.contains("北京")) {
                    for (City c : p.city) {
                        list.add(c);
                    }
                }
                break;
            }
        } else {
            for (Province p : provinces) {
                if (p.name.contains(province)) {
                    for (City c : p.city) {
                        list.add(c);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Unlike parseCities, matches province and city names exactly, so the names passed in must
     * equal the tree's names. With both names empty it returns the districts of the first city
     * containing 北京 under the first province containing 北京. Mismatched or partial names yield an
     * empty list, which callers treat as a city without districts.
     */
    private ArrayList<Area> parseArea(ArrayList<Province> provinces, String province, String city) {
        ArrayList<Area> list = new ArrayList<>();
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            for (Province p : provinces) {
                if (p.name.contains("北京")) {
                    for (City c : p.city) {
                        if (c.name.contains("北京")) {
                            for (Area a : c.area) {
                                list.add(a);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        } else {
            for (Province p : provinces) {
                if (p.name.equals(province)) {
                    for (City c : p.city) {
                        if (c.name.equals(city)) {
                            for (Area a : c.area) {
                                list.add(a);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }
}
