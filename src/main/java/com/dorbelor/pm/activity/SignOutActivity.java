/*
 * Shows a map screen for signing out of an activity by location, comparing the user's position
 * with a captain position against a 200 m radius. Extras read in onCreate supply the activity id,
 * a sign-out code and the captain's starting coordinates. Location fixes every 5 s update the
 * user's position, redraw the user's marker and re-run the in-range check, which sends at most one
 * sign-out request at a time. A Handler loop re-fetches the captain's position every 30 s and
 * redraws the map. A walking route to the captain can be requested and stepped through.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.MapUtil;
import com.message.ui.utils.RequestHelper;
import com.dorbelor.pm.views.CommentSendActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOutActivity extends BaseActivity implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener, View.OnClickListener{
	Button leftButton, rightButton, refresh;
	TextView topbar_title, evaluateText;
	LinearLayout outsideLinearLayout, checkOutLinearLayout, commentLinearLayout;
	
	/**
	 * Activity id from the "actId" extra, sent with both server requests and passed to the comment
	 * screen.
	 */
	long mActId;
	String qrcode;
	MapView mMapView;
	BaiduMap mBaiduMap;

	double mylat, mylng;
	/**
	 * Raw captain coordinates, first from the extras and later from each successful poll;
	 * converted through MapUtil only when read via getCaptainLatLng.
	 */
	double captainlat, captainlng;
	Marker captainMarker, myMarker;
	InfoWindow captainInfoWindow, myInfoWindow;	
	
	RoutePlanSearch mSearch = null; 
	Button mBtnPre = null;
	Button mBtnNext = null;
	/**
	 * Index of the route step shown by nodeClick; -1 means no step is shown yet, so the first
	 * "next" goes to step 0.
	 */
	int nodeIndex = -1;
	WalkingRouteLine route = null;
	OverlayManager routeOverlay = null;
	boolean useDefaultIcon = false;
	private TextView popupText = null; 
	 
	/**
	 * Sign-out radius in metres, compared with DistanceUtil's result; SetBgCircle draws its circle
	 * with the same radius of 200.
	 */
	final double checkOutDistance = 200;
	boolean isCheckOut = false;
	/**
	 * Guard that keeps repeated location fixes from sending duplicate sign-out requests while one
	 * is pending or has succeeded; it is cleared again on cancel, failure or a status other than
	 * "1".
	 */
	boolean isSendCheckOutRequest = false;
	boolean isComment = false;
	/**
	 * Set once a walking route has been found, so every later captain redraw also re-requests the
	 * route that the map clear removed.
	 */
	boolean isGetRoute = false;
	int myScore = 0;
	
	MyLocationListenner myLocationListenner = new MyLocationListenner();
	LocationClient mLocationClient = null;
	private LocationClientOption option;
	
	/**
	 * Polling interval in seconds; it is multiplied by 1000 where used, giving a 30000 ms delay.
	 */
	private final int timeSpan_getCaptainLatLng = 30;
	/**
	 * Set in onDestroy so that messages already queued, including message 0 which is never
	 * removed, do nothing once the views are gone.
	 */
	private boolean mDestroyed = false;
	
	/**
	 * Message 0 means the sign-out was accepted, 1 starts a captain-position request, and 2
	 * redraws the map after a new captain position arrives. Together 1 and 2 form the polling
	 * loop: 1 leads to either 2 or a delayed 1, and 2 schedules the next 1.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mDestroyed)
				return;
			switch (msg.what) {
			case 0:
				// Marking the user as signed out here makes later calls to
				// InitCheckOutLinearLayout keep the comment panel shown instead of checking the
				// distance again.
				isCheckOut = true;
				outsideLinearLayout.setVisibility(View.GONE);
				checkOutLinearLayout.setVisibility(View.GONE);
				commentLinearLayout.setVisibility(View.VISIBLE);
				Toast.makeText(SignOutActivity.this, "位置签退成功!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				getCaptainLocal(mActId);
				break;
			case 2:
				addCustomElementsDemo();
				
				if(isGetRoute)
					getRoute();
				
				// Scheduling the next poll only after redrawing keeps a single pending poll in the
				// loop.
				mHandler.sendEmptyMessageDelayed(1, 1000 * timeSpan_getCaptainLatLng);
				break;
			default:
				break;
			}
		}

	};
	 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_out);
		
		leftButton = (Button)findViewById(R.id.leftButton);
		rightButton = (Button)findViewById(R.id.rightButton);
		topbar_title = (TextView)findViewById(com.ericssonlabs.R.id.topbar_title);
		outsideLinearLayout = (LinearLayout)findViewById(R.id.outsideLinearLayout);
		checkOutLinearLayout = (LinearLayout)findViewById(R.id.checkOutLinearLayout);
		commentLinearLayout = (LinearLayout)findViewById(R.id.commentLinearLayout);
		evaluateText = (TextView)findViewById(R.id.evaluateText);
		refresh = (Button)findViewById(R.id.refresh);
		 
		topbar_title.setText("位置签退");
		 
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText("签退码");
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		evaluateText.setOnClickListener(this);
		refresh.setOnClickListener(this);
		
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		
		// This first centring uses the captain fields before the extras are read, so it runs with
		// their default zero values; the call after the extras re-centres on the real position.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(getCaptainLatLng()));
		// 缩放到17级
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17);
		mBaiduMap.animateMapStatus(u);
        
		// Only taps on the current captain or own marker open their stored info window; this
		// listener is replaced by the route overlay once a route arrives.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
            	if(marker == captainMarker){
            		if(captainInfoWindow!=null)
            			mBaiduMap.showInfoWindow(captainInfoWindow);
            	}
            	else if(marker == myMarker){
            		if(myInfoWindow!=null)
            			mBaiduMap.showInfoWindow(myInfoWindow);
            	}
                // Returning false leaves the tap to the map's default marker handling as well.
                return false;
            }
        });
		
        mBtnPre = (Button) findViewById(R.id.pre);
        mBtnNext = (Button) findViewById(R.id.next);
        mBtnPre.setVisibility(View.INVISIBLE);
        mBtnNext.setVisibility(View.INVISIBLE);
        
        mBaiduMap.setOnMapClickListener(this);
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(SignOutActivity.this);
    	
    	//参数传递
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			mActId = bundle.getLong("actId", 0);
			qrcode = bundle.getString("qrcode");
			captainlat = bundle.getDouble("lat", 0);
			captainlng = bundle.getDouble("lng", 0);
			
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(getCaptainLatLng()));
		}
		
		// The last fix saved by the location listener gives a starting position before a new fix
		// arrives; with no saved fix the default "0" gives 0, and a parse failure also falls back
		// to 0,0.
		String latString2 = BaseApplication.getInstance().getSharedPreferences().getString("location_lat", "0");  
	    String lngString2 = BaseApplication.getInstance().getSharedPreferences().getString("location_lng", "0");  
	    try {
	    	mylat = Double.parseDouble(latString2);  
		    mylng = Double.parseDouble(lngString2); 
	    } catch (Exception e) {
	    	mylat = 0;
	    	mylng = 0;
	    }
	    
	    addCustomElementsDemo();
	    
		InitCheckOutLinearLayout();
		SrartLocation();
		// Starts the polling loop; the literal 30 gives the same 30000 ms delay as
		// timeSpan_getCaptainLatLng.
		mHandler.sendEmptyMessageDelayed(1, 1000 * 30);
	}
	 
	/**
	 * Chooses which of the three panels is shown: comment once signed out, sign-out when within
	 * checkOutDistance, otherwise the outside panel. For example, a distance of 150 m shows the
	 * sign-out panel and sends a request if none is pending, while 250 m shows the outside panel.
	 */
	private void InitCheckOutLinearLayout() {
		if(isCheckOut){
			outsideLinearLayout.setVisibility(View.GONE);
			checkOutLinearLayout.setVisibility(View.GONE);
			commentLinearLayout.setVisibility(View.VISIBLE);
		}
		else{
			//判断是否在指定范围内
			double distance = DistanceUtil.getDistance(getMyLatLng(), getCaptainLatLng());
			if(distance <= checkOutDistance){
	        	outsideLinearLayout.setVisibility(View.GONE);
	        	checkOutLinearLayout.setVisibility(View.VISIBLE);
	        	commentLinearLayout.setVisibility(View.GONE);
	        	if(!isSendCheckOutRequest)
					signOutLocalActivity(mActId, captainlat, captainlng);
	        }
			else{
				outsideLinearLayout.setVisibility(View.VISIBLE);
	        	checkOutLinearLayout.setVisibility(View.GONE);
	        	commentLinearLayout.setVisibility(View.GONE);
	        }
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed(); 
		 
		// The left button starts the detail screen with the sign-out and comment state and
		// finishes this screen.
		leftButton.performClick();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent); 
		
		//参数传递
		Bundle bundle = intent.getExtras();
		if(bundle != null){ 
			isComment = bundle.getBoolean("isComment", false);
			myScore = bundle.getInt("myScore", 0);
		}
	}

	@Override
	public void onClick(View view) {
		if( view == leftButton){
			
			Intent intent = new Intent(SignOutActivity.this,ActDetailActivity.class);
			intent.putExtra("isCheckOut", isCheckOut);
			intent.putExtra("isComment", isComment);
			intent.putExtra("myScore", myScore);
			startActivity(intent);
			finish();
		}
		else if( view == rightButton){
			Intent intent = new Intent(SignOutActivity.this,QRCodeActivity.class);
			intent.putExtra("qrcode", qrcode);
			
			startActivity(intent);
		}
		else if(view == evaluateText){
			if(isComment){
				Toast.makeText(SignOutActivity.this, "已经评论过了!", Toast.LENGTH_SHORT).show();
			}
			else{
				Intent intent = new Intent(SignOutActivity.this,CommentSendActivity.class);
				intent.putExtra("actid", mActId);
				intent.putExtra("sourceActivity", "SignOutActivity");
				startActivity(intent);
			}
		}
		else if(view == refresh){
			// Removing the pending poll first keeps the refresh from leaving two loops running.
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * The map clear comes first because the circle and captain marker are only ever added, never
	 * removed one by one; after it, the overlays are rebuilt around the current positions.
	 */
	public void addCustomElementsDemo() {
		clearClick();
		
		SetBgCircle();
		SetCaptainMarker();
		SetMyMarker();
		SetMyInfoWindow();
		SetCaptainInfoWindow();
	} 
	
	private void SetBgCircle(){
		//绘制队长位置周围的签退范围
		int bgcolor = 838860800;
    	int borderWidth = 5;
    	int borderColor = -1430459679;
    	// Metres, matching checkOutDistance.
    	int radius = 200; 
    	OverlayOptions ooCircle = new CircleOptions().fillColor(bgcolor)
    	    .center(getCaptainLatLng()).stroke(new Stroke(borderWidth, borderColor))
    	    .radius(radius);
    	mBaiduMap.addOverlay(ooCircle);
	}
	
	private void SetCaptainMarker(){
		BitmapDescriptor captainBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		OverlayOptions captainOption = new MarkerOptions()
				.position(getCaptainLatLng()).icon(captainBitmap);
		captainMarker = (Marker) (mBaiduMap.addOverlay(captainOption));
	}
	
	private void SetMyMarker(){
		// Location updates call this without clearing the map, so the old marker is removed to
		// avoid stacking one per fix.
		if(myMarker!=null)
			myMarker.remove();
		
		BitmapDescriptor myBitmap = BitmapDescriptorFactory
		.fromResource(R.drawable.icon_geo);
		OverlayOptions myOption = new MarkerOptions()
		.position(getMyLatLng()).icon(myBitmap);
		myMarker = (Marker) (mBaiduMap.addOverlay(myOption));
	}
	 
	private void SetCaptainInfoWindow(){
		View view = getLayoutInflater().inflate(
				R.layout.captain_info_window, null);
		LinearLayout navigationLinearLayout = (LinearLayout)view.findViewById(R.id.navigationLinearLayout);
		TextView address_title = (TextView)view.findViewById(R.id.address_title);
		TextView address = (TextView)view.findViewById(R.id.address);
		address_title.setText("队长位置");
		
		MapUtil mapUtil=new MapUtil();
    	// The address text is filled in by MapUtil using the raw captain coordinates.
    	mapUtil.GetAddress(captainlat, captainlng, address);
		
		//设置导航响应事件
		navigationLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getRoute();
			}
		});

		LatLng pt = getCaptainLatLng();
		// 生成一个InfoWindow
		captainInfoWindow = new InfoWindow(view, pt, -50); 
		mBaiduMap.showInfoWindow(captainInfoWindow); 
	}
	
	public void getRoute(){ 
		// Clearing the route makes nodeClick ignore steps until the search result arrives in
		// onGetWalkingRouteResult.
		route = null; 
		PlanNode stNode = PlanNode.withLocation(getMyLatLng());
		PlanNode enNode = PlanNode.withLocation(getCaptainLatLng());
		mSearch.walkingSearch((new WalkingRoutePlanOption())
				.from(stNode).to(enNode));
		
	    
	}
	
	private void SetMyInfoWindow(){
		View view = getLayoutInflater().inflate(
				R.layout.my_info_window, null);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.navigationLinearLayout);
		TextView address_title = (TextView)view.findViewById(R.id.address_title); 
		address_title.setText("我的位置");
		
		LatLng pt = getMyLatLng();
		// 生成一个InfoWindow
		myInfoWindow = new InfoWindow(view, pt, -50); 
		mBaiduMap.showInfoWindow(myInfoWindow); 
	}
	
	/**
     * 节点浏览示例
     * 
     * @param v
     */
    public void nodeClick(View v) {
        LatLng nodeLocation = null;
        String nodeTitle = null;
        if (route == null||route.getAllStep() == null) {
            return;
        }
        if (nodeIndex == -1 && v.getId() == R.id.pre) {
          return;
        }
        // 设置节点索引
        if (v.getId() == R.id.next) {
          if (nodeIndex < route.getAllStep().size() - 1) {
            nodeIndex++;
          } else {
            return;
          }
        } else if (v.getId() == R.id.pre) {
          if (nodeIndex > 0) {
            nodeIndex--;
          } else {
            return;
          }
        }
        // 获取节结果信息
        Object step = route.getAllStep().get(nodeIndex);
        // Driving and transit steps are handled as well, though this screen only starts walking
        // searches.
        if (step instanceof DrivingRouteLine.DrivingStep) {
            nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrace().getLocation();
            nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
        } else if (step instanceof WalkingRouteLine.WalkingStep) {
            nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrace().getLocation();
            nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
        } else if (step instanceof TransitRouteLine.TransitStep) {
            nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrace().getLocation();
            nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
        }
        if (nodeLocation == null || nodeTitle == null) {
            return;
        }
        // 移动节点至中心
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
        // show popup
        popupText = new TextView(this);
        popupText.setBackgroundResource(R.drawable.popup);
        popupText.setTextColor(Color.BLACK);
        popupText.setText(nodeTitle);
        mBaiduMap.showInfoWindow(new InfoWindow(popupText, nodeLocation, 0));
    }

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Any error or a null result ends here with a toast, so only an error-free result reaches
		// the branches below.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SignOutActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        	
           return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	
            nodeIndex = -1;
            mBtnPre.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
            
            // Only the first route line is used.
            route = result.getRouteLines().get(0);
            // Clearing the start and terminal nodes, together with the overlay's null start and
            // end icons, keeps the route from drawing its own end markers over the user and
            // captain markers.
            route.setStarting(null);
            route.setTerminal(null);
            WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
            // This replaces the marker listener set in onCreate, so after a route arrives, marker
            // taps go to the overlay instead of opening the captain or own info windows.
            mBaiduMap.setOnMarkerClickListener(overlay);
            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
            isGetRoute = true;
        }
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
		
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
		
	}	
	
	@Override
	public void onMapClick(LatLng point) {
		// Tapping empty map hides whichever info window is open.
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi point) {
		return false;
	}
	
	public void resetClick() {
		addCustomElementsDemo(); 
    }

    public void clearClick() {
        // 清除所有图层 
    	mMapView.getMap().clear();
    }
    
	/**
	 * A walking overlay with no start or terminal icons.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}
	}
	
	// 地图生命周期
	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
		mMapView.onDestroy();
		// Location updates are stopped before the activity goes away so the listener no longer
		// redraws on a destroyed map.
		StopLocation();
		
		mDestroyed = true;
		// Pending poll and redraw messages are dropped; any reply that arrives later and posts a
		// message is ignored through mDestroyed.
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		super.onDestroy();
	}
	
	public void SrartLocation(){
		// 定位初始化
		mLocationClient = new LocationClient(this);
		mLocationClient.setAK("YOUR_BAIDU_AK");
		// 多次注册回调，则最终结果会返回多次
		mLocationClient.registerLocationListener(myLocationListenner);
		
		option = new LocationClientOption();
		option.setOpenGps(false);
		option.setAddrType("all");
		option.setCoorType("gcj02");
		// Requests a fix every 5000 ms; each accepted fix re-runs the range check.
		option.setScanSpan(5000);
		option.disableCache(true);
		option.setPoiNumber(5);
		option.setPoiDistance(1000);
		option.setPoiExtraInfo(true);
		
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	private void StopLocation(){
		// Called from onDestroy, so it needs SrartLocation to have run in onCreate first.
		mLocationClient.unRegisterLocationListener(myLocationListenner);
		mLocationClient.stop();
	}
	
	/**
	 * 监听百度地图定位SDK
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			
			LogUtils.e("SignOutActivity-ption.getScanSpan()="+option.getScanSpan());
			
			// Receive Location
		    if ( location.getLocType() == BDLocation.TypeGpsLocation
		    		|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
		    	
		    	LogUtils.e("location.getLocType()="+location.getLocType()+","+location.getLatitude()+","+location.getLongitude());
				
		    	// The saved latitude and longitude are the values onCreate reads on the next
		    	// start.
		    	BaseApplication.getInstance().getSharedPreferences().edit()
				.putString("location_lat", location.getLatitude()+"").commit();
		    	BaseApplication.getInstance().getSharedPreferences().edit()
				.putString("location_lng", location.getLongitude()+"").commit();
		    	BaseApplication.getInstance().getSharedPreferences().edit()
				.putString("location_province", location.getProvince()).commit();
		    	BaseApplication.getInstance().getSharedPreferences().edit()
				.putString("location_city", location.getCity()).commit();
		    	
				mylat = location.getLatitude();
				mylng = location.getLongitude(); 
		    	// Updates the user's marker and both info windows in place, then re-evaluates the
		    	// panels, which may send the sign-out request.
		    	SetMyMarker();
		    	SetMyInfoWindow();
		    	SetCaptainInfoWindow();
				InitCheckOutLinearLayout();
		    }
	    }
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	private void signOutLocalActivity(long actId, double lat, double lng) {
		// Set before the request starts so that fixes arriving every 5 s meanwhile do not send it
		// again.
		isSendCheckOutRequest = true;
		// The captain's coordinates are sent, not the user's own.
		RequestHelper.getInstance().signOutLocalActivity(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), actId, lat, lng, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				isSendCheckOutRequest = false;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				isSendCheckOutRequest = false;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("attention : " + responseinfo.result);
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
					if (jsonStatus.getStatus().equals("1")) {
						// The panel switch goes through the Handler so it runs on the main thread
						// and is skipped after destroy.
						mHandler.sendEmptyMessage(0);
					}
					else{
						isSendCheckOutRequest = false;
					}
				}
			}
		});
	}
	
	/**
	 * Fetches the captain's position; a parsed result posts message 2, and every other outcome
	 * schedules the next poll 30 s later.
	 */
	private void getCaptainLocal(long actId) {
		RequestHelper.getInstance().getCaptainLocal(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), actId, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				LoadDialog.dismissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadDialog.dismissDialog();
				mHandler.sendEmptyMessageDelayed(1, 1000 * timeSpan_getCaptainLatLng);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("attention : " + responseinfo.result);
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
					if (jsonStatus.getStatus().equals("1")) {
						try {
							JSONObject jsonObject = new JSONObject(responseinfo.result);
							
							JSONObject dataObject = jsonObject.getJSONObject("data");
							captainlat = dataObject.getDouble("lat");
							captainlng = dataObject.getDouble("lng");
							
							mHandler.sendEmptyMessage(2);
							// Returning here skips the fallback reschedule, since message 2
							// schedules the next poll itself.
							return;
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				// Reached on an empty body, a status other than "1" or a JSON error, so the loop
				// keeps running.
				mHandler.sendEmptyMessageDelayed(1, 1000 * timeSpan_getCaptainLatLng);
			}
		});
	}
	
	/**
	 * Builds a new converted point on each call from the current raw fields, so callers always see
	 * the latest captain position.
	 */
	public LatLng getCaptainLatLng(){
		LatLng captainLatLng = new LatLng(captainlat, captainlng); 
		return MapUtil.ConverterLatLng(captainLatLng);
	}
	
	public LatLng getMyLatLng(){
		LatLng myLatLng = new LatLng(mylat, mylng);
		return MapUtil.ConverterLatLng(myLatLng);				
	}
	
	
}
