/*
 * Shows a passenger's booked intercity trip on an AMap map, first while waiting for a driver and
 * then during the ride. Route markers come from "lat,lng" strings, and the driver card comes from
 * the first entry of MainActivity.mDriverList or, before a driver exists, from intent extras. An
 * EventBus push with content type "3" triggers an HTTP driver lookup, which fills that static list
 * and starts a background socket thread; the thread reads position lines about every 3 s into
 * driverInfo and signals the main-thread handler, which redraws the car marker. A type "7" push
 * closes the socket and persists walking="have", after which the device's own location fixes and
 * orientation-sensor heading drive the car marker. Cancelling runs as a chain: a confirm dialog,
 * the order delete request, the reasons request, the reasons popup, then the save-reason request
 * and a return to MainActivity.
 */
package com.valdato.intercitybusclientapp.lead;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valdato.intercitybusclientapp.MainActivity;
import com.valdato.intercitybusclientapp.MainApplication;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.bean.CancelBean;
import com.valdato.intercitybusclientapp.bean.DriverBean;
import com.valdato.intercitybusclientapp.bean.PushObject;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.util.ImageUtil;
import com.valdato.intercitybusclientapp.util.LocationUtil;
import com.valdato.intercitybusclientapp.util.NetCheckUtil;
import com.valdato.intercitybusclientapp.util.OpenGps;
import com.valdato.intercitybusclientapp.util.Options;
import com.valdato.intercitybusclientapp.util.ShowRoundProcessDialog;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.CircleImageView;
import com.valdato.intercitybusclientapp.wxapi.PayEntryActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class WaitCarActivity extends BaseActivity implements LocationSource, AMapLocationListener ,AMap.OnMapLoadedListener,SensorEventListener{

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String NOTIFICATION_RECEIVED_ACTION = "com.example.jpushdemo.NOTIFICATION_RECEIVED_ACTION";
	
	private SensorManager mSensorManager; // 声明一个SensorManager对象
	private Sensor mSensor; // 声明一个Sensor对象
	
	/**
	 * Minimum number of milliseconds between accepted orientation readings in onSensorChanged;
	 * lastTime only advances when mAngle is actually changed.
	 */
	private final int TIME_SENSOR = 100;
	private long lastTime = 0;
	/**
	 * Heading in degrees applied to the car marker while walking is "have"; onSensorChanged sets
	 * it to the negated, normalised sensor heading.
	 */
	private float mAngle =0;
	/**
	 * The start and end route markers from addMarker; clearMarker removes both once a driver is
	 * shown.
	 */
	private Marker startMarker;
	private Marker endMarker;
	
	private AMap aMap;
	private MapView mapView;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private PopupWindow popupwindow = null;
	private TextView notescontact;
	private TextView cancelorder;
	/**
	 * Non-null while the reasons popup exists; showCancelPop builds a new popup only when this is
	 * null, and closePop resets it so the next call uses the fresh reason list.
	 */
	private PopupWindow cancelPop =null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Car marker; handler case 0 removes it before every redraw, so at most one car is on the map
	 * per update.
	 */
	private Marker mMarker;
	/**
	 * The socket reader thread and its connection objects are assigned on that thread; closeSocket
	 * copies them into locals before closing so a reconnect that reassigns them does not disturb
	 * the close.
	 */
	private Thread mThread;
	private Socket socket;
	private BufferedReader is;
	private PrintWriter os;
	private LatLng startLatLng;
	private ShowRoundProcessDialog loadingDialog;
	private SharedPreferences preference;
	private LinearLayout ll_more;
	private TextView layouttop_text_city;
	/**
	 * True when a driver was already known at creation; onMapLoaded then skips fitting the camera
	 * to the route.
	 */
	private boolean isOnline = false;
	/**
	 * Recorded visibility of the trip summary, taken after initViewBottom and again after driver
	 * info loads; the "more" toggle flips tv_title only when this recorded value is VISIBLE.
	 */
	private int titleVisibility = 0;
	private TextView tv_title,layouttop_text_title;
	private TextView tv_carNum;
	private ImageView iv_phone;
	private TextView tv_carbrand;
	private CircleImageView iv_head;
	private RelativeLayout rl_bottom;
	private RelativeLayout rl_cancel;
	private TextView tv_driverName,tv_start,tv_end,tv_time,tv_personNum;
	private ImageView goto_pay;
	/**
	 * Starts as the intent extra and becomes "2" when driver info loads and "3" on the arrival
	 * push; judgeVisibility shows the cancel entry only for "1", "2" or "8".
	 */
	private String orderStatus;
	/**
	 * Intent extra, else the "payStatus" preference; "1" hides the pay button and "2" shows it.
	 */
	private String payStatus;
	private LatLng endLatLng;
	private LatLng carLatLng;
	/**
	 * Last value handed to handler case 0: a raw socket line, "quit" after end of stream, or "1"
	 * from a location fix. The socket thread writes it and the main thread reads it, so the
	 * handler sees whatever value is current when it runs.
	 */
	private String driverInfo;
	/**
	 * Created while the activity is constructed on the main thread, so both cases run on the main
	 * looper and may touch views: case 0 redraws or reconnects, case 1 applies the head image URL
	 * built by setHeadClient.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				//服务器发来的司机 位置信息
				if(mMarker !=null){
					mMarker.remove();
				}
				// A "quit" value closes the old connection and opens a new one for the first
				// driver's phone; any other value goes to ShowCar. When walking is "have", ShowCar
				// ignores this value and uses the device's own location.
				if(!StringUtil.isEmpty(driverInfo)){
					if(driverInfo.equals("quit")){
						closeSocket();
						//服务器有重连要求
						ReadMessage(MainActivity.mDriverList.get(0).driverPhone);
					}else{
						ShowCar(driverInfo,preference.getString("walking", ""));
						}
					}
				break;
			case 1:
				//设置头像
				SetHeadUi(msg.obj.toString());
				break;
			}
		};
	};
	private RequestQueue mQueue;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_waitcar);
		mapView = (MapView) findViewById(R.id.main_map);
		// The MapView must receive onCreate with the saved state before getMap is used in init,
		// which initView calls next.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		initView();
	}

	/**
	 * Wires the screen in a fixed order: init creates aMap before addMarker adds markers to it,
	 * initViewBottom decides tv_title's visibility before it is recorded, and notescontact and
	 * cancelorder are looked up before initListener attaches listeners to them.
	 */
	private void initView() {
		layouttop_text_title = (TextView) findViewById(R.id.layouttop_text_title);
		//加入Activity列表
		Interconfig.mListActivity.add(this);
		// 注册EventBus
		EventBus.getDefault().register(this);
		// The title depends only on whether a "title" extra is present: without one the
		// waiting-for-pickup text is shown, with one the in-trip text.
		if(StringUtil.isEmpty(getIntent().getStringExtra("title"))){
			layouttop_text_title.setText("等待接驾");
		}else{
			layouttop_text_title.setText("行程中");
		}
		layouttop_text_city = (TextView) findViewById(R.id.layouttop_text_city);
		goto_pay = (ImageView) findViewById(R.id.goto_pay);
		loadingDialog = new ShowRoundProcessDialog(this);
		options = Options.getListOptions();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		preference = getSharedPreferences("config", MODE_PRIVATE);
		payStatus = getIntent().getStringExtra("payStatus");
		orderStatus = getIntent().getStringExtra("orderStatus");
		
		init();
		addMarker();
		initViewBottom();
		// Taken only after initViewBottom has chosen between the summary layout and the driver
		// card.
		titleVisibility = tv_title.getVisibility();
		notescontact = (TextView) findViewById(R.id.Notescontact);
		cancelorder = (TextView) findViewById(R.id.cancelorder);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		layouttop_text_city.setVisibility(View.VISIBLE);
		layouttop_text_city.setText("更多");
		// The "more" button toggles the ll_more panel, recomputes cancel visibility and, when the
		// summary was recorded as visible, flips it too, so opening the panel hides the summary
		// and closing it brings the summary back.
		layouttop_text_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ll_more.getVisibility() == View.VISIBLE){
					ll_more.setVisibility(View.GONE);
					judgeVisibility();
					if(titleVisibility == View.VISIBLE){
						TitleVisibily();
					}
				}else{
					ll_more.setVisibility(View.VISIBLE);
					judgeVisibility();
					if(titleVisibility == View.VISIBLE){
						TitleVisibily();
					}
				}
			}
		});
		initListener();

		// Passes the trip extras on to the payment screen and finishes this one; the "Status"
		// extra is added only when the title currently reads the in-trip text.
		goto_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePop();
				Intent intent = new Intent(WaitCarActivity.this, PayEntryActivity.class);
				intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
				intent.putExtra("isRight", true);
				//判断从哪个Activity  传进来 的值 
				if(layouttop_text_title.getText().toString().equals("行程中")){
					intent.putExtra("Status", "行程中");
				}
				intent.putExtra("start", getIntent().getStringExtra("start"));
				intent.putExtra("end", getIntent().getStringExtra("end"));
				intent.putExtra("time", getIntent().getStringExtra("time"));
				intent.putExtra("personNum", getIntent().getStringExtra("personNum"));
				intent.putExtra("startsite", getIntent().getStringExtra("startsite"));
				intent.putExtra("endsite", getIntent().getStringExtra("endsite"));
				intent.putExtra("allmoney", getIntent().getStringExtra("allmoney"));
				startActivity(intent);
				finish();
			}
		});
	}

	//订单消息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void UIsetting(PushObject push) {
		try {
			if(push.contentType.equals("3")){
				loadDriverInfo(push.contentType, push.content);
			}else if(push.contentType.equals("7")){
				closeSocket();
				layouttop_text_title.setText("行程中");
				ToastUtil.showToast(WaitCarActivity.this, "司机已到达");
				cancelorder.setVisibility(View.GONE);
				// Status "3" makes judgeVisibility hide the cancel entry, and the persisted
				// walking="have" makes later location fixes drive the car marker instead of the
				// socket.
				orderStatus = "3";
				SharedPreferences.Editor edit = preference.edit();
				edit.putString("walking", "have");
				edit.commit();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only the first comma-separated field of content is used as the car number; for content
	 * "A123,x" the lookup sends "A123".
	 */
	private void loadDriverInfo(String contentType,String content){
		initHttpDriverInfo(content.split("\\,")[0]);
	}
	
	/**
	 * Posts the token and car number; the reply is turned into a single DriverBean that replaces
	 * MainActivity.mDriverList. The route markers are then removed, the driver card is shown, the
	 * head image is resolved on a worker thread, and the position socket is opened when a phone
	 * number is present. With no network it only shows a toast.
	 */
	private void initHttpDriverInfo(final String carNum) {
		if(!NetCheckUtil.isNetworkAvailable(this)){
			Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
		}else{
			loadingDialog.show();
			String url = "https://app.service.example/mobile/queue/queryCjQueue";
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d("wocao", "response -> " + response);
					// An empty response only adds a toast; parsing still runs, throws, and lands
					// in the catch, and the dialog is still cancelled below.
					if(! StringUtil.isEmpty(response)){
					}else{
						ToastUtil.showToast(WaitCarActivity.this, "服务器异常");
					}
					try {
						JSONObject jsonObject = new JSONObject(response);
						// A new list holding this one bean, so get(0) below is the driver just
						// loaded.
						MainActivity.mDriverList = new ArrayList<DriverBean>();
						DriverBean bean = new DriverBean();
						// JSONObject.getString throws when a key is missing, so one absent field
						// abandons the whole update in the catch, leaving the previous UI in
						// place.
						if(StringUtil.isEmpty(jsonObject.getString("carType"))){
							bean.carBrand = "";
						}else{
							bean.carBrand = jsonObject.getString("carType");
						}
						if(StringUtil.isEmpty(jsonObject.getString("phone"))){
							bean.driverPhone = "";
						}else{
							bean.driverPhone = jsonObject.getString("phone");
						}
						if(StringUtil.isEmpty(jsonObject.getString("empPic"))){
							bean.driverImg = "";
						}else{
							bean.driverImg = jsonObject.getString("empPic");
						}
						if(StringUtil.isEmpty(jsonObject.getString("carNum"))){
							bean.carNum = "";
						}else{
							bean.carNum = jsonObject.getString("carNum");
						}
						if(StringUtil.isEmpty(getIntent().getStringExtra("start"))){
							bean.start = "";
						}else{
							bean.start = getIntent().getStringExtra("start");
						}
						if(StringUtil.isEmpty(getIntent().getStringExtra("end"))){
							bean.end = "";
						}else{
							bean.end = getIntent().getStringExtra("end");
						}
						if(StringUtil.isEmpty(getIntent().getStringExtra("startsite"))){
							bean.startsite = "";
						}else{
							bean.startsite = getIntent().getStringExtra("startsite");
						}
						if(StringUtil.isEmpty(getIntent().getStringExtra("endsite"))){
							bean.endsite = "";
						}else{
							bean.endsite = getIntent().getStringExtra("endsite");
						}
						if(StringUtil.isEmpty(getIntent().getStringExtra("personNum"))){
							bean.personNum = "";
						}else{
							bean.personNum = getIntent().getStringExtra("personNum");
						}
						if(StringUtil.isEmpty(getIntent().getStringExtra("time"))){
							bean.fromTime = "";
						}else{
							bean.fromTime = getIntent().getStringExtra("time");
						}
						if(StringUtil.isEmpty(jsonObject.getString("empName"))){
							bean.driverName = "";
						}else{
							bean.driverName = jsonObject.getString("empName");
						}
						orderStatus ="2";
						clearMarker();
						MainActivity.mDriverList.add(bean);
						rl_bottom.setVisibility(View.VISIBLE);
						iv_head.setVisibility(View.VISIBLE);
						tv_title.setVisibility(View.GONE);
						// Re-recorded because the summary is now hidden, so the "more" toggle
						// stops flipping it.
						titleVisibility = tv_title.getVisibility();
						tv_carNum.setText(MainActivity.mDriverList.get(0).carNum);
						tv_carbrand.setText(MainActivity.mDriverList.get(0).carBrand);
						if (StringUtil.isEmpty(MainActivity.mDriverList.get(0).driverName)) {
							tv_driverName.setText("");
						} else {
							// Shows only the first character of the name followed by the honorific
							// suffix.
							tv_driverName.setText(MainActivity.mDriverList.get(0).driverName.substring(0, 1) + "师傅");
						}
						if(!StringUtil.isEmpty(MainActivity.mDriverList.get(0).driverImg)){
							// setHeadClient makes blocking URL checks, so it runs on its own
							// thread and returns its result through handler case 1.
							new Thread(){
								public void run() {
									setHeadClient();
								};
							}.start();
						}else{
							iv_head.setImageResource(R.drawable.nav_icon_admin_def);
						}
						if(!StringUtil.isEmpty(MainActivity.mDriverList.get(0).driverPhone)){
							//建立长连接，添加司机当的位置信息
							ReadMessage(MainActivity.mDriverList.get(0).driverPhone);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached after both success and a parse failure, so the loading dialog never
					// stays open after a response.
					loadingDialog.cancel();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("wocao", error.getMessage(), error);
					ToastUtil.showToast(WaitCarActivity.this, "服务器异常");
					loadingDialog.cancel();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("token", preference.getString("token", ""));
					map.put("carNum", carNum);
					return map;
				}
			};
			// Queued through the application's Volley manager, tagged with this activity.
			MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
		}
	}

	/**
	 * Chooses between the summary-only layout when no driver is known and the driver card when
	 * mDriverList has an entry. In the driver case it also starts the head-image thread and the
	 * position socket, sets isOnline and removes the route markers.
	 */
	private void initViewBottom() {

		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		tv_carNum = (TextView) findViewById(R.id.tv_carNum);
		tv_carbrand = (TextView) findViewById(R.id.tv_carbrand);
		tv_driverName = (TextView) findViewById(R.id.tv_driverName);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_personNum = (TextView) findViewById(R.id.tv_personNum);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		Log.i("", ""+tv_title.getBackground());
		// Alpha 100 out of 255, about 39% opaque.
		tv_title.getBackground().setAlpha(100);
		//无司机时只显示行程信息
		if(MainActivity.mDriverList == null || MainActivity.mDriverList.size() == 0){
			tv_title.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.GONE);
			iv_head.setVisibility(View.GONE);
			tv_start.setText(getIntent().getStringExtra("start"));
			tv_end.setText(getIntent().getStringExtra("end"));
			tv_time.setText(getIntent().getStringExtra("time"));
			// The extra is appended to the person-count suffix as is, so a missing extra shows the
			// text "null" before it.
			tv_personNum.setText(getIntent().getStringExtra("personNum") + "人");
		}else{
			rl_bottom.setVisibility(View.VISIBLE);
			iv_head.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
			tv_carNum.setText(MainActivity.mDriverList.get(0).carNum);
			tv_carbrand.setText(MainActivity.mDriverList.get(0).carBrand);
			if(!StringUtil.isEmpty(MainActivity.mDriverList.get(0).driverImg)){
				new Thread(){
					public void run() {
						setHeadClient();
					};
				}.start();
			}else{
				iv_head.setImageResource(R.drawable.nav_icon_admin_def);
			}
			if(!StringUtil.isEmpty(MainActivity.mDriverList.get(0).driverPhone)){
				//建立长连接，添加司机当的位置信息
				ReadMessage(MainActivity.mDriverList.get(0).driverPhone);
			}
			if (StringUtil.isEmpty(MainActivity.mDriverList.get(0).driverName)) {
				tv_driverName.setText("");
			} else {
				tv_driverName.setText(MainActivity.mDriverList.get(0).driverName.substring(0, 1) + "师傅");
			}
			tv_start.setText(MainActivity.mDriverList.get(0).start);
			tv_end.setText(MainActivity.mDriverList.get(0).end);
			tv_time.setText(MainActivity.mDriverList.get(0).fromTime);
			tv_personNum.setText(MainActivity.mDriverList.get(0).personNum + "人");
			isOnline = true;
			// addMarker ran earlier in initView, so the route markers it just added are removed
			// once a driver is shown.
			clearMarker();
		}
		
		// If the call permission is missing it is requested, and the call is checked again after
		// one second; it is placed only if permission has been granted by then, otherwise this tap
		// does nothing further.
		iv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MainActivity.mDriverList == null || MainActivity.mDriverList.size() == 0){
					ToastUtil.showToast(WaitCarActivity.this, "无司机电话");
				}else{
					if(!StringUtil.isEmpty(MainActivity.mDriverList.get(0).driverPhone)){
						PackageManager pkgManager = WaitCarActivity.this.getPackageManager();
				        // 拨打电话权限
				        boolean callPhonePermission =
				                pkgManager.checkPermission(Manifest.permission.CALL_PHONE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
				        if (!callPhonePermission) {
				            // request permission
				        	requestPermission();
				        }
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + MainActivity.mDriverList.get(0).driverPhone));
								// only once the call permission is granted
								if (ActivityCompat.checkSelfPermission(WaitCarActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
									startActivity(callIntent);
								}
							}
						}, 1000);
					}else{
						ToastUtil.showToast(WaitCarActivity.this, "无司机电话");
					}
				}
			}
		});
	
	}

	private void requestPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
	}

	/**
	 * Runs on a worker thread. It tries the two image hosts in order, adding a "/" separator only
	 * when driverImg does not already start with one, and keeps the first URL that
	 * ImageUtil.checkURL accepts; for "/img/a.jpg" the first candidate is the media host plus
	 * "/img/a.jpg". Callers only start it when driverImg is non-empty, which substring(0, 1)
	 * needs.
	 */
	private void setHeadClient() {
		String imgUrlString = "";
		if(MainActivity.mDriverList.get(0).driverImg.substring(0, 1).equals("/")){
			if(ImageUtil.checkURL("http://media.service.example:8080" + MainActivity.mDriverList.get(0).driverImg)){
				imgUrlString = "http://media.service.example:8080" + MainActivity.mDriverList.get(0).driverImg;
			}else if(ImageUtil.checkURL("http://upload.service.example" + MainActivity.mDriverList.get(0).driverImg)){
				imgUrlString = "http://upload.service.example" + MainActivity.mDriverList.get(0).driverImg;
			}else{
				// 空地址时由SetHeadUi在主线程显示默认头像
				imgUrlString = "";
			}
		}else{
			if(ImageUtil.checkURL("http://media.service.example:8080/" + MainActivity.mDriverList.get(0).driverImg)){
				imgUrlString = "http://media.service.example:8080/" + MainActivity.mDriverList.get(0).driverImg;
			}else if(ImageUtil.checkURL("http://upload.service.example/" + MainActivity.mDriverList.get(0).driverImg)){
				imgUrlString = "http://upload.service.example/" + MainActivity.mDriverList.get(0).driverImg;
			}else{
				imgUrlString = "";
			}
		}
		// The URL, possibly empty, goes back through the handler because iv_head may only be
		// changed on the main thread.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = imgUrlString;
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (StringUtil.isEmpty(payStatus)) {
			payStatus = preference.getString("payStatus", "");
		}
		if (payStatus.equals("1")) {
			goto_pay.setVisibility(View.GONE);
		} else if (payStatus.equals("2")) {
			goto_pay.setVisibility(View.VISIBLE);
		}
	}
	
	//设置头像
	protected void SetHeadUi(String headUrl) {
		if(StringUtil.isEmpty(headUrl)){
			iv_head.setImageResource(R.drawable.nav_icon_admin_def);
		}else{
			imageLoader.displayImage(headUrl, iv_head, options);
		}
	}

	private void showPopWindow() {
	}
	
	//等待司机
	private  void ReadMessage(String phone){
		mThread =new Thread(new MyRunnable(phone));
		mThread.start();
	}
	
	class MyRunnable implements Runnable {
		
		private String phone;
		
		public MyRunnable(String phone) {
			this.phone = phone;
		}
		
		public void run() {
			OpenSocket(phone);
	    }
	}
	
	/**
	 * Two sources for the car position. With no walking flag, message is "lat,lng,heading", e.g.
	 * "30.5,114.3,45" puts the car at (30.5, 114.3) rotated 45 degrees. With "have", the last
	 * location fix and mAngle are used. The last MarkerOptions built by addMarker is reused, with
	 * its position, icon and flags reset here.
	 */
	private void ShowCar(String message,String isWalking){
		float fangxianggan =0;
		if(StringUtil.isEmpty(isWalking)){
			String [] carCoords = message.split("\\,");
			carLatLng = new LatLng( Double.parseDouble(carCoords[0]),Double.parseDouble(carCoords[1]));
			// When the parsed latitude equals 90, the pair is rebuilt with the two fields in
			// reverse order; the route markers use the same rule.
			if(carLatLng.latitude == 90){
				carLatLng = new LatLng( Double.parseDouble(carCoords[1]),Double.parseDouble(carCoords[0]));
			}
			fangxianggan = Float.parseFloat(carCoords[2]);
		}else{
			if(isWalking.equals("have")){
				//已在路上
				carLatLng = new LatLng(latitude, longitude);
				if(carLatLng.latitude == 90){
					carLatLng = new LatLng(longitude, latitude);
				}
				fangxianggan =mAngle;
			}
		}
		markerOption.position(carLatLng);
		markerOption.draggable(true);// 设置Marker可拖动
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.che)));
		markerOption.setFlat(true);// 设置marker平贴地图效果
		mMarker = aMap.addMarker(markerOption);
		mMarker.setRotateAngle(fangxianggan);
	}
	
	private void OpenSocket(String phone){
		try {
			// The host comes from the "waitcar.socket.host" system property, with a built-in
			// default; the port is fixed.
			socket = new Socket(System.getProperty("waitcar.socket.host", "203.0.113.10"), 10124);
	        os = new PrintWriter(socket.getOutputStream());  
	        is = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));  
	        // A ";"-separated login line: a key, 0, the driver's phone and the stored login name.
	        // It is framed as its character length, "#", then the payload, so a 30-character
	        // payload is sent as "30#" followed by the payload.
	        String payload = "YOUR_APP_KEY;"+ 0 +";"+phone+ ";"+preference.getString("loginname", "");
	        String returnMessage = payload.length()+"#"+payload+"\n";
	        os.println(returnMessage);
	        os.flush();
	        // Each pass waits 3 s and then blocks on readLine, so lines are picked up no faster
	        // than one every 3 s. Every line is stored in driverInfo and signalled to the handler.
	        while (true) {
	        	Thread.sleep(3000);
				driverInfo  = is.readLine();
				System.out.println("Server:" + driverInfo);
				// readLine returns null at end of stream; the value "quit" makes handler case 0
				// close this connection and open a new one.
				if (driverInfo == null) {
					// the server closed the connection: connect again, as after its quit
					driverInfo = "quit";
					handler.sendEmptyMessage(0);
					break;
				}
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private void initListener() {
		// Calls the service hotline using the same request-then-check-after-one-second permission
		// pattern as the driver phone button.
		notescontact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager pkgManager = WaitCarActivity.this.getPackageManager();
		        // 拨打电话权限
		        boolean callPhonePermission =
		                pkgManager.checkPermission(Manifest.permission.CALL_PHONE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
		        if (!callPhonePermission) {
		            // request permission
		        	requestPermission();
		        }
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
						// only once the call permission is granted
						if (ActivityCompat.checkSelfPermission(WaitCarActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
							startActivity(callIntent);
						}
					}
				}, 1000);
			}
		});
		
		// Closes any open popups before showing the confirm dialog.
		cancelorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePop();
				showDialogCancel();
			}
		});
	}

	/**
	 * The custom layout is set after show(), since the dialog installs its own content when it is
	 * first shown and would replace an earlier one. The view with id tv_cancel starts the
	 * cancellation, while tv_sure only dismisses the dialog.
	 */
	protected void showDialogCancel() {
		final Dialog dialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.cancel, null);
		dialog.show();
		dialog.getWindow().setContentView(view);
		
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//联网取消行程
				initHttpCancel();
			}
		});
		
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	//查询取消理由
	private void initHttpGetReason() {
		loadingDialog.show();
		String url = "https://app.service.example/mobile/reasonType/queryReasonType";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("wocao", "response -> " + response);
				if(! StringUtil.isEmpty(response)){
				}else{
					ToastUtil.showToast(WaitCarActivity.this, "服务器异常");
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					boolean result = jsonObject.getBoolean("result");
					String resultDesc = jsonObject.getString("resultDesc");
					List<CancelBean> cancelList = new ArrayList<CancelBean>();
					if(result){
						JSONArray jsonArray = jsonObject.getJSONArray("beans");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject object = jsonArray.getJSONObject(i);
							CancelBean bean = new CancelBean();
							if(StringUtil.isEmpty(object.getString("codeName"))){
								bean .reason = "";
							}else{
								bean.reason = object.getString("codeName");
							}
							if(StringUtil.isEmpty(object.getString("codeId"))){
								bean.reasonId = "";
							}else{
								bean.reasonId = object.getString("codeId");
							}
							cancelList.add(bean);
						}
						showCancelPop(cancelList);
					}else{
						ToastUtil.showToast(WaitCarActivity.this, resultDesc);
					}
				} catch (Exception e) {
				}
				loadingDialog.cancel();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("wocao", error.getMessage(), error);
				ToastUtil.showToast(WaitCarActivity.this, "服务器异常");
				loadingDialog.cancel();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", preference.getString("token", ""));
				return map;
			}
		};
		MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
	}
	
	private void showCancelPop(final List<CancelBean> cancelList) {
		// A popup that already exists keeps its old list; the new list is used only after closePop
		// has cleared it.
		if(cancelPop == null){
			View view = LayoutInflater.from(this).inflate(R.layout.cancelpop, null);
			LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
			ll_bg.getBackground().setAlpha(100);
			ListView lv_cancel = (ListView) view.findViewById(R.id.lv_cancel);
			Listadapter adapter = new Listadapter(cancelList);
			lv_cancel.setAdapter(adapter);
			lv_cancel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// closePop dismisses this popup and nulls cancelPop before the chosen reason
					// id is sent.
					closePop();
					//把取消理由 传回
					initHttpAddCancel(cancelList.get(position).reasonId);
				}
			});
			cancelPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is set so that, together with the outside-touchable and
			// focusable flags, outside taps and the back key can dismiss the popup.
			cancelPop.setBackgroundDrawable(new BitmapDrawable());
			cancelPop.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
			cancelPop.setOutsideTouchable(true);
			cancelPop.setFocusable(true);
			// update() applies the flags set after showAtLocation to the window already on screen.
			cancelPop.update();
		}
	}
	
	//取消理由
	private void initHttpAddCancel(final String reasonId) {
		loadingDialog.show();
		String url = "https://app.service.example/mobile/usercancel/saveUserCancel";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("wocao", "response -> " + response);
				if(! StringUtil.isEmpty(response)){
				}else{
					ToastUtil.showToast(WaitCarActivity.this, "服务器异常");
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					boolean result = jsonObject.getBoolean("result");
					String resultDesc = jsonObject.getString("resultDesc");
					if(result){
						//回首页
						Intent intent = new Intent(WaitCarActivity.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						finish();
					}else{
						ToastUtil.showToast(WaitCarActivity.this, resultDesc);
					}
				} catch (Exception e) {
				}
				loadingDialog.cancel();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("wocao", error.getMessage(), error);
				ToastUtil.showToast(WaitCarActivity.this, "服务器异常");
				loadingDialog.cancel();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", preference.getString("token", ""));
				map.put("ordersId", getIntent().getStringExtra("orderId"));
				map.put("reasonId", reasonId);
				return map;
			}
		};
		MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
	}
	
	//取消订单
	private void initHttpCancel() {
		loadingDialog.show();
		String url = "https://app.service.example/mobile/orders/deleteOrders";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("wocao", "response -> " + response);
				if(! StringUtil.isEmpty(response)){
				}else{
					ToastUtil.showToast(WaitCarActivity.this, "服务器异常");
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					boolean result = jsonObject.getBoolean("result");
					String resultDesc = jsonObject.getString("resultDesc");
					if(result){
						//取消理由
						initHttpGetReason();
					}else{
						ToastUtil.showToast(WaitCarActivity.this, resultDesc);
					}
				} catch (Exception e) {
				}
				loadingDialog.cancel();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("wocao", error.getMessage(), error);
				ToastUtil.showToast(WaitCarActivity.this, "服务器异常");
				loadingDialog.cancel();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("ordersId", getIntent().getStringExtra("orderId"));
				map.put("token", preference.getString("token", ""));
				return map;
			}
		};
		MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
	}

	/**
	 * One row per cancel reason, reusing convertView when the list recycles a row; the item id is
	 * the position.
	 */
	private class Listadapter extends BaseAdapter {

		private List<CancelBean> mList;

		public Listadapter(List<CancelBean> cancelList) {
			this.mList = cancelList;
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			if (convertView == null) {
				itemView = View.inflate(WaitCarActivity.this, R.layout.cancellist, null);
			}
			TextView tv_cancel = (TextView) itemView.findViewById(R.id.tv_cancel);
			if(mList.size() != 0){
				tv_cancel.setText(mList.get(position).reason);
			}
			return itemView;
		}

	}
	
/**
 * For payStatus "1" or "2", the cancel entry is visible only for order status "1", "2" or "8"; any
 * other payStatus leaves it unchanged.
 */
private void judgeVisibility() {
		
		if (StringUtil.isEmpty(payStatus)) {
			payStatus = preference.getString("payStatus", "");
		}
		if(payStatus.equals("1")){
			if(orderStatus.equals("1") || orderStatus.equals("2") || orderStatus.equals("8")){
				cancelorder.setVisibility(View.VISIBLE);
			}else{
				cancelorder.setVisibility(View.GONE);
			}
		}else if(payStatus.equals("2")){
			if(orderStatus.equals("1") || orderStatus.equals("2") || orderStatus.equals("8")){
				cancelorder.setVisibility(View.VISIBLE);
			}else{
				cancelorder.setVisibility(View.GONE);
			}
		}
		
	}
	
	
	private void TitleVisibily(){
		if(tv_title.getVisibility() == View.VISIBLE){
			tv_title.setVisibility(View.GONE);
		}else{
			tv_title.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Nulling both fields lets showCancelPop build a fresh popup the next time.
	 */
	private void closePop() {
		if (popupwindow != null) {
			popupwindow.dismiss();
			popupwindow = null;
		}
		if (cancelPop != null) {
			cancelPop.dismiss();
			cancelPop = null;
		}
	}
	
	//地图
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	
	/**
	 * A transparent icon, fill and stroke keep the built-in location dot from showing while
	 * location updates still flow. Setting this activity as the location source makes AMap call
	 * activate. The orientation sensor looked up here is registered in onResume, so onResume,
	 * onPause and deactivate rely on this having run first.
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.transparent));// 设置小蓝点的图标
		myLocationStyle.radiusFillColor(android.R.color.transparent);
		myLocationStyle.strokeColor(android.R.color.transparent);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setScaleControlsEnabled(true);// 设置地图默认的比例尺是否显示
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// Starting zoom level 15; onMapLoaded may later refit the camera to the route.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		aMap.setOnMapLoadedListener(this);
		// 获取传感器管理服务
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 获取方向传感器
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}
	
	/**
	 * Shared by addMarker and ShowCar; each assignment or change here also changes what the next
	 * car marker starts from.
	 */
	private MarkerOptions markerOption;
	
	/**
	 * The route comes from the last entry of mDriverList when it has one, else from the
	 * "startsite"/"endsite" extras, each in "lat,lng" form. Any parse failure ends the method
	 * silently, and if the start fails the end marker is not added either.
	 */
	private void addMarker() {
		String beaginsite = "";
		String endsite = "";
		if(MainActivity.mDriverList !=null){
			if(MainActivity.mDriverList.size()!=0){
				for(int i=0;i<MainActivity.mDriverList.size();i++){
					beaginsite = MainActivity.mDriverList.get(i).startsite;
					endsite = MainActivity.mDriverList.get(i).endsite;
				}
			}else{
				beaginsite = getIntent().getStringExtra("startsite");
				endsite =  getIntent().getStringExtra("endsite");
			}
		}else{
			beaginsite = getIntent().getStringExtra("startsite");
			endsite =  getIntent().getStringExtra("endsite");
		}
		try {
			String [] startCoords = beaginsite.split("\\,");
			markerOption = new MarkerOptions();
			startLatLng = new LatLng( Double.parseDouble(startCoords[0]),Double.parseDouble(startCoords[1]));
			if(startLatLng.latitude ==90){
				startLatLng = new LatLng( Double.parseDouble(startCoords[1]),Double.parseDouble(startCoords[0]));
			}
			markerOption.position(startLatLng);
			markerOption.draggable(true);// 设置Marker可拖动
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start1)));
			markerOption.setFlat(true);// 设置marker平贴地图效果
			startMarker = aMap.addMarker(markerOption);

			String [] endCoords = endsite.split("\\,");
			markerOption = new MarkerOptions();
			endLatLng = new LatLng( Double.parseDouble(endCoords[0]),Double.parseDouble(endCoords[1]));
			if(endLatLng.latitude ==90){
				endLatLng = new LatLng( Double.parseDouble(endCoords[1]),Double.parseDouble(endCoords[0]));
			}
			markerOption.position(endLatLng);
			markerOption.draggable(true);// 设置Marker可拖动
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end1)));
			markerOption.setFlat(true);// 设置marker平贴地图效果
			endMarker = aMap.addMarker(markerOption);
		} catch (Exception e) {
		}
	}
	/**
	 * The markers are removed from the map, but the fields keep their references.
	 */
	private void clearMarker() {
		if (startMarker != null) {
			startMarker.remove();
		}
		if (endMarker != null) {
			endMarker.remove();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		mSensorManager.unregisterListener(this, mSensor);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
		deactivate();
		closeSocket();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Interrupts the reader thread, then on a new thread sends a quit line framed like the login
	 * line with ";quit" appended and closes the copied streams and socket. Any exception is
	 * swallowed, for example when no connection was opened or mDriverList is empty.
	 */
	private void closeSocket(){
		// the quit line is network I/O, so it is sent and this connection closed off the main thread
		final PrintWriter os = this.os;
		final BufferedReader is = this.is;
		final Socket socket = this.socket;
		final Thread mThread = this.mThread;
		if (mThread != null) {
			mThread.interrupt();
		}
		new Thread() {
			public void run() {
		try {
			String payload = "YOUR_APP_KEY;"+ 0 +";"+MainActivity.mDriverList.get(0).driverPhone+ ";"+preference.getString("loginname", "")+";"+"quit";
	        String returnMessage = payload.length()+"#"+payload+"\n";
	        os.println(returnMessage);
	        os.flush();
	        os.close();
	        is.close();
	        socket.close();
		} catch (Exception e) {
		}
			}
		}.start();
	}
	
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}

	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
		mSensorManager.unregisterListener(this, mSensor);
	}
	/**
	 * The latest successful fix, read by ShowCar when walking is "have".
	 */
	private double latitude;
	private double longitude;
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// mListener is set only between activate and deactivate, so fixes arriving outside that
		// span are ignored.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				latitude = amapLocation.getLatitude();
				longitude = amapLocation.getLongitude();
				//这时可以添加 当前的 位置
				if(!StringUtil.isEmpty(preference.getString("walking", ""))){
					if(preference.getString("walking", "").equals("have")){
						driverInfo = "1";
						handler.sendEmptyMessage(0);
					}
				}
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
				// On error code 12 the GPS prompt is opened, at most once per activity instance
				// through isOpenGps.
				if(amapLocation.getErrorCode() == 12){
					if(!isOpenGps){
						OpenGps.OpenGpsFunction(this);
						isOpenGps =true;
					}
				}
			}
		}
	}
	boolean isOpenGps = false;

	//界面加载完监听
	@Override
	public void onMapLoaded() {
		// Fits the camera to both route markers with 150 px padding, but only when no driver was
		// known at creation and both points parsed.
		if(!isOnline){
			if(startLatLng !=null && endLatLng !=null){
				LatLngBounds bounds = new LatLngBounds.Builder().include(startLatLng).include(endLatLng).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
				CameraUpdateFactory.zoomTo(16);
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (System.currentTimeMillis() - lastTime >= TIME_SENSOR) {
			switch (event.sensor.getType()) {
				case Sensor.TYPE_ORIENTATION:
					float x = event.values[0];// 获取方向传感器的方向角度
					x = (x +LocationUtil.getScreenRotationOnPhone(this)) % 360;
					if (x > 180) {
						x -= 360;
					} else if (x < -180) {
						x += 360;
					}
					if (Math.abs(mAngle - 90 + x) < 3) {
					} else {
						mAngle = -x;
						lastTime = System.currentTimeMillis();
					}
				default:
					break;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
