/*
 * Runs the home screen of an intercity ride-booking client. It locates the user on a map and lets
 * them pick a start and an end address, a passenger count, a departure time and a ride kind
 * (shared ride, 4-seat charter or 6-seat charter). After checking with the server that a line
 * exists between the two cities, it fetches the prices and hands the chosen order to the
 * confirmation screen. On start it also asks the server for an unfinished order and offers to jump
 * to the screen that matches its order and pay status. Push events arrive either through EventBus
 * in UIsetting or through OpenNotifycation, and are routed to the waiting, evaluation, payment or
 * login screens. State is shared through fields such as kind, the price strings, the "lon,lat"
 * point strings and the picker indices, and through public statics such as preference, mThis and
 * mDriverList.
 */
package com.valdato.intercitybusclientapp;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.navi.model.NaviLatLng;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valdato.intercitybusclientapp.activity.DetailsChargesActivity;
import com.valdato.intercitybusclientapp.activity.MyTripsActivity;
import com.valdato.intercitybusclientapp.activity.OrderConfirmationActivity;
import com.valdato.intercitybusclientapp.activity.OrderDetailActivity;
import com.valdato.intercitybusclientapp.activity.SettingActivity;
import com.valdato.intercitybusclientapp.adapter.PersonAdapter;
import com.valdato.intercitybusclientapp.bean.AddressBean;
import com.valdato.intercitybusclientapp.bean.Citybean;
import com.valdato.intercitybusclientapp.bean.DriverBean;
import com.valdato.intercitybusclientapp.bean.OrderNoFinishBean;
import com.valdato.intercitybusclientapp.bean.PushObject;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.evaluate.EvaluateActivity;
import com.valdato.intercitybusclientapp.lead.AddresSselectionActivity;
import com.valdato.intercitybusclientapp.lead.WaitCarActivity;
import com.valdato.intercitybusclientapp.money.MyMoneyActivity;
import com.valdato.intercitybusclientapp.personage.PersonageInfoActivity;
import com.valdato.intercitybusclientapp.util.DateUtil;
import com.valdato.intercitybusclientapp.util.ImageUtil;
import com.valdato.intercitybusclientapp.util.NetCheckUtil;
import com.valdato.intercitybusclientapp.util.OpenGps;
import com.valdato.intercitybusclientapp.util.Options;
import com.valdato.intercitybusclientapp.util.ShowRoundProcessDialog;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.CircleImageView;
import com.valdato.intercitybusclientapp.view.PickerView;
import com.valdato.intercitybusclientapp.view.RippleViews;
import com.valdato.intercitybusclientapp.wxapi.PayEntryActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The activity is its own click listener for most views, its own LocationSource, so the map calls
 * activate and deactivate, and its own location listener, so the location client delivers fixes to
 * onLocationChanged.
 */
public class MainActivity extends BaseActivity implements OnClickListener, LocationSource, AMapLocationListener {
    // 起点、终点地址选择跳转标志
    private int REQUEST_START_ADDRESS = 886;
    /**
     * Both request codes are passed to startActivityForResult by the start and end pickers;
     * onActivityResult compares against them to decide which label and which coordinate to update.
     */
    private int REQUEST_END_ADDRESS = 866;

    // 日期，时间选择
    private PickerView hour_pv, minute_pv, day_pv;
    //布局相关
    private RippleViews rlv_xingcheng, rlv_set, bt_withdraw_deposit;

    // 起点，终点控件
    private TextView tv_start, tv_end;
    /**
     * ll_name opens the profile screen, while ll_start and ll_end get their own anonymous
     * listeners in SelectAddress rather than the shared onClick.
     */
    private LinearLayout ll_start, ll_end, ll_name;
    // 人数、拼车、4座包车、六座包车
    private LinearLayout ll_pnum, ll_pinche, ll_4baoche, ll_6baoche;
    /**
     * Each ride kind has a title label and a price label; ChangeCar colours the selected pair
     * yellow and the others grey, and initHttpWay clears the price labels when no line exists.
     */
    private TextView tv_pinche, tv_pinchemoney;
    private TextView tv_4baoche, tv_4baochemoney;
    private TextView tv_6baoche, tv_6baochemoney;
    //工具类
    private DecimalFormat df;
    //用车时间
    private LinearLayout ll_time;
    /**
     * tv_time holds text such as "今天 14:40"; both order paths strip its whitespace and split it
     * into a two-character day label and the clock part.
     */
    private TextView tv_time;
    //人数、汽车图标
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    // 拼车金额
    private String moneyPIN = "0.0";
    // 4座包车金额
    private String money4BAO = "0.0";
    // 6座包车金额
    private String money6BAO = "0.0";
    // 早晚费用
    private String cityFee = "0.0";

    /**
     * Sent as the travelType extra; ReplacetravelType sets "1" for the shared ride and "2" for
     * either charter, and an unknown label leaves the previous value.
     */
    private String travel = "1";

    // 乘车人数
    private TextView tv_personnum;

    /**
     * Holds six labels, "1人" to "6人"; elsewhere the count is read back as the first character of a
     * label, so each entry must start with a single digit.
     */
    private List<String> personNumList;
    private List<String> hour;
    private List<String> minute;
    private List<String> day;
    /**
     * days mirrors the day list as an array so the confirm handler can index it with currentday;
     * InitTime sizes it to 3 or 2 before showpopTime fills it.
     */
    private String[] days;
    private String[] hours, minutes;
    // 拼车
    private int kind = 1;
    //图片加载
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display options for the avatar image loader, taken from Options.getListOptions in initView.
     */
    private DisplayImageOptions options;
    // 地图相关
    private AMap aMap;
    private MapView mapView;
    private AMapLocationClient mlocationClient;
    private OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;
    //弹窗
    private PopupWindow popupPersonNum = null;
    private PopupWindow popupTime = null;
    private PopupWindow popupUnfinishedOrder;
    // 颜色设置
    private int yellow = 0xFFF8931F;
    /**
     * Colour for unselected ride kinds; yellow marks the selected one.
     */
    private int hui = 0xFF939393;
    /**
     * Public static alarm service handle, assigned in initView.
     */
    public static AlarmManager am;
    //规划起始点位置
    private NaviLatLng mStartPoint;
    /**
     * Both points are built from the picker's latitude and longitude, in NaviLatLng order (lat,
     * lon); the requests use the string fields below instead.
     */
    private NaviLatLng mEndPoint;
    //时间选择
    private int currenthour = 0;
    private int currentminute = 0;
    /**
     * currentday, currenthour and currentminute are live indices into days, hours and minutes
     * while the time popup is open; calutecounthour and calutecountminute clamp them to the
     * current list lengths.
     */
    private int currentday = 0;
    //
    private int currenthours = 0;
    /**
     * Last confirmed picker indices; the Cancel button copies them back into the live indices, so
     * a cancelled scroll does not change the next popup's start position.
     */
    private int currentminutes = 0;
    private int currentdays = 0;
    // 状态栏按钮
    private LinearLayout layouttop_img_lef;
    private ImageView top_left;
    //首页侧边布局
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mMenuListView;
    private ImageView iv_qiehuan;

    private CircleImageView iv_head;
    //联系人
    private TextView tv_loginname;
    private TextView tv_sure;
    //preference文件
    public static SharedPreferences preference;
    //规划点位置
    private String pointStart;
    /**
     * Coordinate strings are "lon,lat": pointStart comes from a picked start, pointStartCurrent
     * from a GPS fix, and pointEnd from a picked end. Requests use pointStartCurrent only while
     * tv_start still equals startAddress.
     */
    private String pointEnd;
    private String pointStartCurrent;
    /**
     * Label built from the last successful location fix, in the same "city  detail" form as picked
     * addresses; comparing tv_start with it tells whether the start is still the GPS location.
     */
    private String startAddress;
    private String uuid;
    /**
     * City name from the last location fix, passed to the pickers as currentcity; it stays null
     * until a fix arrives.
     */
    private String city;

    private RequestQueue mQueue;

    private ShowRoundProcessDialog loadingDialog;
    /**
     * Notification ids come from getAndIncrement, so each call to OpenNotifycation posts with id
     * 0, 1, 2 and so on, and a new notification does not replace an earlier one.
     */
    private AtomicInteger atomic;
    /**
     * Public static driver list, rebuilt before WaitCarActivity is started so driver details
     * travel outside the intent extras.
     */
    public static List<DriverBean> mDriverList;

    private String messge;
    /**
     * Snapshot of both address labels and their coordinate strings, taken in onActivityResult when
     * both ends are set; huan reads it to find the coordinates after a swap, so it must be set
     * before a swap.
     */
    private AddressBean addressbean;

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String NOTIFICATION_RECEIVED_ACTION = "com.example.jpushdemo.NOTIFICATION_RECEIVED_ACTION";
    /**
     * Set true in onResume and false in onDestroy and loadDriverInfo; initHttpOrderInfo sets it
     * back to true after it opens the waiting screen.
     */
    public static boolean isForeground = false;
    private NotificationManager manager;
    /**
     * Rebuilt on every unfinished-order response with exactly one bean, which IntentMainUi reads
     * as element 0.
     */
    private List<OrderNoFinishBean> noFinishList;
    private View showView;
    /**
     * Public static handle to the live instance, assigned in initView; OpenNotifycation uses it as
     * the Context for toasts and intents and finishes it on the contentType "5" path.
     */
    public static MainActivity mThis = null;
    public static String Finish = "";
    /**
     * UIsetting ignores contentType "3" and "7" events while this is true; it is set in onPause,
     * onDestroy and loadDriverInfo.
     */
    private boolean isOnPause = false;
    /**
     * Becomes true once the unfinished-order request gets a response, so onStart stops
     * re-querying; OpenNotifycation for contentType "3" resets it so the query runs again.
     */
    private boolean isAbleRefresh = false;
    /**
     * Tracks whether this code opened the drawer, so the key listener closes it only in that case.
     */
    private boolean isOpen = false;
    private long mExitTime = 0;

    private Object mObject = new Object();

    /**
     * The Handler is created while the activity is constructed, so it binds to the main looper;
     * message what 0 carries the avatar URL from the background thread in setHeadClient to
     * SetHeadUi.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    SetHeadUi(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Makes the GPS settings prompt and its toast run at most once per activity instance, however
     * many failed fixes arrive with error code 12.
     */
    boolean isOpenGps = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The MapView must receive onCreate with the saved state before any map use; its onResume,
        // onPause, onSaveInstanceState and onDestroy are forwarded in the lifecycle methods below.
        mapView = (MapView) findViewById(R.id.main_map);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);// 此方法必须重写
        }

        // initView must run first because initListener registers listeners on views that initView
        // looks up; in the other order every setOnClickListener call would hit a null field.
        initView();
        initListener();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only forwards to super; setIntent is not called, so getIntent keeps returning the intent
        // that first created the activity.
        super.onNewIntent(intent);


    }

    private void initListener() {
        // All of these views are routed to onClick, which switches on the view id.
        layouttop_img_lef.setOnClickListener(this);
        ll_name.setOnClickListener(this);
        rlv_xingcheng.setOnClickListener(this);
        rlv_set.setOnClickListener(this);
        ll_pnum.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        bt_withdraw_deposit.setOnClickListener(this);
        ll_pinche.setOnClickListener(this);
        ll_4baoche.setOnClickListener(this);
        ll_6baoche.setOnClickListener(this);
        iv_qiehuan.setOnClickListener(this);
    }


    // 设置头像
    private void SetHead() {
        // Avatar priority: a server path in "userImg" wins and is resolved on a background thread;
        // otherwise the locally chosen file in "headpath" is shown; otherwise the default
        // drawable.
        tv_loginname.setText(preference.getString("userName", ""));
        if (StringUtil.isEmpty(preference.getString("userImg", ""))) {
            if (StringUtil.isEmpty(preference.getString("headpath", ""))) {// 客户端上传的头像
                iv_head.setImageResource(R.drawable.nav_icon_admin_def);
            } else {
                try {
                    String uri = Uri.decode(preference.getString("headpath", ""));
                    imageLoader.displayImage("file://" + uri, iv_head, options);
                } catch (Exception e) {
                }
            }
        } else {// 服务器上的头像，在子线程中检查地址
            // The URL reachability checks in setHeadClient do network I/O, so they run off the
            // main thread and report back through mHandler.
            new Thread() {
                @Override
                public void run() {
                    setHeadClient();
                }

                ;
            }.start();

        }
    }

    private void setHeadClient() {
        // Tries the primary avatar host first and the backup host second; an empty result makes
        // SetHeadUi show the default image.
        String url = "";
        // The first-character test decides whether a separator is needed, so both "/a.png" and
        // "a.png" produce host plus "/a.png".
        if (preference.getString("userImg", "").substring(0, 1).equals("/")) {
            if (ImageUtil.checkURL("http://avatar.example:8080" + preference.getString("userImg", ""))) {
                url = "http://avatar.example:8080" + preference.getString("userImg", "");
            } else if (ImageUtil.checkURL("http://avatar-backup.example" + preference.getString("userImg", ""))) {
                url = "http://avatar-backup.example" + preference.getString("userImg", "");
            } else {
                // the default head image is set by SetHeadUi on the UI thread
                url = "";
            }
        } else {
            if (ImageUtil.checkURL("http://avatar.example:8080/" + preference.getString("userImg", ""))) {
                url = "http://avatar.example:8080/" + preference.getString("userImg", "");
            } else if (ImageUtil.checkURL("http://avatar-backup.example/" + preference.getString("userImg", ""))) {
                url = "http://avatar-backup.example/" + preference.getString("userImg", "");
            }
        }
        // The URL is posted as a what 0 Message because views may only be touched on the main
        // thread; mHandler forwards it to SetHeadUi.
        android.os.Message message = new android.os.Message();
        message.what = 0;
        message.obj = url;
        mHandler.sendMessage(message);
    }

    @Override
    protected void onStart() {
        // Runs on every start, so an avatar or name changed on the profile screen shows up when
        // the user returns.
        super.onStart();
        SetHead();
        // The unfinished-order query repeats on each start until one response has been received.
        if (!isAbleRefresh) {
            initHttpHaveNoFinishOrder();
        }
    }

    private void initView() {
        // Setup order matters: the preference file (loaded below) must exist before initViewCar
        // writes "position" to it and before onStart's SetHead reads from it.
        TextView tv = (TextView) findViewById(R.id.layouttop_text_title);
        tv.setText("城际约租车");
        loadingDialog = new ShowRoundProcessDialog(this);
        // Registration is paired with unregister in onDestroy; UIsetting only receives PushObject
        // events between the two.
        EventBus.getDefault().register(this);
        options = Options.getListOptions();

        // Exposes this instance through a static reference, which OpenNotifycation relies on.
        mThis = this;

        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        atomic = new AtomicInteger(0);
        // The pattern "###0.00" always prints two decimals and at least one integer digit, so
        // 250.5 becomes "250.50" and 0 becomes "0.00".
        df = new DecimalFormat("###0.00");
        // 状态栏按钮，侧边栏
        layouttop_img_lef = (LinearLayout) findViewById(R.id.layouttop_img_lef);
        top_left = (ImageView) findViewById(R.id.top_left);
        top_left.setImageResource(R.drawable.top_left);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mMenuListView = (RelativeLayout) findViewById(R.id.left_drawer);
        // Stores the alarm service in the public static am.
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        showView = mMenuListView;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Makes sure the drawer starts closed; it is opened only by the top-left button.
        mDrawerLayout.closeDrawer(showView);

        // Any key event seen by the drawer layout closes it if it was opened here; returning false
        // lets the event continue to the normal key handling.
        mDrawerLayout.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (isOpen) {
                    mDrawerLayout.closeDrawer(showView);
                    isOpen = false;
                }
                return false;
            }
        });

        ll_name = (LinearLayout) findViewById(R.id.ll_name);

        // 行程，设置，头像
        rlv_xingcheng = (RippleViews) findViewById(R.id.rlv_xingcheng);
        rlv_set = (RippleViews) findViewById(R.id.rlv_set);
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        bt_withdraw_deposit = (RippleViews) findViewById(R.id.bt_withdraw_deposit);

        // Private "config" preferences are held in a public static, so token, uuid, avatar, picker
        // and flag values are shared through it.
        preference = getSharedPreferences("config", Context.MODE_PRIVATE);
        uuid = preference.getString("uuid", "");

        tv_loginname = (TextView) findViewById(R.id.tv_loginname);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        iv_qiehuan = (ImageView) findViewById(R.id.iv_qiehuan);
        // 地图初始化,汽车初始化，输入框初始化
        init();
        initViewCar();
        initViewShare();
    }

    private void initHttpHaveNoFinishOrder() {
        // Without a network the method toasts and returns before showing the dialog, so no dialog
        // is left open.
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            Toast.makeText(MainActivity.this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // 请求加载
            loadingDialog.show();
        }
        //使用Volley
        String url = "https://service.example/mobile/orders/queryOrdersRespByUserId";
        // The server answers with one JSON object for the user's latest order; every key is read
        // with getString, so a missing key throws, the catch skips the popup and the dialog is
        // still cancelled.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("wocao", "response -> " + response);
                try {
                    // Set before parsing, so even an unparsable response stops further queries
                    // from onStart.
                    isAbleRefresh = true;
                    JSONObject jsonObject = new JSONObject(response);
                    String orderType = "";
                    // Each field is normalised the same way: an empty value becomes "" (or "0" for
                    // the total), otherwise the raw string is kept.
                    if (StringUtil.isEmpty(jsonObject.getString("orderStatus"))) {
                        orderType = "";// 订单类型
                    } else {
                        orderType = jsonObject.getString("orderStatus");// 订单类型
                    }
                    String payType = "";
                    if (StringUtil.isEmpty(jsonObject.getString("payStatus"))) {
                        payType = "";// 支付方式
                    } else {
                        payType = jsonObject.getString("payStatus");// 支付方式
                    }
                    noFinishList = new ArrayList<OrderNoFinishBean>();
                    OrderNoFinishBean bean = new OrderNoFinishBean();
                    if (StringUtil.isEmpty(jsonObject.getString("ordersId"))) {
                        bean.orderId = "";// 订单id
                    } else {
                        bean.orderId = jsonObject.getString("ordersId");// 订单id
                    }
                    if (StringUtil.isEmpty(jsonObject.getString("orderTotal"))) {
                        bean.actualPay = "0";// 实付款
                    } else {
                        bean.actualPay = jsonObject.getString("orderTotal");// 实付款
                    }
                    if (StringUtil.isEmpty(jsonObject.getString("carType"))) {
                        bean.carBrand = "";// 汽车品牌
                    } else {
                        bean.carBrand = jsonObject.getString("carType");// 汽车品牌
                    }
                    if (StringUtil.isEmpty(jsonObject.getString("carNum"))) {
                        bean.carNum = "";// 车牌号
                    } else {
                        bean.carNum = jsonObject.getString("carNum");// 车牌号
                    }
                    if (StringUtil.isEmpty(jsonObject.getString("empPic"))) {
                        bean.driverImg = "";// 司机头像
                    } else {
                        bean.driverImg = jsonObject.getString("empPic");// 司机头像
                    }
                    if (StringUtil.isEmpty(jsonObject.getString("empName"))) {
                        bean.driverName = "";// 司机名称
                    } else {
                        bean.driverName = jsonObject.getString("empName");// 司机名称
                    }
                    if (StringUtil.isEmpty(jsonObject.getString("drivePhone"))) {
                        bean.driverPhone = "";// 司机电话
                    } else {
                        bean.driverPhone = jsonObject.getString("drivePhone");// 司机电话
                    }
                    String begincity = "";
                    if (StringUtil.isEmpty(jsonObject.getString("beginCityName"))) {
                        begincity = "";
                    } else {
                        begincity = jsonObject.getString("beginCityName");
                    }
                    String beginArea = "";
                    if (StringUtil.isEmpty(jsonObject.getString("beginArea"))) {
                        beginArea = "";
                    } else {
                        beginArea = jsonObject.getString("beginArea");
                    }
                    // Start and end are city name plus area with no separator, for example city
                    // "A市" and area "B区" give "A市B区".
                    bean.start = begincity + beginArea;// 出发地

                    String endcity = "";
                    if (StringUtil.isEmpty(jsonObject.getString("endCityName"))) {
                        endcity = "";
                    } else {
                        endcity = jsonObject.getString("endCityName");
                    }
                    String endArea = "";
                    if (StringUtil.isEmpty(jsonObject.getString("endArea"))) {
                        endArea = "";
                    } else {
                        endArea = jsonObject.getString("endArea");
                    }
                    bean.end = endcity + endArea;// 目的地

                    if (StringUtil.isEmpty(jsonObject.getString("beginAreaSite"))) {
                        bean.startsite = "";
                    } else {
                        bean.startsite = jsonObject.getString("beginAreaSite");
                    }
                    if (StringUtil.isEmpty(jsonObject.getString("endAreaSite"))) {
                        bean.endsite = "";
                    } else {
                        bean.endsite = jsonObject.getString("endAreaSite");
                    }
                    if (StringUtil.isEmpty(jsonObject.getString("fromTime"))) {
                        bean.fromTime = "";// 出发时间
                    } else {
                        bean.fromTime = jsonObject.getString("fromTime");
                    }
                    if (StringUtil.isEmpty(jsonObject.getString("peopleNum"))) {
                        bean.personNum = "";// 乘车人数
                    } else {
                        bean.personNum = jsonObject.getString("peopleNum");
                    }
                    // noFinishList always holds exactly this one bean; IntentMainUi reads it as
                    // element 0.
                    noFinishList.add(bean);
                    showPopIntent(orderType, payType);
                } catch (Exception e) {
                }
                // Runs after a successful parse and after a swallowed parse error alike, so the
                // dialog closes either way.
                loadingDialog.cancel();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the user sees a generic server-error toast and the
                // dialog is closed; isAbleRefresh stays false, so the next onStart tries again.
                Log.e("wocao", error.getMessage(), error);
                ToastUtil.showToast(MainActivity.this, "服务器异常");
                loadingDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form parameters for the POST: the saved token and the user id stored as "uuid".
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", preference.getString("token", ""));
                map.put("userId", preference.getString("uuid", ""));
                return map;
            }
        };
        // The request is added to the application-wide Volley manager together with this activity.
        MainApplication.getInstance().getVolleyManager().add(stringRequest, MainActivity.this);
    }

    private void showPopIntent(final String orderType, final String payType) {
        // A popup is built only when none exists; closePop sets the field back to null, so a later
        // response can show it again. orderType and payType are captured for the confirm button.
        if (popupUnfinishedOrder == null) {
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.passengerpush, null);
            LinearLayout ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
            // An alpha of 100 out of 255 makes the full-screen backdrop semi-transparent.
            ll_all.getBackground().setAlpha(100);
            TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    closePop();
                }
            });
            tv_sure.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    IntentMainUi(orderType, payType);
                    closePop();
                }
            });
            // Full-screen, non-focusable popup, so key presses still reach the activity; the
            // background drawable is set so the window draws a background.
            popupUnfinishedOrder = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            popupUnfinishedOrder.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupUnfinishedOrder.setFocusable(false);
            popupUnfinishedOrder.setBackgroundDrawable(new BitmapDrawable());
            popupUnfinishedOrder.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void IntentMainUi(String orderType, String payType) {
        // Routing by pay status and order status. With payType "1": "1"/"8" open the waiting
        // screen with trip details; "2"/"3" open it with driver details; "4"/"5" open evaluation;
        // "6" opens order detail. With payType "2": "1"/"8" and "2"/"3" behave the same, any
        // status except "7" opens payment. payType "3", "4" and others do nothing.
        if (payType.equals("1")) {
            if (orderType.equals("1") || orderType.equals("8")) {
                // 跳转到等待用车
                Intent intent = new Intent(MainActivity.this, WaitCarActivity.class);
                intent.putExtra("orderId", noFinishList.get(0).orderId);
                intent.putExtra("orderStatus", orderType);
                intent.putExtra("driverPhone", noFinishList.get(0).driverPhone);
                intent.putExtra("payStatus", payType);
                intent.putExtra("allmoney", noFinishList.get(0).actualPay);
                intent.putExtra("start", noFinishList.get(0).start);
                intent.putExtra("end", noFinishList.get(0).end);
                intent.putExtra("time", noFinishList.get(0).fromTime);
                intent.putExtra("personNum", noFinishList.get(0).personNum);
                intent.putExtra("startsite", noFinishList.get(0).startsite);
                intent.putExtra("endsite", noFinishList.get(0).endsite);
                startActivity(intent);
            } else if (orderType.equals("2") || orderType.equals("3")) {
                // 跳转到等待用车
                Intent intent = new Intent(MainActivity.this, WaitCarActivity.class);
                // For assigned or in-progress orders the driver and trip details go through the
                // static mDriverList instead of extras; it is rebuilt so only this order's bean is
                // present.
                mDriverList = new ArrayList<DriverBean>();
                DriverBean bean = new DriverBean();
                bean.carBrand = noFinishList.get(0).carBrand;
                bean.carNum = noFinishList.get(0).carNum;
                bean.driverImg = noFinishList.get(0).driverImg;
                bean.driverPhone = noFinishList.get(0).driverPhone;
                bean.start = noFinishList.get(0).start;
                bean.end = noFinishList.get(0).end;
                bean.fromTime = noFinishList.get(0).fromTime;
                bean.startsite = noFinishList.get(0).startsite;
                bean.endsite = noFinishList.get(0).endsite;
                bean.personNum = noFinishList.get(0).personNum;
                bean.driverName = noFinishList.get(0).driverName;
                mDriverList.add(bean);
                intent.putExtra("orderId", noFinishList.get(0).orderId);
                intent.putExtra("orderStatus", orderType);
                intent.putExtra("driverPhone", noFinishList.get(0).driverPhone);
                intent.putExtra("payStatus", payType);
                intent.putExtra("allmoney", noFinishList.get(0).actualPay);
                // Status "3" additionally sets the "行程中" title extra; status "2" opens the same
                // screen without it.
                if (orderType.equals("3")) {
                    intent.putExtra("title", "行程中");
                }
                startActivity(intent);
            } else if (orderType.equals("4") || orderType.equals("5")) {
                // 跳转到评价
                Intent intent = new Intent(MainActivity.this, EvaluateActivity.class);
                intent.putExtra("orderId", noFinishList.get(0).orderId);
                intent.putExtra("driverPhone", noFinishList.get(0).driverPhone);
                intent.putExtra("driverName", noFinishList.get(0).driverName);
                intent.putExtra("driverCarNum", noFinishList.get(0).carNum);
                startActivity(intent);
            } else if (orderType.equals("6")) {
                // 跳转到订单详情
                Intent intent = new Intent(MainActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderId", noFinishList.get(0).orderId);
                startActivity(intent);
            } else if (orderType.equals("7")) {

            }
        } else if (payType.equals("2")) {
            // Status "7" under payType "2" deliberately opens nothing.
            if (orderType.equals("7")) {

            } else {
                if (orderType.equals("1") || orderType.equals("8")) {
                    // 跳转到等待用车
                    Intent intent = new Intent(MainActivity.this, WaitCarActivity.class);
                    intent.putExtra("orderId", noFinishList.get(0).orderId);
                    intent.putExtra("orderStatus", orderType);
                    intent.putExtra("driverPhone", noFinishList.get(0).driverPhone);
                    intent.putExtra("payStatus", payType);
                    intent.putExtra("allmoney", noFinishList.get(0).actualPay);
                    intent.putExtra("start", noFinishList.get(0).start);
                    intent.putExtra("end", noFinishList.get(0).end);
                    intent.putExtra("time", noFinishList.get(0).fromTime);
                    intent.putExtra("personNum", noFinishList.get(0).personNum);
                    intent.putExtra("startsite", noFinishList.get(0).startsite);
                    intent.putExtra("endsite", noFinishList.get(0).endsite);
                    startActivity(intent);
                } else if (orderType.equals("2") || orderType.equals("3")) {
                    // 跳转到等待用车
                    Intent intent = new Intent(MainActivity.this, WaitCarActivity.class);
                    mDriverList = new ArrayList<DriverBean>();
                    DriverBean bean = new DriverBean();
                    bean.carBrand = noFinishList.get(0).carBrand;
                    bean.carNum = noFinishList.get(0).carNum;
                    bean.driverImg = noFinishList.get(0).driverImg;
                    bean.driverPhone = noFinishList.get(0).driverPhone;
                    bean.start = noFinishList.get(0).start;
                    bean.end = noFinishList.get(0).end;
                    bean.fromTime = noFinishList.get(0).fromTime;
                    bean.startsite = noFinishList.get(0).startsite;
                    bean.endsite = noFinishList.get(0).endsite;
                    bean.personNum = noFinishList.get(0).personNum;
                    bean.driverName = noFinishList.get(0).driverName;
                    mDriverList.add(bean);
                    intent.putExtra("orderId", noFinishList.get(0).orderId);
                    intent.putExtra("orderStatus", orderType);
                    intent.putExtra("driverPhone", noFinishList.get(0).driverPhone);
                    intent.putExtra("payStatus", payType);
                    intent.putExtra("allmoney", noFinishList.get(0).actualPay);
                    if (orderType.equals("3")) {
                        intent.putExtra("title", "行程中");
                    }
                    startActivity(intent);
                } else {
                    // 跳转到支付页面
                    Intent intent = new Intent(MainActivity.this, PayEntryActivity.class);
                    // Any other status under payType "2" reaches the payment screen with the full
                    // trip details and the total as "allmoney".
                    intent.putExtra("orderId", noFinishList.get(0).orderId);
                    intent.putExtra("orderStatus", orderType);
                    intent.putExtra("driverPhone", noFinishList.get(0).driverPhone);
                    intent.putExtra("payStatus", payType);
                    intent.putExtra("allmoney", noFinishList.get(0).actualPay);
                    intent.putExtra("start", noFinishList.get(0).start);
                    intent.putExtra("end", noFinishList.get(0).end);
                    intent.putExtra("time", noFinishList.get(0).fromTime);
                    intent.putExtra("personNum", noFinishList.get(0).personNum);
                    intent.putExtra("startsite", noFinishList.get(0).startsite);
                    intent.putExtra("endsite", noFinishList.get(0).endsite);
                    startActivity(intent);
                }
            }
        } else if (payType.equals("3")) {

        } else if (payType.equals("4")) {

        }
    }

    private void initViewShare() {
        // Containers for the three ride kinds; their clicks go through onClick, where a second tap
        // on the selected kind opens the fee details.
        ll_pinche = (LinearLayout) findViewById(R.id.ll_pinche);
        ll_4baoche = (LinearLayout) findViewById(R.id.ll_4baoche);
        ll_6baoche = (LinearLayout) findViewById(R.id.ll_6baoche);
        initViewChe();
    }

    private void initViewChe() {
        // iv1 to iv3 are the car icons of the three kinds; ChangeCar keeps exactly one of them
        // visible.
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        tv_pinche = (TextView) findViewById(R.id.tv_pinche);
        tv_pinchemoney = (TextView) findViewById(R.id.tv_pinchemoney);

        tv_4baoche = (TextView) findViewById(R.id.tv_4baoche);
        tv_4baochemoney = (TextView) findViewById(R.id.tv_4baochemoney);

        tv_6baoche = (TextView) findViewById(R.id.tv_6baoche);
        tv_6baochemoney = (TextView) findViewById(R.id.tv_6baochemoney);
    }

    private void initViewCar() {
        ll_pnum = (LinearLayout) findViewById(R.id.ll_pnum);
        // The six labels feed the person picker; showPop maps row indexes 0 to 5 to these labels.
        personNumList = new ArrayList<String>();
        personNumList.add("1人");
        personNumList.add("2人");
        personNumList.add("3人");
        personNumList.add("4人");
        personNumList.add("5人");
        personNumList.add("6人");

        tv_personnum = (TextView) findViewById(R.id.tv_personnum);
        tv_personnum.setText("1人");

        // Clearing "position" makes the person picker start highlighted on row 0 for a fresh
        // screen; onDestroy clears it again.
        Editor editor = preference.edit();
        editor.putString("position", "");
        editor.commit();

        // SelectAddress runs before InitTime, and both need the preference file loaded in
        // initView.
        SelectAddress();
        InitTime();
    }

    private void InitTime() {
        //日期选择的初始化
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // The default departure is now plus 30 minutes, rounded up to the next 10-minute mark.
        // Example: now 14:07 gives 14:37, so decade 3 and digit 7; the digit is non-zero, so
        // decade becomes 4 and the label is "今天 14:40".
        Date date = new Date(System.currentTimeMillis() + 30 * 60 * 1000);//这里可以设置时间
        SimpleDateFormat sdfh = new SimpleDateFormat("HH");
        SimpleDateFormat sdfm = new SimpleDateFormat("mm");
        int decade = Integer.parseInt(sdfm.format(date)) / 10;
        int Digits = Integer.parseInt(sdfm.format(date)) % 10;
        String currenth = sdfh.format(date);
        String dayLabel = "今天";
        currentday = 0;
        days = new String[3];
        // Only a non-zero units digit rounds up; 14:50 gives 15:20 with digit 0, so it stays "今天
        // 15:20".
        if (Digits >= 1) {
            // Rounding past :50 moves to the next hour: 13:25 gives 13:55, decade becomes 6 and is
            // reset to 0, and the hour goes from 13 to 14, giving "今天 14:00"; hour 24 wraps to
            // "00" tomorrow with only two day labels.
            if ((++decade) == 6) {
                decade = 0;
                currenth = (Integer.parseInt(currenth) + 1) + "";
                if (currenth.equals("24")) {
                    currenth = "00";
                    dayLabel = "明天";
                    days = new String[2];
                }
            } else {
                if (currenth.equals("00")) {
                    if (decade <= 3) {
                        dayLabel = "明天";
                        days = new String[2];
                    }
                }
            }
        } else {
            // When the shifted time already falls in hour 00 (which follows from now plus 30
            // minutes), the label switches to tomorrow and days shrinks to two entries. Example:
            // 23:45 gives 00:15, decade 1, so the label is "明天 00:10".
            if (currenth.equals("00")) {
                if (decade < 3) {
                    dayLabel = "明天";
                    days = new String[2];
                }
            }
        }

        // Minutes are printed as the tens digit followed by "0", so decade 4 gives ":40".
        tv_time.setText(dayLabel + " " + currenth + ":" + decade + "0");
        // Picker indices restart at the first entry, which is the rounded default time just shown.
        currenthour = 0;
        currentminute = 0;
    }

    private void SelectAddress() {
        tv_start = (TextView) findViewById(R.id.tv_start);
        // The hint is shown until onLocationChanged sets real text; a TextView showing only its
        // hint has empty getText, so the empty checks treat it as unset.
        tv_start.setHint("定位中...");
        tv_end = (TextView) findViewById(R.id.tv_end);
        ll_start = (LinearLayout) findViewById(R.id.ll_start);
        ll_start.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 选择起点
                Intent intent = new Intent(MainActivity.this, AddresSselectionActivity.class);
                // The picker is told which city to offer: if the end is in one supported city it
                // is given the other one, otherwise an empty city. The end picker below mirrors
                // this using tv_start.
                if (!StringUtil.isEmpty(tv_end.getText().toString())
                        && tv_end.getText().toString().contains("长沙市")) {
                    intent.putExtra("city", "常德市");
                } else if (!StringUtil.isEmpty(tv_end.getText().toString())
                        && tv_end.getText().toString().contains("常德市")) {
                    intent.putExtra("city", "长沙市");
                } else {
                    intent.putExtra("city", "");
                }
                // Passes the located city, which is null until the first successful fix.
                intent.putExtra("currentcity", city);
                intent.putExtra("type", "start");
                startActivityForResult(intent, REQUEST_START_ADDRESS);

                // Stops the location client and clears mListener, so onLocationChanged can no
                // longer overwrite tv_start with the GPS address while or after the user picks.
                deactivate();
            }
        });

        ll_end = (LinearLayout) findViewById(R.id.ll_end);
        // The end picker stays disabled until a location callback arrives or a start address is
        // picked.
        ll_end.setEnabled(false);
        ll_end.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 选择终点
                Intent intent = new Intent(MainActivity.this, AddresSselectionActivity.class);
                if (!StringUtil.isEmpty(tv_start.getText().toString())
                        && tv_start.getText().toString().contains("长沙市")) {
                    intent.putExtra("city", "常德市");
                } else if (!StringUtil.isEmpty(tv_start.getText().toString())
                        && tv_start.getText().toString().contains("常德市")) {
                    intent.putExtra("city", "长沙市");
                } else {
                    intent.putExtra("city", "");
                }

                intent.putExtra("currentcity", city);

                intent.putExtra("type", "end");
                startActivityForResult(intent, REQUEST_END_ADDRESS);

                deactivate();
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Handles every view registered in initListener; branches break early after a toast when
        // their preconditions fail.
        switch (v.getId()) {
            case R.id.iv_qiehuan:
                // Swapping needs both ends; the start may not be empty or still the locating
                // placeholder text.
                if (StringUtil.isEmpty(tv_start.getText().toString()) || tv_start.getText().toString().equals("定位中...")) {
                    ToastUtil.showToast(MainActivity.this, "请输入起始地");
                    break;
                }
                if (StringUtil.isEmpty(tv_end.getText().toString())) {
                    ToastUtil.showToast(MainActivity.this, "请输入目的地");
                    break;
                }
                // Location is stopped first so a fix cannot overwrite the swapped start; the line
                // check then runs again for the new direction.
                deactivate();
                huan();
                initHttpWay("");
                break;
            case R.id.ll_time:
                showpopTime();
                break;
            case R.id.ll_pnum:
                // 选择人数
                if (!DetermineTheAddress()) {
                    ToastUtil.showToast(MainActivity.this, "请输入起始地和目的地");
                    break;
                }
                showPop();
                break;
            case R.id.ll_pinche:
                //拼车
                if (!DetermineTheAddress()) {
                    ToastUtil.showToast(MainActivity.this, "请输入起始地与目的地");
                    break;
                }
                // Tapping the kind that is already selected opens the fee breakdown for it;
                // tapping another kind only selects it.
                if (kind == 1) {
                    DetailsView(kind);
                }
                kind = 1;
                ChangeCar();
                break;

            case R.id.ll_4baoche:
                if (!DetermineTheAddress()) {
                    ToastUtil.showToast(MainActivity.this, "请输入起始地与目的地");
                    break;
                }
                if (kind == 2) {
                    DetailsView(kind);
                }
                // The passenger count is the first character of the label, so "5人" or "6人" refuses
                // the 4-seat charter; the fee-detail branch above runs before this check.
                if (Integer.parseInt(tv_personnum.getText().toString().substring(0, 1)) > 4) {
                    ToastUtil.showToast(MainActivity.this, "人数较多，不能选择4座包车服务");
                    break;
                }
                kind = 2;
                ChangeCar();
                break;
            case R.id.ll_6baoche:
                if (!DetermineTheAddress()) {
                    ToastUtil.showToast(MainActivity.this, "请输入起始地与目的地");
                    break;
                }
                if (kind == 3) {
                    DetailsView(kind);
                }
                kind = 3;
                ChangeCar();
                break;
            case R.id.bt_withdraw_deposit:
                // 确认下单，延迟校验
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checks run in order: start set, end set, all three price labels
                        // non-empty (they are cleared when no line exists), different cities by
                        // comparing the first three characters such as "长沙市" with "常德市", and a
                        // departure later than now; the 500 ms delay lets text updates settle
                        // first.
                        if (StringUtil.isEmpty(tv_start.getText().toString()) || tv_start.getText().toString().equals("定位中...")) {
                            ToastUtil.showToast(MainActivity.this, "请输入起始地");
                        } else if (StringUtil.isEmpty(tv_end.getText().toString())) {
                            ToastUtil.showToast(MainActivity.this, "请输入目的地");
                        } else if (StringUtil.isEmpty(tv_pinchemoney.getText().toString())
                                || StringUtil.isEmpty(tv_4baochemoney.getText().toString())
                                || StringUtil.isEmpty(tv_6baochemoney.getText().toString())) {
                            ToastUtil.showToast(MainActivity.this, "获取金额失败");
                        } else if (tv_start.getText().toString().substring(0, 3).equals(tv_end.getText().toString().substring(0, 3))) {
                            ToastUtil.showToast(MainActivity.this, "暂不支持同城服务");
                        } else {
                            // 出发时间
                            String fromTime = DateUtil.StrParseStr(replaceBlank(tv_time.getText().toString()).substring(2), replaceBlank(tv_time.getText().toString()).substring(0, 2));//格式化时间
                            //时间的判断
                            Calendar c = Calendar.getInstance();
                            // For "今天 14:40" the whitespace-stripped text "今天14:40" is split into
                            // "14:40" and "今天" and passed to DateUtil; the result is parsed as
                            // yyyy-MM-dd HH:mm:ss, and a parse failure is swallowed without any
                            // toast.
                            try {

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date dateUp = sdf.parse(fromTime);
                                c.setTime(dateUp);
                                // A departure equal to or earlier than the current clock is
                                // rejected; otherwise the confirmation screen opens.
                                if (c.getTimeInMillis() <= System.currentTimeMillis()) {
                                    ToastUtil.showToast(MainActivity.this, "下单时间必须大于当前时间");
                                } else {
                                    IntentUi();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }, 500);

                break;
            case R.id.ll_name:
                Intent intent = new Intent(MainActivity.this, PersonageInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.rlv_xingcheng:
                Intent intent1 = new Intent(MainActivity.this, MyTripsActivity.class);
                startActivity(intent1);
                break;
            case R.id.rlv_set:
                Intent intent2 = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent2);
                break;
            case R.id.layouttop_img_lef://状态栏左部分
                // Opens the drawer and records that it was opened, for the key listener in
                // initView.
                mDrawerLayout.openDrawer(showView);
                isOpen = true;
                break;
            default:
                break;
        }
    }

    public void onMoney(View view) {
        // Takes a View parameter so it can serve as an onClick handler declared in a layout; it
        // simply opens MyMoneyActivity.
        startActivity(new Intent(MainActivity.this, MyMoneyActivity.class));
    }

    private void huan() {
        // Swaps the two labels, then recovers each coordinate string from the addressbean snapshot
        // by matching label text. Example: start "A  x" (GPS) and end "B  y" are swapped; the new
        // start "B  y" differs from startAddress, so pointStart becomes endareasite, and pointEnd
        // becomes startareasite.
        String start = tv_start.getText().toString();
        String end = tv_end.getText().toString();
        String midle = start;
        start = end;
        end = midle;
        tv_start.setText(start);
        tv_end.setText(end);

        // 交换起点和终点的坐标
        if (!StringUtil.isEmpty(startAddress) && startAddress.equals(tv_start.getText().toString())) {
            // If the new start is still the located address, its coordinate goes to
            // pointStartCurrent; otherwise to pointStart, matching how the requests choose the
            // begin site.
            if (addressbean.startaddress.trim().equals(tv_start.getText().toString().trim())) {
                pointStartCurrent = addressbean.startareasite;
            } else {
                pointStartCurrent = addressbean.endareasite;
            }
        } else {
            if (addressbean.startaddress.trim().equals(tv_start.getText().toString().trim())) {
                pointStart = addressbean.startareasite;
            } else {
                pointStart = addressbean.endareasite;
            }
        }
        // The end coordinate is the snapshot's end site only when the label did not change; after
        // a real swap it is the old start site.
        if (addressbean.endaddress.trim().equals(tv_end.getText().toString().trim())) {
            pointEnd = addressbean.endareasite;
        } else {
            pointEnd = addressbean.startareasite;
        }
    }

    private void initHttpWay(String str) {
        // Asks the server whether a line exists between the two cities; on true it refreshes the
        // default time and requests prices, on false it clears and hides the price labels and
        // shows resultDesc.
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            Toast.makeText(MainActivity.this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // 请求加载
            loadingDialog.show();
        }
        //使用Volley
        String url = "https://service.example/mobile/line/queryWhetherLine";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("wocao", "response -> " + response);
                // An empty body toasts here and then fails in the JSON parse below, which is
                // swallowed.
                if (StringUtil.isEmpty(response)) {
                    ToastUtil.showToast(MainActivity.this, "服务器异常");
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean result = jsonObject.getBoolean("result");
                    String resultDesc = jsonObject.getString("resultDesc");
                    if (result) {
                        // InitTime resets the default departure and picker indices before prices
                        // load, so the time shown is fresh for the new route.
                        InitTime();
                        initGetMoney();
                    } else {
                        // Empty price labels make the order button's check fail with the
                        // price-fetch toast.
                        tv_pinchemoney.setText("");
                        tv_4baochemoney.setText("");
                        tv_6baochemoney.setText("");
                        tv_pinchemoney.setVisibility(View.GONE);
                        tv_4baochemoney.setVisibility(View.GONE);
                        tv_6baochemoney.setVisibility(View.GONE);
                        ToastUtil.showToast(MainActivity.this, resultDesc);
                    }
                } catch (Exception e) {
                }
                // By the time this runs initGetMoney has already queued its request and seen the
                // dialog showing, so the dialog closes here while the price request may still be
                // pending.
                loadingDialog.cancel();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("wocao", error.getMessage(), error);
                ToastUtil.showToast(MainActivity.this, "服务器异常");
                loadingDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The city id comes from the first two characters of the label, for example "长沙市
                // X" gives "长沙" and then "177" via ForCityToId; an unknown city sends "".
                map.put("beginCity", ForCityToId(replaceBlank(tv_start.getText().toString().substring(0, 2))));
                map.put("endCity", ForCityToId(replaceBlank(tv_end.getText().toString().substring(0, 2))));
                map.put("token", preference.getString("token", ""));
                map.put("endAreaSite", pointEnd);
                // The begin site follows the same rule as huan and IntentUi: GPS coordinates while
                // the start is still the located address, otherwise the picked ones.
                if (!StringUtil.isEmpty(startAddress) && startAddress.equals(tv_start.getText().toString())) {
                    map.put("beginAreaSite", pointStartCurrent);
                } else {
                    map.put("beginAreaSite", pointStart);
                }
                return map;
            }
        };
        MainApplication.getInstance().getVolleyManager().add(stringRequest, MainActivity.this);
    }

    private void IntentUi() {
        // Collects every order field from the current screen state; prices come from the last
        // initGetMoney response, and the start and end labels must be in "city  detail" form.
        Intent intent = new Intent(MainActivity.this, OrderConfirmationActivity.class);

        // After whitespace removal "长沙市  X区" becomes "长沙市X区", so substring(0, 2) gives "长沙" and
        // substring(3) gives "X区"; this depends on a three-character city name.
        intent.putExtra("beginCity", replaceBlank(tv_start.getText().toString()).substring(0, 2));
        intent.putExtra("beginArea", replaceBlank(tv_start.getText().toString()).substring(3));
        if (!StringUtil.isEmpty(startAddress) && startAddress.equals(tv_start.getText().toString())) {
            intent.putExtra("beginAreaSite", pointStartCurrent);
        } else {
            intent.putExtra("beginAreaSite", pointStart);
        }
        intent.putExtra("start", replaceBlank(tv_start.getText().toString()));
        intent.putExtra("end", replaceBlank(tv_end.getText().toString()));
        intent.putExtra("endCity", replaceBlank(tv_end.getText().toString()).substring(0, 2));
        intent.putExtra("endArea", replaceBlank(tv_end.getText().toString()).substring(3));
        intent.putExtra("endAreaSite", pointEnd);
        // Same day-label and clock conversion as the order button, so the time checked there is
        // the one sent.
        intent.putExtra("fromTime", (DateUtil.StrParseStr(replaceBlank(tv_time.getText().toString()).substring(2), replaceBlank(tv_time.getText().toString()).substring(0, 2))));
        intent.putExtra("fromTimeUI", tv_time.getText().toString());
        // The count is sent without its unit, so "3人" is sent as "3".
        intent.putExtra("peopleNum", tv_personnum.getText().toString().replace("人", ""));
        intent.putExtra("travelType", travel);
        String unitPrice = "";
        // The shared ride is priced per person and charters per car, both plus cityFee. Example:
        // moneyPIN "100", 3 people and cityFee "20" give "320.0" (Double's toString, not the
        // two-decimal format used on screen).
        if (kind == 1) {
            unitPrice = moneyPIN;
            int personNum = Integer.parseInt(tv_personnum.getText().toString().substring(0, 1));
            intent.putExtra("allmoney", Double.parseDouble(unitPrice) * personNum + Double.parseDouble(cityFee) + "");
        } else if (kind == 2) {
            unitPrice = money4BAO;
            intent.putExtra("allmoney", Double.parseDouble(unitPrice) + Double.parseDouble(cityFee) + "");
        } else if (kind == 3) {
            unitPrice = money6BAO;
            intent.putExtra("allmoney", Double.parseDouble(unitPrice) + Double.parseDouble(cityFee) + "");
        }
        // cost is the unit price for the shared ride but the whole car price for charters.
        intent.putExtra("cost", unitPrice);
        intent.putExtra("cityFee", cityFee);
        intent.putExtra("seat", getSeat());
        startActivity(intent);
    }

    private String getSeat() {
        // Seats are "0" for the shared ride and "4" or "6" for the charters; any other kind gives
        // "".
        String seat = "";
        if (kind == 1) {
            seat = "0";
        } else if (kind == 2) {
            seat = "4";
        } else if (kind == 3) {
            seat = "6";
        }
        return seat;
    }

    private void DetailsView(int kind) {
        // The parameter shadows the field, but callers pass the field's value; the totals use the
        // same formulas as IntentUi.
        Intent intent = new Intent(MainActivity.this, DetailsChargesActivity.class);
        String unitPrice = "";
        if (kind == 1) {
            unitPrice = moneyPIN;
            int personNum = Integer.parseInt(tv_personnum.getText().toString().substring(0, 1));
            intent.putExtra("allmoney", Double.parseDouble(unitPrice) * personNum + Double.parseDouble(cityFee) + "");
        } else if (kind == 2) {
            unitPrice = money4BAO;
            intent.putExtra("allmoney", Double.parseDouble(unitPrice) + Double.parseDouble(cityFee) + "");
        } else if (kind == 3) {
            unitPrice = money6BAO;
            intent.putExtra("allmoney", Double.parseDouble(unitPrice) + Double.parseDouble(cityFee) + "");
        }
        // Passes the first digit of the count label, for example "2" for "2人".
        intent.putExtra("moneyposition", tv_personnum.getText().toString().substring(0, 1));
        intent.putExtra("univalence", unitPrice);
        intent.putExtra("cityFee", cityFee);
        intent.putExtra("kind", kind + "");
        startActivity(intent);// 去费用明细页面
    }

    private String ReplacetravelType(String carType) {
        // Both charters map to "2", so the seat count travels separately through getSeat.
        switch (carType) {
            case "拼车":
                travel = "1";
                break;
            case "4座包车":
                travel = "2";
                break;
            case "6座包车":
                travel = "2";
                break;
            default:
                break;
        }
        return travel;
    }

    private String replaceBlank(String str) {
        // A null input gives "", so callers can chain substring without a null check, though short
        // strings still throw there.
        String dest = "";
        if (str != null) {
            // "\\s*" already removes every run of whitespace (including tabs and line breaks), so
            // "今天 14:40" becomes "今天14:40"; the other alternatives never get to match.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    private void ChangeCar() {
        // 按所选车型切换图标、颜色和金额
        switch (kind) {
            // The selected kind gets the visible icon, yellow text and a "confirm" label; the
            // shared price is recomputed in every branch because it depends on the passenger
            // count.
            case 1:
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);

                tv_pinche.setTextColor(yellow);
                tv_pinchemoney.setTextColor(yellow);
                tv_4baoche.setTextColor(hui);
                tv_4baochemoney.setTextColor(hui);
                tv_6baoche.setTextColor(hui);
                tv_6baochemoney.setTextColor(hui);

                // Example: "2人", moneyPIN "100" and cityFee "0.0" give "¥200.00".
                tv_pinchemoney.setText("¥" + df.format((Integer.parseInt(tv_personnum.getText().toString().substring(0, 1)) * Double.parseDouble(moneyPIN) + Double.parseDouble(cityFee))));
                ReplacetravelType("拼车");
                tv_sure.setText("确认拼车");
                break;
            case 2:
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.GONE);

                tv_pinche.setTextColor(hui);
                tv_pinchemoney.setTextColor(hui);
                tv_4baoche.setTextColor(yellow);
                tv_4baochemoney.setTextColor(yellow);
                tv_6baoche.setTextColor(hui);
                tv_6baochemoney.setTextColor(hui);

                // Charter prices are not multiplied by the count, so "380" and cityFee "20" show
                // "¥400.00".
                tv_4baochemoney.setText("¥" + df.format((Double.parseDouble(money4BAO) + Double.parseDouble(cityFee))));
                tv_pinchemoney.setText("¥" + df.format((Integer.parseInt(tv_personnum.getText().toString().substring(0, 1)) * Double.parseDouble(moneyPIN) + Double.parseDouble(cityFee))));
                ReplacetravelType("4座包车");
                tv_sure.setText("确认包车");
                break;
            case 3:
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.VISIBLE);

                tv_pinche.setTextColor(hui);
                tv_pinchemoney.setTextColor(hui);
                tv_4baoche.setTextColor(hui);
                tv_4baochemoney.setTextColor(hui);
                tv_6baoche.setTextColor(yellow);
                tv_6baochemoney.setTextColor(yellow);

                tv_6baochemoney.setText("¥" + df.format((Double.parseDouble(money6BAO) + Double.parseDouble(cityFee))));
                tv_pinchemoney.setText("¥" + df.format((Integer.parseInt(tv_personnum.getText().toString().substring(0, 1)) * Double.parseDouble(moneyPIN) + Double.parseDouble(cityFee))));
                ReplacetravelType("6座包车");
                tv_sure.setText("确认包车");
                break;
            default:
                break;
        }
    }

    private void showpopTime() {
        // 用车时间选择弹窗

        if (popupTime == null) {
            // The popup is built only when none is open; closePop discards it, so every opening
            // recomputes the lists from the current clock.
            View view = getLayoutInflater().inflate(R.layout.select_time, null);

            LinearLayout ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
            // Semi-transparent backdrop, as in the other popups.
            ll_all.getBackground().setAlpha(100);

            hour = new ArrayList<String>();
            minute = new ArrayList<String>();
            day = new ArrayList<String>();

            // The hour list is the last count hours of the day ending at 23: j = i + (24 - count),
            // so a count of 10 gives "14" to "23"; single digits get a leading zero.
            for (int i = 0; i < calutecounthour(); i++) {
                int j = i + (24 - calutecounthour());
                hour.add(j < 10 ? "0" + j : j + "");
            }
            hours = new String[hour.size()];
            for (int i = 0; i < hour.size(); i++) {
                hours[i] = hour.get(i);
            }
            // Minutes are the last count entries of 00, 10 to 50: a count of 2 gives "40" and
            // "50", and a count of 6 gives all six.
            for (int i = 0; i < calutecountminute(); i++) {
                String minuteLabel = "";
                if ((6 - calutecountminute() + i) == 0) {
                    minuteLabel = "00";
                } else {
                    int j = (6 - calutecountminute() + i) * 10;
                    minuteLabel = j + "";
                }
                minute.add(minuteLabel);
            }
            minutes = new String[minute.size()];
            for (int i = 0; i < minute.size(); i++) {
                minutes[i] = minute.get(i);
            }

            // Day labels are appended to the fresh day list; the copy below then assumes days,
            // sized by InitTime, is no longer than this list.
            calutecountDayList();

            // days gets the labels as an array so the confirm button can index it by currentday.
            for (int i = 0; i < days.length; i++) {
                days[i] = day.get(i);
            }

            TextView tv_cancel_long = (TextView) view.findViewById(R.id.tv_cancel_long);
            tv_cancel_long.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel restores the last confirmed indices, so the next popup starts where
                    // the user last confirmed.
                    currentday = currentdays;
                    currenthour = currenthours;
                    currentminute = currentminutes;
                    closePop();
                }
            });

            TextView tv_sure_long = (TextView) view.findViewById(R.id.tv_sure_long);
            tv_sure_long.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // "day" holds the last label chosen on the day wheel; when it is empty the day
                    // index counts as 0, otherwise the label is looked up in days to store the
                    // confirmed index.
                    if (preference.getString("day", "").equals("")) {
                        tv_time.setText(days[currentday] + " " + hours[currenthour] + ":" + minutes[currentminute]);
                        currentdays = 0;
                    } else {
                        tv_time.setText(days[currentday] + " " + hours[currenthour] + ":" + minutes[currentminute]);
                        for (int i = 0; i < days.length; i++) {
                            if (preference.getString("day", "").equals(days[i])) {
                                currentdays = i;
                            }
                        }
                    }
                    // The confirmed hour and minute indices are kept for the next Cancel.
                    currenthours = currenthour;
                    currentminutes = currentminute;
                    closePop();
                }
            });

            hour_pv = (PickerView) view.findViewById(R.id.hour_pv);
            minute_pv = (PickerView) view.findViewById(R.id.minute_pv);
            day_pv = (PickerView) view.findViewById(R.id.day_pv);
            // The day wheel opens on the current day index; the other wheels are filled further
            // down.
            day_pv.setData(day, currentday);
            day_pv.setOnSelectListener(new PickerView.onSelectListener() {

                @Override
                public void onSelect(String text) {
                    // The chosen label is saved so the confirm button can recover its index after
                    // the popup closes.
                    Editor editor = preference.edit();
                    editor.putString("day", text);
                    editor.commit();

                    for (int i = 0; i < days.length; i++) {
                        if (days[i].equals(text)) {
                            currentday = i;
                        }
                    }

                    // The hour list must be rebuilt after currentday changes, because
                    // calutecounthour returns all 24 hours for any later day but only the
                    // remaining hours for today.
                    hour = new ArrayList<String>();
                    for (int i = 0; i < calutecounthour(); i++) {
                        int j = i + (24 - calutecounthour());
                        hour.add(j < 10 ? "0" + j : j + "");
                    }
                    // Hour and minute indices restart at the first entry of the new lists, so a
                    // previous index cannot point past the end.
                    currenthour = 0;
                    hour_pv.setData(hour, currenthour);

                    hours = new String[hour.size()];
                    for (int i = 0; i < hour.size(); i++) {
                        hours[i] = hour.get(i);
                    }

                    minute = new ArrayList<String>();
                    for (int i = 0; i < calutecountminute(); i++) {
                        String minuteLabel = "";
                        if ((6 - calutecountminute() + i) == 0) {
                            minuteLabel = "00";
                        } else {
                            int j = (6 - calutecountminute() + i) * 10;
                            minuteLabel = j + "";
                        }
                        minute.add(minuteLabel);
                    }
                    currentminute = 0;
                    minute_pv.setData(minute, currentminute);

                    minutes = new String[minute.size()];
                    for (int i = 0; i < minute.size(); i++) {
                        minutes[i] = minute.get(i);
                    }
                }
            });

            minute_pv.setData(minute, currentminute);
            minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    // Only records the index of the chosen minute; the lists do not change.
                    for (int i = 0; i < minute.size(); i++) {
                        if (minutes[i].equals(text)) {
                            currentminute = i;
                        }
                    }
                }
            });
            hour_pv.setData(hour, currenthour);
            hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    // currenthour must be updated before the minute list is rebuilt, because
                    // calutecountminute returns all six minutes once the hour index is above 0.
                    for (int i = 0; i < hours.length; i++) {
                        if (hours[i].equals(text)) {
                            currenthour = i;
                        }
                    }

                    minute = new ArrayList<String>();
                    for (int i = 0; i < calutecountminute(); i++) {
                        String minuteLabel = "";
                        if ((6 - calutecountminute() + i) == 0) {
                            minuteLabel = "00";
                        } else {
                            int j = (6 - calutecountminute() + i) * 10;
                            minuteLabel = j + "";
                        }
                        minute.add(minuteLabel);
                    }
                    // Resetting the minute index keeps it valid when the list shrinks back to the
                    // current hour's remaining slots.
                    currentminute = 0;
                    minute_pv.setData(minute, currentminute);

                    minutes = new String[minute.size()];
                    for (int i = 0; i < minute.size(); i++) {
                        minutes[i] = minute.get(i);
                    }
                }
            });


            // Full-screen popup; it is shown before being made focusable and outside-touchable.
            popupTime = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            popupTime.setBackgroundDrawable(new BitmapDrawable());
            popupTime.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            popupTime.setOutsideTouchable(true);
            popupTime.setFocusable(true);
        }
    }

    private void calutecountDayList() {
        // Uses the same rounding of now plus 30 minutes as InitTime, so the day list agrees with
        // the default label: three labels normally, or just tomorrow and the day after when the
        // rounded time falls in hour 00.
        Date date = new Date(System.currentTimeMillis() + 30 * 60 * 1000);//这里可以设置时间
        SimpleDateFormat sdfh = new SimpleDateFormat("HH");
        SimpleDateFormat sdfm = new SimpleDateFormat("mm");
        int decade = Integer.parseInt(sdfm.format(date)) / 10;
        int Digits = Integer.parseInt(sdfm.format(date)) % 10;
        String currenth = sdfh.format(date);
        day.add("今天");
        day.add("明天");
        day.add("后天");
        // clearList replaces the list object, so the two labels added afterwards are the only
        // entries.
        if (Digits >= 1) {
            if ((++decade) == 6) {
                currenth = (Integer.parseInt(currenth) + 1) + "";
                if (currenth.equals("24")) {
                    clearList();
                    day.add("明天");
                    day.add("后天");
                }
            } else {
                if (currenth.equals("00")) {
                    if (decade <= 3) {
                        clearList();
                        day.add("明天");
                        day.add("后天");
                    }
                }
            }
        } else {
            if (currenth.equals("00")) {
                if (decade < 3) {
                    clearList();
                    day.add("明天");
                    day.add("后天");
                }
            }
        }
    }

    private void clearList() {
        day = new ArrayList<String>();
    }

    private int calutecounthour() {
        // Returns how many hours can be chosen on the selected day and clamps currenthour into
        // range. Example: rounded 14:37 gives 24 - 14 = 10 hours (14 to 23); 14:55 rounds into the
        // next hour, giving 23 - 14 = 9 hours (15 to 23).
        int count = 0;
        Date date = new Date(System.currentTimeMillis() + 30 * 60 * 1000);
        SimpleDateFormat sdfhh = new SimpleDateFormat("HH");
        SimpleDateFormat sdfmm = new SimpleDateFormat("mm");
        int hourNow = Integer.parseInt(sdfhh.format(date));
        int minuteNow = Integer.parseInt(sdfmm.format(date));
        int Digits = minuteNow % 10;
        // Any day after the first label offers all 24 hours.
        if (currentday > 0) {
            count = 24;
        } else {
            if (Digits >= 1) {
                int decade = minuteNow / 10;
                // When the rounding reaches :60 the current hour is skipped; at hour 23 the count
                // becomes 0 and falls back to 24.
                if ((decade + 1) == 6) {
                    count = 23 - hourNow;
                    if (count == 0) {
                        count = 24;
                    }
                } else {
                    count = 24 - hourNow;
                    if ((count == 0)) {
                        count = 24;
                    } else {
                        // Clamping keeps the stored index within the list, for example index 12
                        // with 10 hours becomes 9.
                        if (currenthour >= count) {
                            currenthour = count - 1;
                        }
                    }
                }
            } else {
                count = 24 - hourNow;
                if (currenthour >= count) {
                    currenthour = count - 1;
                }
            }
        }
        return count;
    }

    private int calutecountminute() {
        // Returns how many 10-minute slots the selected hour offers and clamps currentminute.
        int count = 0;
        Date date = new Date(System.currentTimeMillis() + 30 * 60 * 1000);
        SimpleDateFormat sdfmm = new SimpleDateFormat("mm");
        int minuteNow = Integer.parseInt(sdfmm.format(date));
        // Later days and later hours always offer all six slots.
        if (currentday > 0) {
            count = 6;
        } else {
            if (currenthour > 0) {
                count = 6;
            } else {
                int Digits = minuteNow % 10;
                // A units digit of 0 means the minute is already on a slot: 14:40 gives 6 - 4 = 2
                // slots, "40" and "50".
                if (Digits >= 0 && Digits < 1) {
                    count = 6 - (minuteNow / 10);
                    if (currentminute >= count) {
                        currentminute = count - 1;
                    }
                } else {
                    // Otherwise the current slot is skipped: 14:37 gives 5 - 3 = 2 slots, "40" and
                    // "50"; for minutes 51 to 59 the count is 0, the hour has rolled over, and all
                    // six slots are offered.
                    count = 5 - (minuteNow / 10);
                    if (count == 0) {
                        count = 6;
                    } else {
                        if (currentminute >= count) {
                            currentminute = count - 1;
                        }
                    }
                }
            }
        }
        return count;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and marks the activity as neither foreground nor active for
        // push handling before tearing down.
        EventBus.getDefault().unregister(this);
        isForeground = false;
        isOnPause = true;
        super.onDestroy();
        // The map and the location client are destroyed with the activity; deactivate then clears
        // mListener and the client field.
        mapView.onDestroy();
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        deactivate();

        // Clears the saved passenger row so a new instance starts at one person.
        Editor editor = preference.edit();
        editor.putString("position", "");
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used; a cancelled picker leaves both addresses unchanged. The
        // picker returns a Citybean with city, detail text, latitude and longitude as strings.
        if (requestCode == REQUEST_START_ADDRESS && resultCode == RESULT_OK) {
            // 携带数据查询返回

            Citybean citybean = (Citybean) data.getSerializableExtra("city");

            // A start in the same city as the end is refused; the test is whether the end label
            // starts with the city name plus two spaces, the separator used for every label.
            if (!StringUtil.isEmpty(tv_end.getText().toString())
                    && tv_end.getText().toString().startsWith(citybean.getCity() + "  ")) {
                ToastUtil.showToast(MainActivity.this, "暂不提供同城服务");
            } else {
                // Example: city "长沙市", detail "X站", lat "28.1" and lon "112.9" give the label "长沙市
                // X站" and pointStart "112.9,28.1".
                tv_start.setText(citybean.getCity() + "  " + citybean.getCityContext());
                mStartPoint = new NaviLatLng(Double.parseDouble(citybean.getLat()),
                        Double.parseDouble(citybean.getLon()));
                pointStart = citybean.getLon() + "," + citybean.getLat();
                // The line check and snapshot happen only when both ends are set; otherwise only
                // the start is stored.
                if (DetermineTheAddress()) {
                    initHttpWay("start");

                    addressbean = new AddressBean();
                    addressbean.startaddress = tv_start.getText().toString();
                    addressbean.endaddress = tv_end.getText().toString();
                    addressbean.startareasite = pointStart;
                    addressbean.endareasite = pointEnd;
                }
                // A picked start enables the end picker even before the first location fix.
                ll_end.setEnabled(true);
            }
        } else if (requestCode == REQUEST_END_ADDRESS && resultCode == RESULT_OK) {
            // 携带数据查询返回
            Citybean citybean = (Citybean) data.getSerializableExtra("city");
            // Mirror of the start check: an end in the start's city is refused.
            if (!StringUtil.isEmpty(tv_start.getText().toString())
                    && tv_start.getText().toString().startsWith(citybean.getCity() + "  ")) {
                ToastUtil.showToast(MainActivity.this, "暂不提供同城服务");
            } else {
                tv_end.setText(citybean.getCity() + "  " + citybean.getCityContext());
                mEndPoint = new NaviLatLng(Double.parseDouble(citybean.getLat()),
                        Double.parseDouble(citybean.getLon()));
                pointEnd = citybean.getLon() + "," + citybean.getLat();
                if (DetermineTheAddress()) {
                    initHttpWay("end");

                    addressbean = new AddressBean();
                    addressbean.startaddress = tv_start.getText().toString();
                    addressbean.endaddress = tv_end.getText().toString();
                    // The snapshot uses the GPS coordinates for the start while it is still the
                    // located address, matching what the requests send.
                    if (!StringUtil.isEmpty(startAddress) && startAddress.equals(tv_start.getText().toString())) {
                        addressbean.startareasite = pointStartCurrent;
                    } else {
                        addressbean.startareasite = pointStart;
                    }
                    addressbean.endareasite = pointEnd;
                }
            }
        }

    }


    private void initGetMoney() {
        // Loads the prices for the current route into moneyPIN, money4BAO, money6BAO and cityFee
        // and shows the totals; the ride-kind selection is not changed.
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            Toast.makeText(MainActivity.this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The dialog may already be showing from initHttpWay, so it is shown only when not
            // already visible.
            if (!loadingDialog.isShow()) {
                loadingDialog.show();
            }
        }
        //使用Volley
        String url = "https://service.example/mobile/line/queryLine";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("wocao", "response -> " + response);
                if (StringUtil.isEmpty(response)) {
                    ToastUtil.showToast(MainActivity.this, "服务器异常");
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Labels are made visible again because a previous no-line answer hid them.
                    tv_pinchemoney.setVisibility(View.VISIBLE);
                    tv_4baochemoney.setVisibility(View.VISIBLE);
                    tv_6baochemoney.setVisibility(View.VISIBLE);
                    String quyumoney = "";
                    // Empty values fall back to "0.0" for cityFee and to "100", "380" and "570"
                    // for the three kinds.
                    if (StringUtil.isEmpty(jsonObject.getString("cityFee"))) {
                        quyumoney = "0.0";//早晚费用
                    } else {
                        quyumoney = jsonObject.getString("cityFee");//早晚费用
                    }

                    // cityFee is stored before the totals are computed, so every label below
                    // includes the new fee.
                    cityFee = quyumoney;
                    String money = "";
                    if (StringUtil.isEmpty(jsonObject.getString("carpoolPrice"))) {
                        money = "100";//拼车费用
                    } else {
                        money = jsonObject.getString("carpoolPrice");//拼车费用
                    }

                    moneyPIN = money;
                    // Shared total = count times price plus fee; "3人", "100" and "20" give
                    // "¥320.00".
                    tv_pinchemoney.setText("¥" + df.format(Integer.parseInt(tv_personnum.getText().toString().substring(0, 1)) * Double.parseDouble(moneyPIN) + Double.parseDouble(quyumoney)));
                    if (StringUtil.isEmpty(jsonObject.getString("charterPriceFour"))) {
                        money = "380";//四座包车费用
                    } else {
                        money = jsonObject.getString("charterPriceFour");//四座包车费用
                    }

                    money4BAO = money;
                    // Charter totals ignore the count; "380" and "20" give "¥400.00".
                    tv_4baochemoney.setText("¥" + df.format(Double.parseDouble(money) + Double.parseDouble(quyumoney)));
                    if (StringUtil.isEmpty(jsonObject.getString("charterPriceSix"))) {
                        money = "570";//六座包车费用
                    } else {
                        money = jsonObject.getString("charterPriceSix");//六座包车费用
                    }

                    money6BAO = money;
                    tv_6baochemoney.setText("¥" + df.format(Double.parseDouble(money) + Double.parseDouble(quyumoney)));
                } catch (Exception e) {
                }
                // Cancels only if still showing, since initHttpWay may already have closed it.
                if (loadingDialog.isShow()) {
                    loadingDialog.cancel();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("wocao", error.getMessage(), error);
                ToastUtil.showToast(MainActivity.this, "服务器异常");
                if (loadingDialog.isShow()) {
                    loadingDialog.cancel();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("beginCity", ForCityToId(replaceBlank(tv_start.getText().toString().substring(0, 2))));
                map.put("endCity", ForCityToId(replaceBlank(tv_end.getText().toString().substring(0, 2))));
                map.put("token", preference.getString("token", ""));
                map.put("endAreaSite", pointEnd);
                if (!StringUtil.isEmpty(startAddress) && startAddress.equals(tv_start.getText().toString())) {
                    map.put("beginAreaSite", pointStartCurrent);
                } else {
                    map.put("beginAreaSite", pointStart);
                }
                return map;
            }
        };
        MainApplication.getInstance().getVolleyManager().add(stringRequest, MainActivity.this);
    }

    private boolean DetermineTheAddress() {
        // Returns true when both labels have text; a label showing only its hint counts as empty.
        if (StringUtil.isEmpty(tv_start.getText().toString())
                || StringUtil.isEmpty(tv_end.getText().toString())) {
            return false;
        } else {
            return true;
        }
    }

    private void showPop() {
        // Builds the passenger popup only when none is open; the adapter highlights the row saved
        // in "position", or row 0 when none is saved.
        if (popupPersonNum == null) {
            View view = getLayoutInflater().inflate(R.layout.pernum, null);
            ListView lv_num = (ListView) view.findViewById(R.id.lv_num);
            RelativeLayout rl_order = (RelativeLayout) view.findViewById(R.id.rl_order);
            rl_order.getBackground().setAlpha(100);
            rl_order.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    closePop();
                }
            });

            PersonAdapter adapter;
            // "position" is stored as a string index from 0 to 5.
            if (preference.getString("position", "").equals("")) {
                adapter = new PersonAdapter(personNumList, MainActivity.this, 0);
            } else {
                adapter = new PersonAdapter(personNumList, MainActivity.this, Integer.parseInt(preference.getString("position", "")));
            }
            lv_num.setAdapter(adapter);

            lv_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Rows 0 to 2 (1 to 3 people) select the shared ride, row 3 (4 people) the
                    // 4-seat charter and rows 4 to 5 the 6-seat charter; for example tapping row 4
                    // sets "5人" and kind 3.
                    if (position < 3) {
                        tv_personnum.setText((1 + position) + "人");
                        kind = 1;
                        ChangeCar();
                    } else if (position == 3) {
                        tv_personnum.setText((1 + position) + "人");
                        kind = 2;
                        ChangeCar();
                    } else if (position > 3) {
                        tv_personnum.setText((1 + position) + "人");
                        kind = 3;
                        ChangeCar();
                    }
                    // The row is saved so the next popup highlights it; the label is then re-read
                    // from the list at that index, which gives the same text.
                    Editor editor = preference.edit();
                    editor.putString("position", position + "");
                    editor.commit();
                    tv_personnum.setText(personNumList.get(Integer.parseInt(preference.getString("position", ""))));
                    // Refreshes the selected kind's price for the new count, which is the row
                    // index plus one.
                    ChangeMoney(position + 1);
                    closePop();
                }
            });

            popupPersonNum = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            popupPersonNum.setBackgroundDrawable(new BitmapDrawable());
            popupPersonNum.setOutsideTouchable(true);
            popupPersonNum.setFocusable(true);
            popupPersonNum.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void ChangeMoney(int personNum) {
        // Updates only the selected kind's label; the shared price scales with personNum, while
        // charter prices add just cityFee.
        double money;
        switch (kind) {
            case 1:
                money = Double.parseDouble(moneyPIN);
                tv_pinchemoney.setText("¥" + df.format((personNum * money + Double.parseDouble(cityFee))));
                break;
            case 2:
                money = Double.parseDouble(money4BAO);
                tv_4baochemoney.setText("¥" + df.format((money + Double.parseDouble(cityFee))));
                break;
            case 3:
                money = Double.parseDouble(money6BAO);
                tv_6baochemoney.setText("¥" + df.format((money + Double.parseDouble(cityFee))));
                break;
            default:
                break;
        }
    }

    private void closePop() {
        // Dismisses every open popup and nulls the field, so any popup's button closes all three
        // and the next show rebuilds it.
        if (popupPersonNum != null) {
            popupPersonNum.dismiss();
            popupPersonNum = null;
        }

        if (popupTime != null) {
            popupTime.dismiss();
            popupTime = null;
        }

        if (popupUnfinishedOrder != null) {
            popupUnfinishedOrder.dismiss();
            popupUnfinishedOrder = null;
        }
    }

    /**
     * 初始化AMap对象
     */
    public void init() {
        // A repeated call clears the map's overlays and cache before fetching the map again;
        // setUpMap then registers this activity as the location source and turns on the location
        // layer, which makes the map call activate.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        } else {
            // Reached only if init runs again while aMap is already set.
            aMap.clear();
            aMap.removecache();
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置默认定位按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);
        // 设置定位的类型，有定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(2);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        // Flags are set before super.onResume, so push events handled during the resume already
        // see the activity as active.
        isForeground = true;
        isOnPause = false;
        super.onResume();
        // Re-binds the push alias to the uuid read in initView on every resume; an empty uuid is
        // skipped.
        setAlias(uuid);
        mapView.onResume();
    }

    private void setAlias(String uuid) {
        // An empty uuid (no login) binds nothing.
        if (!StringUtil.isEmpty(uuid)) {
            PushManager.getInstance().bindAlias(MainActivity.this, uuid);
        }
    }

    public void unBindAlias(String uuid) {
        // Unbinds the alias and removes this app's notifications; manager is only assigned after
        // the first notification, hence the null check.
        if (!StringUtil.isEmpty(uuid)) {
            PushManager.getInstance().unBindAlias(MainActivity.this, uuid, true);
            if (manager != null) {
                manager.cancelAll();
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        // From here on UIsetting ignores ride pushes until the next onResume.
        super.onPause();
        mapView.onPause();
        isOnPause = true;
    }

    protected void SetHeadUi(String url) {
        // An empty URL means setHeadClient found no reachable avatar, so the default drawable is
        // shown.
        if (StringUtil.isEmpty(url)) {
            iv_head.setImageResource(R.drawable.nav_icon_admin_def);
        } else {
            imageLoader.displayImage(url, iv_head, options);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map needs its own saved state so onCreate can restore it after recreation.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are handled only while the map listener is set, i.e. between activate and
        // deactivate; each successful fix overwrites tv_start, so the start follows the user until
        // deactivate runs.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                city = amapLocation.getCity();
                //去除地址的城市名称
                String[] address = amapLocation.getAddress().split(city);

                // The city name is stripped from the full address: for city "A市" and address
                // "P省A市X路" the split gives ["P省", "X路"] and the label "A市  X路". When the city is
                // absent or only at the end, the split has one element and the whole address is
                // used.
                startAddress = (city + "  " + (address.length > 1 ? address[1] : amapLocation.getAddress()));

                // The GPS coordinate is stored as "lon,lat", the same order as picked points.
                pointStartCurrent = amapLocation.getLongitude() + "," + amapLocation.getLatitude();
                tv_start.setText(startAddress);
            } else {
                // On a failed fix the label shows an input prompt instead of an address.
                tv_start.setText("请输入起始地");
                // For error code 12 the GPS prompt runs once, guarded by isOpenGps.
                if (amapLocation.getErrorCode() == 12) {
                    if (!isOpenGps) {
                        OpenGps.OpenGpsFunction(this);
                        isOpenGps = true;
                        ToastUtil.showToast(MainActivity.this, "定位失败，请检查网络或是否开启定位权限");
                    }
                }

            }
            // Any handled callback, successful or not, enables the end picker.
            ll_end.setEnabled(true);
        }
    }

    private void initHttpDriverInfo(String content) {
        // Loads driver details for a ride push, then chains into initHttpOrderInfo; content is
        // "carNum,orderId", with the first field sent as the plate and the second used as the
        // order id.
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            Toast.makeText(MainActivity.this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // 请求加载
            String[] messages = content.split("\\,");
            // The dialog is shown here and shown again by the chained request; each callback
            // cancels it.
            loadingDialog.show();
            //使用Volley
            String url = "https://service.example/mobile/queue/queryCjQueue";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("wocao", "response -> " + response);
                    if (StringUtil.isEmpty(response)) {
                        ToastUtil.showToast(MainActivity.this, "服务器异常");
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // mDriverList is replaced with an empty list; initHttpOrderInfo adds the
                        // filled bean to it later.
                        mDriverList = new ArrayList<DriverBean>();
                        // 司机信息实体类
                        DriverBean bean = new DriverBean();
                        if (StringUtil.isEmpty(jsonObject.getString("carType"))) {
                            bean.carBrand = "";// 汽车品牌
                        } else {
                            bean.carBrand = jsonObject.getString("carType");// 汽车品牌
                        }
                        if (StringUtil.isEmpty(jsonObject.getString("phone"))) {
                            bean.driverPhone = "";// 司机电话
                        } else {
                            bean.driverPhone = jsonObject.getString("phone");// 司机电话
                        }
                        if (StringUtil.isEmpty(jsonObject.getString("empPic"))) {
                            bean.driverImg = "";// 司机头像
                        } else {
                            bean.driverImg = jsonObject.getString("empPic");// 司机头像
                        }
                        if (StringUtil.isEmpty(jsonObject.getString("carNum"))) {
                            bean.carNum = "";// 车牌号
                        } else {
                            bean.carNum = jsonObject.getString("carNum");// 车牌号
                        }

                        if (StringUtil.isEmpty(jsonObject.getString("empName"))) {
                            bean.driverName = "";// 司机名字
                        } else {
                            bean.driverName = jsonObject.getString("empName");// 司机名字
                        }
                        // The order request is started from inside this callback, so the two
                        // requests always run one after the other.
                        initHttpOrderInfo(messages[1], bean);
                    } catch (Exception e) {
                    }
                    // Runs after queuing the chained request, so the dialog may close while the
                    // order request is still pending.
                    loadingDialog.cancel();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("wocao", error.getMessage(), error);
                    ToastUtil.showToast(MainActivity.this, "服务器异常");
                    loadingDialog.cancel();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("token", preference.getString("token", ""));
                    map.put("carNum", messages[0]);
                    return map;
                }
            };
            MainApplication.getInstance().getVolleyManager().add(stringRequest, MainActivity.this);

        }

    }

    private void initHttpOrderInfo(final String orderId, final DriverBean bean) {
        // Adds trip fields to the bean from the order query, appends it to mDriverList and opens
        // the waiting screen with order status "2" and pay status "2".
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            Toast.makeText(MainActivity.this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // 请求加载
            loadingDialog.show();
            //使用Volley
            String url = "https://service.example/mobile/orders/queryOrdersRespByOrderId";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("wocao", "response -> " + response);
                    if (StringUtil.isEmpty(response)) {
                        ToastUtil.showToast(MainActivity.this, "服务器异常");
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        //解析
                        if (StringUtil.isEmpty(jsonObject.getString("beginArea"))) {
                            bean.start = "";
                        } else {
                            bean.start = jsonObject.getString("beginArea");
                        }
                        if (StringUtil.isEmpty(jsonObject.getString("endArea"))) {
                            bean.end = "";
                        } else {
                            bean.end = jsonObject.getString("endArea");
                        }
                        if (StringUtil.isEmpty(jsonObject.getString("beginAreaSite"))) {
                            bean.startsite = "";
                        } else {
                            bean.startsite = jsonObject.getString("beginAreaSite");
                        }
                        if (StringUtil.isEmpty(jsonObject.getString("endAreaSite"))) {
                            bean.endsite = "";
                        } else {
                            bean.endsite = jsonObject.getString("endAreaSite");
                        }

                        if (StringUtil.isEmpty(jsonObject.getString("peopleNum"))) {
                            bean.personNum = "";
                        } else {
                            bean.personNum = jsonObject.getString("peopleNum");
                        }
                        if (StringUtil.isEmpty(jsonObject.getString("fromTime"))) {
                            bean.fromTime = "";
                        } else {
                            bean.fromTime = jsonObject.getString("fromTime");
                        }

                        // The bean is appended before the order id check below, so mDriverList
                        // holds it even when no screen opens.
                        mDriverList.add(bean);
                        Intent intent = new Intent(MainActivity.this, WaitCarActivity.class);
                        // An empty order id shows a toast, closes the dialog and returns without
                        // opening the waiting screen.
                        if (StringUtil.isEmpty(orderId)) {
                            ToastUtil.showToast(MainActivity.this, "无订单");
                            loadingDialog.cancel();
                            return;
                        }
                        intent.putExtra("orderId", orderId);
                        // Fixed status values tell the waiting screen that the order has a driver
                        // and is payable in the second mode.
                        intent.putExtra("orderStatus", "2");
                        intent.putExtra("payStatus", "2");
                        startActivity(intent);
                        // Restores the flags that loadDriverInfo cleared, so later pushes are
                        // handled again.
                        isForeground = true;
                        isOnPause = false;
                    } catch (Exception e) {
                    }
                    loadingDialog.cancel();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("wocao", error.getMessage(), error);
                    ToastUtil.showToast(MainActivity.this, "服务器异常");
                    loadingDialog.cancel();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("token", preference.getString("token", ""));
                    map.put("ordersId", orderId);
                    return map;
                }
            };
            MainApplication.getInstance().getVolleyManager().add(stringRequest, MainActivity.this);
        }
    }


    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map calls this when the location layer is enabled; a client is created only when
        // none exists, so repeated calls keep a single client, which runs in high-accuracy mode
        // with repeated fixes.
        mListener = listener;
        // After deactivate sets the client to null, the next activate builds a new one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing mListener first makes any late fix a no-op in onLocationChanged.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // The field is nulled so activate can build a fresh client.
        mlocationClient = null;
    }


    private void loadDriverInfo(final String contentType, String content) {
        // Marks the activity inactive so further ride pushes are ignored until initHttpOrderInfo
        // opens the waiting screen and resets the flags.
        isForeground = false;
        isOnPause = true;
        initHttpDriverInfo(content);
    }


    public void OpenNotifycation(String contentText, String contentType, String content) {
        // Posts a system notification whose tap target depends on contentType; types without a
        // branch, or with empty content, post a notification without a content intent.
        Intent intent = null;
        if (contentType.equals("3")) {//约车
            intent = new Intent(getApplicationContext(), MainActivity.class);
            // A ride push reopens this screen and re-enables the unfinished-order query for the
            // next onStart.
            isAbleRefresh = false;
        } else if (contentType.equals("5")) {//顶号
            //顶号删除信息，ui删除
            for (int i = Interconfig.mListActivity.size() - 1; i >= 0; i--) {
                // Finishing and removing from the end keeps the lower indexes valid while the list
                // shrinks.
                Interconfig.mListActivity.get(i).finish();
                Interconfig.mListActivity.remove(i);
            }
            // The alias is unbound with the stored uuid before that uuid is cleared below.
            unBindAlias(preference.getString("uuid", ""));

            // Clearing token and uuid means later requests send empty credentials and setAlias
            // skips binding.
            Editor editor = preference.edit();
            editor.putString("token", "");
            editor.putString("uuid", "");
            editor.putString("loginname", "");
            editor.commit();
            intent = new Intent(this, LoginActivity.class);
            // Finishes the instance held in the static field; the login intent is only delivered
            // when the notification is tapped.
            MainActivity.mThis.finish();
        } else if (contentType.equals("7")) {//司机已到达
            // Arrival content is split on commas and its first field is used as the order id.
            if (!StringUtil.isEmpty(content)) {
                String[] messages = content.split("\\,");
                intent = new Intent(this, WaitCarActivity.class);
                intent.putExtra("orderId", messages[0]);
                intent.putExtra("title", "行程中");
                ToastUtil.showToast(MainActivity.mThis, "司机已到达");
            }
        } else if (contentType.equals("8")) {//评价或支付
            if (!StringUtil.isEmpty(content)) {
                String[] messages = content.split("\\,");
                // For type "8" the second field picks the target: "1" opens evaluation (or an
                // intent without a target when the first field is "6"), "2" opens payment.
                if(messages[1].equals("1")){
                    //1为评价，2为支付
                    if (messages[0].equals("6")) {
                        intent = new Intent();
                    } else {
                        intent = new Intent(MainActivity.mThis,
                                EvaluateActivity.class);
                    }
                    intent.putExtra("orderId", messages[0]);
                }else if(messages[1].equals("2")){
                    intent = new Intent(MainActivity.mThis,
                            PayEntryActivity.class);
                    intent.putExtra("orderId", messages[0]);
                    // The payment total comes from the "AllMoney" preference rather than from the
                    // push.
                    intent.putExtra("allmoney",MainActivity.preference.getString("AllMoney",""));
                }
            }
        }
        // Every notification uses the same small icon, title and ticker; only the text changes.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.ic_appclient).setContentTitle("城际约租车").setTicker("城际约租车");
        builder.setAutoCancel(true);
        builder.setContentText(contentText);
        if (intent != null) {
            // NEW_TASK is needed to start an activity from a notification; RESET_TASK_IF_NEEDED
            // resets the task when it is brought forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with the
            // same request code and intent, so the new extras take effect.
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pi);
        }
        // 得到NotificationManager:
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The counter gives each notification its own id.
        manager.notify(atomic.getAndIncrement(), builder.build());
    }

    /**
     * Delivered on the main thread by EventBus; only types "3" and "7" act, and only while the
     * activity is not paused, and any exception (such as a null content type) is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UIsetting(PushObject object) {
        try {
            // A ride push starts the driver and order loading chain.
            if (object.contentType.equals("3") && !isOnPause) {
                //约车
                loadDriverInfo(object.contentType, object.content);
            } else if (object.contentType.equals("7") && !isOnPause) {
                //司机已到达
                ToastUtil.showToast(this, "司机已到达");
                Intent intent = new Intent(this, WaitCarActivity.class);
                // The order id is the first comma-separated field of the content.
                intent.putExtra("orderId", object.content.split("\\,")[0]);
                intent.putExtra("title", "行程中");
                // Records in preferences that a trip is under way.
                Editor editor = preference.edit();
                editor.putString("walking", "have");
                editor.commit();

                // REORDER_TO_FRONT brings an existing waiting screen forward instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    private String ForCityToId(String city) {
        // Maps two-character city prefixes to the server's city ids; any other input returns "",
        // which the server receives as-is.
        String cityId = "";
        if (city.equals("长沙")) {
            cityId = "177";
        } else if (city.equals("常德")) {
            cityId = "182";
        }
        return cityId;
    }

    private void startActivitySafely(Intent intent) {
        // NEW_TASK lets the launcher activity start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the target is missing or not allowed, a short toast is shown instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, "null",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键回到桌面
        PackageManager pm = getPackageManager();
        // The home activity is resolved for every key, but is used only for the back key.
        ResolveInfo homeInfo = pm.resolveActivity(new Intent(
                Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        // Back launches the home screen instead of finishing, so this activity stays in its task
        // and keeps its state.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityInfo ai = homeInfo.activityInfo;
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.setComponent(new ComponentName(ai.packageName,
                    ai.name));
            startActivitySafely(startIntent);
            // Returning true consumes the back key, so the default finish never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
