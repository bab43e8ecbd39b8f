/*
 * Shows one trip order loaded from the server by the order id passed in the launching intent.
 * initView binds the views, adds this screen to the shared Interconfig.mListActivity list and
 * starts a POST request. The response listener fills in the driver, car, total, star rating, trip
 * tags and comment text. It also stores the fare fields that the charge-detail click forwards
 * later. The driver photo is resolved by setHead on a background thread, which posts the chosen
 * URL to mHandler so that SetHeadUi updates the image on the main thread. The back button either
 * finishes only this screen or unwinds every activity in the shared list, depending on an intent
 * extra.
 */
package com.valdato.intercitybusclientapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valdato.intercitybusclientapp.MainActivity;
import com.valdato.intercitybusclientapp.MainApplication;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.adapter.GridTripsAdapter;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.util.ImageUtil;
import com.valdato.intercitybusclientapp.util.NetCheckUtil;
import com.valdato.intercitybusclientapp.util.Options;
import com.valdato.intercitybusclientapp.util.ShowRoundProcessDialog;
import com.valdato.intercitybusclientapp.util.StarLayoutParams;
import com.valdato.intercitybusclientapp.util.StarLinearLayout;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：订单详情
 */
public class OrderDetailActivity extends BaseActivity {

    private TextView tv_allmoney,tv_drivername,tv_carNum,tv_idea,tv_carBrand;
    private LinearLayout ll_detailcharge,layouttop_img_lef;
    private CircleImageView iv_admin;
    private ImageView iv_phone;
    /**
     * Rebuilt for each bean from its comment text: every segment before the last semicolon, plus
     * the part of the last segment before a '|'.
     */
    private List<String> TripsContent;
    /**
     * The response listener fills these and the charge-detail click reads them. Until the response
     * arrives they are null, except travelType, which defaults to "1" so that a kind is always
     * passed.
     */
    private String cityFee,orderTotal,drivePhone,cost,peopleNum,travelType="1";
    private ShowRoundProcessDialog loadingDialog;
    private StarLayoutParams params;
    private StarLinearLayout starsLayout;
    private DisplayImageOptions options;
    private SharedPreferences preference;
    /**
     * This is the library's process-wide singleton. It is initialised in initView, which must
     * happen before SetHeadUi calls displayImage.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private GridView gv_evaluate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        initView();
        initListener();
    }

    private void initListener() {
        ll_detailcharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are taken at click time, so a tap before the response arrives
                // forwards nulls for the fare extras.
                Intent intent = new Intent(OrderDetailActivity.this, DetailsChargesActivity.class);
                intent.putExtra("allmoney", orderTotal);
                intent.putExtra("univalence", cost);
                intent.putExtra("cityFee", cityFee);
                intent.putExtra("moneyposition", peopleNum);
                intent.putExtra("kind", travelType);
                startActivity(intent);
            }
        });
        iv_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(drivePhone)) {
                    ToastUtil.showToast(OrderDetailActivity.this, "无电话号码");
                } else {
                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // needs the call-phone permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + drivePhone));
                    startActivity(intent);
                }

            }
        });
        layouttop_img_lef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the screen was opened from the evaluation flow, the existing MainActivity
                // is brought forward with REORDER_TO_FRONT rather than started as a new instance.
                if (!StringUtil.isEmpty(getIntent().getStringExtra("isFromEvaluate"))) {
                    Intent intent =new Intent(OrderDetailActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
                // Without a "Finish" extra, every activity in the shared list is finished,
                // including this one, since initView added it. With the extra, only this screen
                // closes.
                if (StringUtil.isEmpty(getIntent().getStringExtra("Finish"))) {
                    // The loop walks from the end so that remove(i) never shifts an index that has
                    // not been visited yet.
                    for (int i = Interconfig.mListActivity.size() - 1; i >= 0; i--) {
                        Interconfig.mListActivity.get(i).finish();
                        Interconfig.mListActivity.remove(i);
                    }
                } else {
                    finish();
                }
            }
        });
    }

    private void initView() {
        ((TextView) findViewById(R.id.layouttop_text_title)).setText("行程详情");
        // Registers this screen so the back-button unwind in initListener can finish it together
        // with the earlier screens.
        Interconfig.mListActivity.add(this);
        loadingDialog = new ShowRoundProcessDialog(this);
        options = Options.getListOptions();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        preference = OrderDetailActivity.this.getSharedPreferences("config", MODE_PRIVATE);
        starsLayout = (StarLinearLayout) this.findViewById(R.id.starsLayout);
        gv_evaluate = (GridView) findViewById(R.id.gv_evaluate);
        ll_detailcharge = (LinearLayout) findViewById(R.id.ll_detailcharge);
        tv_drivername = (TextView) findViewById(R.id.tv_drivername);
        tv_carNum = (TextView) findViewById(R.id.tv_carNum);
        tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        tv_carBrand = (TextView) findViewById(R.id.tv_carBrand);
        iv_admin = (CircleImageView) findViewById(R.id.iv_admin);
        layouttop_img_lef = (LinearLayout) findViewById(R.id.layouttop_img_lef);
        tv_idea = (TextView) findViewById(R.id.tv_idea);
        // Called last because the response listener writes to the views bound above.
        initHttp();
    }
    private void initHttp() {
        // 先验证网络连接是否可用
        if (!NetCheckUtil.isNetworkAvailable(OrderDetailActivity.this)) {
            Toast.makeText(OrderDetailActivity.this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is cancelled in both the success and the error listener.
            loadingDialog.show();
            String url = "https://api.busapp.example/mobile/orders/queryOrdersByorderId";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("wocao", "response -> " + response);
                    if (StringUtil.isEmpty(response)) {
                        ToastUtil.showToast(OrderDetailActivity.this, "服务器异常");
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean result = jsonObject.getBoolean("result");
                        String resultString = jsonObject.getString("resultDesc");

                        if (result) {

                            // Each bean overwrites the shared fields and views, so with several
                            // beans the last one wins. An empty array leaves the screen unchanged.
                            JSONArray jsarr = jsonObject.getJSONArray("beans");
                            for (int i = 0; i < jsarr.length(); i++) {
                                JSONObject obj = jsarr.getJSONObject(i);
                                String comment = obj.getString("comment");
                                // getString throws when a key is absent, which drops the rest of
                                // the parse into the catch block below.
                                orderTotal = obj.getString("orderTotal");
                                String empName = obj.getString("empName");
                                String carNum = obj.getString("carNum");
                                drivePhone = obj.getString("drivePhone");
                                cost = obj.getString("cost");
                                peopleNum = obj.getString("peopleNum");
                                cityFee = obj.getString("cityFee");
                                obj.getString("empPic");
                                // An empty city fee is stored as "0" so that the charge-detail
                                // screen receives a number.
                                if (StringUtil.isEmpty(cityFee)) {
                                    cityFee = "0";
                                }
                                travelType = obj.getString("travelType");
                                obj.getString("payType");
                                String scoreId = obj.getString("scoreId");
                                // Displays the first character of the driver's name followed by a
                                // fixed suffix.
                                tv_drivername.setText(empName.substring(0, 1) + "师傅");
                                tv_carNum.setText(
                                        "▪ " + carNum);

                                tv_allmoney.setText(orderTotal);
                                params = new StarLayoutParams();
                                // The rating is scoreId filled stars out of 5, or 0 when scoreId
                                // is empty. For example, scoreId "4" fills four of the five stars.
                                params.setNormalStar(getResources().getDrawable(R.drawable.hui)).setSelectedStar(getResources().getDrawable(R.drawable.yellow)).setSelectable(true).setSelectedStarNum(StringUtil.isEmpty(scoreId) ? 0 : Integer.parseInt(scoreId)).setTotalStarNum(5).setStarHorizontalSpace(30);
                                starsLayout.setStarParams(params);
                                // Turns off clicking, so the stars only display the stored rating.
                                starsLayout.setClick(false);
                                String carColour = obj.getString("carColour");
                                if (StringUtil.isEmpty(carColour)) {
                                    carColour = "";
                                } else {
                                    carColour = obj.getString("carColour");
                                }
                                String carType = obj.getString("carType");
                                if (StringUtil.isEmpty(carType)) {
                                    carType = "";
                                } else {
                                    carType = obj.getString("carType");
                                }
                                // With no colour only the type is shown. For example, colour
                                // "White" and type "Sedan" give "White▪Sedan".
                                if (StringUtil.isEmpty(carColour)) {
                                    tv_carBrand.setText(carType);
                                } else {
                                    tv_carBrand.setText(carColour + "▪" + carType);
                                }

                                String url = obj.getString("empPic");
                                // An empty picture path shows the bundled default avatar without
                                // starting the background probe.
                                if (StringUtil.isEmpty(url)) {
                                    iv_admin.setImageResource(R.drawable.nav_icon_admin_def);
                                } else {
                                    setHead(url);
                                }

                                // The comment holds semicolon-separated trip tags, and the last
                                // segment may carry '|' followed by free text. For example,
                                // "Clean;On time|Great driver" gives the tags Clean and On time
                                // and the text "Great driver".
                                if (!StringUtil.isEmpty(comment)) {
                                    String[] Tripsplit = comment.split(";");

                                    TripsContent = new ArrayList<String>();
                                    for (int l = 0; l < Tripsplit.length; l++) {
                                        // the last entry carries "trip|idea"
                                        if (l == Tripsplit.length - 1) {
                                            // The '|' is escaped because split takes a regular
                                            // expression.
                                            String[] tripAndIdea = Tripsplit[l].split("\\|");
                                            TripsContent.add(tripAndIdea[0]);
                                        } else {
                                            TripsContent.add(Tripsplit[l]);
                                        }

                                    }
                                    // The grid adapter is set only when at least one tag was
                                    // collected.
                                    if (TripsContent.size() != 0) {
                                        GridTripsAdapter adapter = new GridTripsAdapter(TripsContent, OrderDetailActivity.this);
                                        gv_evaluate.setAdapter(adapter);
                                    }
                                    String[] tripAndIdea = Tripsplit[Tripsplit.length - 1].split("\\|");
                                    // The free-text view is shown only when something follows the
                                    // '|'. Otherwise it is hidden.
                                    if (tripAndIdea.length > 1) {

                                        tv_idea.setVisibility(View.VISIBLE);
                                        tv_idea.setText(tripAndIdea[1]);
                                    } else {
                                        tv_idea.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else {
                            ToastUtil.showToast(OrderDetailActivity.this, resultString);
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(OrderDetailActivity.this, "服务器异常");
                    }
                    // Runs after both the parsed and the failed path, so the dialog never stays
                    // open after a response.
                    loadingDialog.cancel();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("wocao", error.getMessage(), error);
                    ToastUtil.showToast(OrderDetailActivity.this, "服务器异常");
                    loadingDialog.cancel();
                }
            }) {
                // Sends the order id from the launching intent and the saved token, or an empty
                // string when no token is stored.
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ordersId",getIntent().getStringExtra("orderId"));
                    params.put("token", preference.getString("token", ""));
                    return params;
                };

            };
            // The request is queued through the application's shared Volley manager and tagged
            // with this activity.
            MainApplication.getInstance().getVolleyManager().add(stringRequest,this);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main looper. What 0 carries the resolved image URL as a String.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SetHeadUi(msg.obj.toString());
                    break;
            }
        }

    };

    /**
     * A path that starts with "/" is appended to a host as is, and any other path gets a "/"
     * inserted, so both forms yield exactly one slash. For example, "a.jpg" becomes host +
     * "/a.jpg". The first host is tried, then the second, and an empty URL results when neither
     * passes checkURL.
     */
    protected void setHead(final String path) {
        // probe the image hosts off the UI thread, then hand the result to mHandler
        new Thread() {
            // Empty unless one of the probes succeeds.
            String headUrl = "";

            public void run() {
                if (path.substring(0, 1).equals("/")) {
                    if (ImageUtil.checkURL("http://files.busapp.example:8080" + path)) {
                        headUrl = "http://files.busapp.example:8080" + path;
                    } else if (ImageUtil.checkURL("http://img.busapp.example" + path)) {
                        headUrl = "http://img.busapp.example" + path;
                    } else {
                        headUrl = "";
                    }
                } else {
                    if (ImageUtil.checkURL("http://files.busapp.example:8080/" + path)) {
                        headUrl = "http://files.busapp.example:8080/" + path;
                    } else if (ImageUtil.checkURL("http://img.busapp.example/" + path)) {
                        headUrl = "http://img.busapp.example/" + path;
                    } else {
                        headUrl = "";
                    }
                }
                // The result goes through mHandler because the image view may only be touched on
                // the main thread.
                Message m = new Message();
                m.what = 0;
                m.obj = headUrl;
                mHandler.sendMessage(m);
            }
        }.start();
    }

    /**
     * An empty URL means neither host answered, so the default avatar is used.
     */
    protected void SetHeadUi(String url) {
        if (StringUtil.isEmpty(url)) {
            iv_admin.setImageResource(R.drawable.nav_icon_admin_def);
        } else {
            imageLoader.displayImage(url, iv_admin, options);
        }
    }
}
