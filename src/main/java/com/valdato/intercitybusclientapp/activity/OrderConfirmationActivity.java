/*
 * Shows a trip summary built from the launching Intent's extras, lets the user pick one of two
 * ride modes and optionally another passenger, then posts the order to the server with Volley.
 * onCreate calls initView, which calls initViewUI, which calls SetText, so every view is found
 * before SetText fills it. The isRight flag is set by the two mode rows and drives three things:
 * ChangeUi's labels, the beforePayType sent in the request, and the next screen after a successful
 * save (WaitCarActivity or PayEntryActivity). On success the order id and total go into the
 * "config" preferences, and the static MainActivity driver list is emptied.
 */
package com.valdato.intercitybusclientapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdato.intercitybusclientapp.MainActivity;
import com.valdato.intercitybusclientapp.MainApplication;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.lead.WaitCarActivity;
import com.valdato.intercitybusclientapp.util.NetCheckUtil;
import com.valdato.intercitybusclientapp.util.ShowRoundProcessDialog;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.RippleViews;
import com.valdato.intercitybusclientapp.wxapi.PayEntryActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 确认订单
 */
public class OrderConfirmationActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * ChangeUi swaps the same two drawables between these images to mark which mode row is
	 * selected.
	 */
	private ImageView iv_simple, iv_simple2;
	private TextView tv_start, tv_end, tv_time, tv_person, tv_money,
			layouttop_text_title, tv_order;
	private LinearLayout ll_right, ll_car, ll_jiaoche;
	private DecimalFormat df;
	/**
	 * false is the ll_right mode (beforePayType "1", then PayEntryActivity); true is the ll_car
	 * mode (beforePayType "2", then WaitCarActivity). It starts false, which matches the "去支付"
	 * title set in initView.
	 */
	private boolean isRight = false;
	private RippleViews bt_sure_order;//确定订单
	private RequestQueue mQueue;
	/**
	 * Read for loginname, token and userName; after a saved order it also receives ordersId,
	 * AllMoney and walking.
	 */
	private SharedPreferences preference;
	private TextView tv_phone,tv_name;//乘车人姓名和电话
	private ShowRoundProcessDialog loadingDialog;	//loding
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderconfirmation);
		initView();
		initListener();
	}

	/**
	 * 点击事件初始化
	 */
	private void initListener() {
		ll_jiaoche.setOnClickListener(this);
		bt_sure_order.setOnClickListener(this);
		ll_right.setOnClickListener(this);
		ll_car.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Preferences must be loaded here, before initViewUI reaches SetText, which reads
		// loginname.
		preference = getSharedPreferences("config", MODE_PRIVATE);
		layouttop_text_title = (TextView) findViewById(R.id.layouttop_text_title);
		layouttop_text_title.setText("去支付");
		// Adds this activity to the shared Interconfig.mListActivity list.
		Interconfig.mListActivity.add(OrderConfirmationActivity.this);
		// Always prints two decimals, e.g. 35 becomes "35.00" and 7.5 becomes "7.50".
		df = new DecimalFormat("###0.00");
		loadingDialog=new ShowRoundProcessDialog(OrderConfirmationActivity.this);
		ll_jiaoche = (LinearLayout) findViewById(R.id.ll_jiaoche);
		bt_sure_order = (RippleViews) findViewById(R.id.bt_sure_order);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		ll_car = (LinearLayout) findViewById(R.id.ll_car);
		iv_simple = (ImageView) findViewById(R.id.iv_simple);
		iv_simple2 = (ImageView) findViewById(R.id.iv_simple2);
		tv_order = (TextView) findViewById(R.id.tv_order);
		initViewUI();
	}

	/** 初始化View
	 */
	private void initViewUI() {
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_person = (TextView) findViewById(R.id.tv_person);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_phone=(TextView)findViewById(R.id.tv_phone);
		tv_name=(TextView)findViewById(R.id.tv_name);
		SetText();
	}

	/**
	 * 设置数据
	 */
	private void SetText() {
		
		// Each label joins the city extra, the character 市 and the area extra; a missing extra
		// appears as the text null.
		tv_start.setText(getIntent().getStringExtra("beginCity")+"市"+getIntent().getStringExtra("beginArea"));
		tv_end.setText(getIntent().getStringExtra("endCity")+"市"+getIntent().getStringExtra("endArea"));
		tv_time.setText(getIntent().getStringExtra("fromTimeUI"));
		tv_person.setText(getIntent().getStringExtra("peopleNum")+"人");
		double totalMoney=0;
		// An empty or missing allmoney extra shows 0.00; otherwise the parsed value is formatted,
		// e.g. "120" shows "120.00".
		if(StringUtil.isEmpty(getIntent().getStringExtra("allmoney"))){
			totalMoney = 0;
		}else{
			totalMoney =Double.parseDouble(getIntent().getStringExtra("allmoney")) ;
		}
		tv_money.setText(df.format(totalMoney));
		// The passenger phone starts as the login name. onActivityResult may replace it, and
		// getParams sends whatever this view holds at that time.
		tv_phone.setText(preference.getString("loginname", ""));
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_right:
			isRight = false;
			ChangeUi();
			break;
		case R.id.ll_jiaoche://选择呼叫乘车人
			// Request code 1 is the one onActivityResult checks for.
			Intent intent=new Intent(OrderConfirmationActivity.this,CallCarActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_car:
			isRight = true;
			ChangeUi();
			break;
			
		case R.id.bt_sure_order://确定订单/去支付
			// The order request runs 500 ms after the tap, posted to the main looper. The button
			// stays disabled until the request fails, so a second tap saves no second order.
			if (!bt_sure_order.isEnabled()) {
				break;
			}
			bt_sure_order.setEnabled(false);
			// The Handler is created in onClick, so the delayed run happens on the main thread and
			// can touch views.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initHttpConfirmOrder();
				}
			}, 500);

			
			break;
		}
	}

	/**
	 * 点击确定订单/去支付按钮后初始化网络请求
	 */
	private void initHttpConfirmOrder() {
		// With no network, the button is re-enabled at once so the user can tap again.
		if(!NetCheckUtil.isNetworkAvailable(this)){
            Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
            bt_sure_order.setEnabled(true);
        }else{
        	// Both the success listener and the error listener cancel this dialog.
        	loadingDialog.show();
		String url = "https://api.example/mobile/orders/saveOrders";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("wocao", "response -> " + response);
						if (StringUtil.isEmpty(response)) {
							ToastUtil.showToast(OrderConfirmationActivity.this, "服务器异常");
						}
						try {
							String orderId="";
							JSONObject jsonObject = new JSONObject(response);
							// The reply must hold result and resultDesc. A missing key throws, and
							// the catch below then shows the server error toast.
							boolean result = jsonObject.getBoolean("result");
							String resultDesc = jsonObject.getString("resultDesc");
							if (result) {
								JSONArray jsonArray =jsonObject.getJSONArray("maps");
								// If maps holds several entries, the last ordersId wins; an empty
								// array leaves orderId as "".
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jobject = jsonArray.getJSONObject(i);
									orderId = jobject.getString("ordersId");
								}
								// commit writes synchronously, so the next screen can read
								// ordersId and AllMoney at once.
								SharedPreferences.Editor editor = preference.edit();
								editor.putString("ordersId", orderId);
    							editor.putString("AllMoney", getIntent().getStringExtra("allmoney"));
    							editor.putString("walking", "");
								editor.commit();
								
								if(isRight){
									//智惠打车
									if(MainActivity.mDriverList!=null&&MainActivity.mDriverList.size()!=0){
										// Removing from the last index down keeps each remaining
										// index valid. Both branches empty the list the same way.
										for(int i=MainActivity.mDriverList.size()-1;i>=0;i--){
											MainActivity.mDriverList.remove(i);
										}
									}
									
									Intent intent = new Intent(OrderConfirmationActivity.this,
											WaitCarActivity.class);
									intent.putExtra("orderId", orderId);	//订单号
									intent.putExtra("allmoney", getIntent().getStringExtra("allmoney"));  //预估车费
									// Only this branch passes payStatus "2" and orderStatus "1".
									intent.putExtra("isRight", isRight);  //判断是否为智惠打车
									intent.putExtra("payStatus","2");//支付状态
									intent.putExtra("orderStatus","1");//订单状态
									intent.putExtra("start", getIntent().getStringExtra("start"));
    								intent.putExtra("end", getIntent().getStringExtra("end"));
    								intent.putExtra("time", getIntent().getStringExtra("fromTime"));
									intent.putExtra("personNum", getIntent().getStringExtra("peopleNum"));
									intent.putExtra("startsite", getIntent().getStringExtra("beginAreaSite"));
									intent.putExtra("endsite", getIntent().getStringExtra("endAreaSite"));									startActivity(intent);
									// finish drops this screen, so Back from the next screen skips
									// the confirmation.
									finish();
									
								}else{
									//拼车
									if(MainActivity.mDriverList!=null&&MainActivity.mDriverList.size()!=0){
										for(int i=MainActivity.mDriverList.size()-1;i>=0;i--){
											MainActivity.mDriverList.remove(i);
										}
									}
									
									Intent intent = new Intent(OrderConfirmationActivity.this,PayEntryActivity.class);
									intent.putExtra("orderId", orderId);	//订单号
									intent.putExtra("allmoney", getIntent().getStringExtra("allmoney"));  //预估车费
									intent.putExtra("isRight", isRight);  //判断是否为智惠打车
									intent.putExtra("start", getIntent().getStringExtra("start"));
									intent.putExtra("end", getIntent().getStringExtra("end"));
									intent.putExtra("time", getIntent().getStringExtra("fromTime"));
									intent.putExtra("personNum", getIntent().getStringExtra("peopleNum"));
									intent.putExtra("startsite", getIntent().getStringExtra("beginAreaSite"));
									intent.putExtra("endsite", getIntent().getStringExtra("endAreaSite"));
									startActivity(intent);
									finish();
								}
								// Runs for either mode once the next screen is started, through
								// the static MainActivity.mThis.
								MainActivity.mThis.init();
							}else{
								//弹出提示框
								ToastUtil.showToast(OrderConfirmationActivity.this, resultDesc);
							}
						} catch (Exception e) {
							// Any JSON or parsing exception from the block above ends here.
							e.printStackTrace();
							ToastUtil.showToast(OrderConfirmationActivity.this, "服务器异常");
						}
						// Reached after success, failure and exceptions alike, so the dialog
						// closes and the button works again in each case.
						loadingDialog.cancel();
						bt_sure_order.setEnabled(true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Called for Volley network errors and timeouts, including after the retry
						// allowed below.
						Log.e("wocao", error.getMessage(), error);
						ToastUtil.showToast(OrderConfirmationActivity.this, "服务器异常");
						loadingDialog.cancel();
						bt_sure_order.setEnabled(true);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// City names are sent as ids through ForCityToId, while areas and sites are sent
				// as the raw extras.
				map.put("beginCity", ForCityToId(getIntent().getStringExtra("beginCity")));
				map.put("beginArea", getIntent().getStringExtra("beginArea"));
				map.put("beginAreaSite", getIntent().getStringExtra("beginAreaSite"));
				map.put("endCity", ForCityToId(getIntent().getStringExtra("endCity")));
				map.put("endArea", getIntent().getStringExtra("endArea"));
				map.put("endAreaSite", getIntent().getStringExtra("endAreaSite"));
				map.put("peopleNum", getIntent().getStringExtra("peopleNum"));
				map.put("travelType", getIntent().getStringExtra("travelType"));
				map.put("cost", getIntent().getStringExtra("cost"));
				map.put("phone", tv_phone.getText().toString());
				map.put("fromTime", getIntent().getStringExtra("fromTime"));
				map.put("token", preference.getString("token", ""));
				map.put("orderTotal", getIntent().getStringExtra("allmoney"));
				
				// An empty or missing cityFee is sent as "0.00".
				if(StringUtil.isEmpty(getIntent().getStringExtra("cityFee"))){//等于空传0.00
					map.put("cityFee", "0.00");
				}else{//传实际值
					map.put("cityFee",  getIntent().getStringExtra("cityFee"));
				}
				
				// The label "本人乘车" means the logged-in user rides, so the stored userName is sent
				// instead of the label text.
				if(tv_name.getText().toString().equals("本人乘车")){//登录名
					map.put("userName", preference.getString("userName", ""));
				}else{//乘车人名称
					map.put("userName", tv_name.getText().toString());
				}
				
				if(isRight){
					//智惠打车
					map.put("beforePayType", "2");
				}else{
					//拼车
					map.put("beforePayType", "1");
				}
				map.put("seat", getIntent().getStringExtra("seat"));
				return map;
			}
		};
		// Volley waits up to 500000 ms and allows one retry. With a backoff multiplier of 1.0, the
		// retry timeout grows by 500000 × 1.0 to 1000000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
				1,
				1.0f));
		// The request is queued through the application's shared Volley manager, passing this
		// activity along with it.
		MainApplication.getInstance().getVolleyManager()
				.add(stringRequest, this);
		}
	}

	/**
	 * 改变界面样式
	 */
	private void ChangeUi() {
		// The images swap and the title and button text change together, so they always reflect
		// the current isRight.
		if (isRight) {
			iv_simple.setImageResource(R.drawable.simple);
			iv_simple2.setImageResource(R.drawable.simple2);

			layouttop_text_title.setText("订单确认");
			tv_order.setText("确认订单");
		} else {
			iv_simple.setImageResource(R.drawable.simple2);
			iv_simple2.setImageResource(R.drawable.simple);
			tv_order.setText("去支付");
			layouttop_text_title.setText("去支付");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 1 (from CallCarActivity) replaces the passenger name
		// and phone.
		if(resultCode==RESULT_OK&&requestCode==1){
			tv_name.setText(data.getStringExtra("name"));
			tv_phone.setText(data.getStringExtra("phone"));
		}
	}
	
	/**将中文的城市名转化为对应的id*/
	private String ForCityToId(String name) {
		// Only the two listed names get an id; any other name returns "", which getParams sends as
		// is.
		String cityid="";
		if(name.equals("长沙")){
			cityid="177";
		}else if(name.equals("常德")){
			cityid="182";
		}
		return cityid;
	}
}
