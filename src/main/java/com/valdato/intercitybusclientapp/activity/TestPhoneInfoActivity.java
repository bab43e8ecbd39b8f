/*
 * Verifies a phone number with a code from the server before a password is set. Tapping
 * tv_yanzheng validates the number and posts it to request a code. On success that view is
 * disabled and becomes a 60-second countdown, driven by a Timer thread that feeds mHandler on the
 * main thread. Tapping bt_next waits 500 ms, validates the number and the entered code, then posts
 * both for checking. A true result opens SetPasswordActivity with the phone, the code and type
 * "2". The phone field is filled from the "phone" extra and can be edited only when a non-empty
 * "ableEdit" extra is present.
 */
package com.valdato.intercitybusclientapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdato.intercitybusclientapp.MainApplication;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.util.NetCheckUtil;
import com.valdato.intercitybusclientapp.util.ShowRoundProcessDialog;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.RippleViews;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TestPhoneInfoActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences preference;
    private ShowRoundProcessDialog loadingDialog;
    private RippleViews bt_next;
    private EditText edit_yanzheng;
    private EditText tv_phone;
    /**
     * A new Timer is created for each successful code request. It is shared by CreateTimeManager,
     * by mHandler (which cancels it when the count reaches zero) and by onDestroy.
     */
    private Timer timer;
    private TextView tv_yanzheng;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textphone);
        initView();
        initListener();

    }

    private void initView() {
        bt_next = (RippleViews) findViewById(R.id.bt_next);
        ((TextView) findViewById(R.id.layouttop_text_title)).setText("验证手机");
        preference = getSharedPreferences("config", Activity.MODE_PRIVATE);
        Interconfig.mListActivity.add(this);
        loadingDialog = new ShowRoundProcessDialog(this);
        tv_phone = (EditText) findViewById(R.id.tv_phone);
        // Any non-empty "ableEdit" value unlocks the field. SettingActivity passes none, so the
        // number it sends cannot be changed here.
        if (StringUtil.isEmpty(getIntent().getStringExtra("ableEdit"))) {
            tv_phone.setEnabled(false);
        } else {
            tv_phone.setEnabled(true);
        }
        tv_phone.setText(getIntent().getStringExtra("phone"));
        tv_yanzheng = (TextView) findViewById(R.id.tv_yanzheng);
        edit_yanzheng = (EditText) findViewById(R.id.edit_yanzheng);

    }

    private void initListener() {
        bt_next.setOnClickListener(this);
        tv_yanzheng.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A code is requested only for a number that passes isPhoneNumber. The same
            // tv_yanzheng view is both the trigger and the countdown display.
            case R.id.tv_yanzheng:
                if (StringUtil.isEmpty(tv_phone.getText().toString())) {
                    ToastUtil.showToast(this, "请输入手机号");
                } else if (!isPhoneNumber(tv_phone.getText().toString())) {
                    ToastUtil.showToast(this, "手机不合规");
                } else {
                    initHttpVerification();
                }
                break;
            case R.id.bt_next:
                // The checks run on the main thread 500 ms after the tap and read the fields as
                // they are at that moment. They go in this order: phone empty, phone format, code
                // empty.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (StringUtil.isEmpty(tv_phone.getText().toString())) {
                            ToastUtil.showToast(TestPhoneInfoActivity.this, "请输入手机号");
                        } else if (!isPhoneNumber(tv_phone.getText().toString())) {
                            ToastUtil.showToast(TestPhoneInfoActivity.this, "手机不合规");
                        } else if (StringUtil.isEmpty(edit_yanzheng.getText().toString())) {
                            ToastUtil.showToast(TestPhoneInfoActivity.this, "请输入验证码");
                        } else {
                            initHttpCheckCode(tv_phone.getText().toString(), edit_yanzheng.getText().toString());
                        }
                    }

                }, 500);
                break;
        }

    }

    private void initHttpCheckCode(final String mobilephone, final String checkCode) {
        if (!NetCheckUtil.isNetworkAvailable(this)) {  // 先检查网络改善用户体验
            Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.show();
            String url = "https://api.example/mobile/auth/validateRomdom";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("wocao", "response -> " + response);
                            if (StringUtil.isEmpty(response)) {
                                ToastUtil.showToast(TestPhoneInfoActivity.this, "服务器异常");
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean result = jsonObject.getBoolean("result");
                                String resultDesc = jsonObject.optString("resultDesc");
                                // An empty or missing resultDesc is replaced with a wrong-code
                                // message, so a false result always shows some text.
                                if (StringUtil.isEmpty(resultDesc)) {
                                    resultDesc = "验证码错误";
                                }
                                if (result) {
                                    // The phone and code are passed on as the extras "phone" and
                                    // "yanzheng". SetPasswordActivity sends them as mobilePhone
                                    // and checkCode along with the new password. This screen stays
                                    // open behind it.
                                    Intent intent = new Intent(TestPhoneInfoActivity.this, SetPasswordActivity.class);
                                    intent.putExtra("phone", tv_phone.getText().toString());
                                    intent.putExtra("yanzheng", edit_yanzheng.getText().toString());
                                    intent.putExtra("type", "2");
                                    startActivity(intent);
                                } else {
                                    ToastUtil.showToast(TestPhoneInfoActivity.this, resultDesc);
                                }

                            } catch (Exception e1) {
                                ToastUtil.showToast(TestPhoneInfoActivity.this, "服务器异常");
                            }

                            // Reached after the success branch, the failure branch and the catch,
                            // so the dialog closes once any response arrives.
                            loadingDialog.cancel();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("wocao", error.getMessage(), error);
                    ToastUtil.showToast(TestPhoneInfoActivity.this, "服务器异常");
                    loadingDialog.cancel();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // Volley builds the body from the final arguments captured when
                    // initHttpCheckCode was called; the fields are not read again.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("mobilePhone", mobilephone);
                    map.put("checkCode", checkCode);

                    return map;
                }
            };
            MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
        }
    }

    private void initHttpVerification() {
        if (!NetCheckUtil.isNetworkAvailable(this)) {  // 先检查网络改善用户体验
            Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.show();
            String url = "https://api.example/mobile/auth/sendPwdMS.do";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("wocao", "response -> " + response);
                            if (StringUtil.isEmpty(response)) {
                                ToastUtil.showToast(TestPhoneInfoActivity.this, "服务器异常");
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean result = jsonObject.getBoolean("result");
                                String resultDesc = jsonObject.optString("resultDesc");
                                ToastUtil.showToast(TestPhoneInfoActivity.this, resultDesc);
                                if (result) {
                                    // Disabling the view blocks a second request until the
                                    // countdown reaches zero and mHandler enables it again.
                                    tv_yanzheng.setEnabled(false);
                                    CreateTimeManager();
                                } else {
                                    ToastUtil.showToast(TestPhoneInfoActivity.this, resultDesc);
                                }

                            } catch (Exception e1) {
                                ToastUtil.showToast(TestPhoneInfoActivity.this, "服务器异常");
                            }
                            loadingDialog.cancel();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("wocao", error.getMessage(), error);
                    ToastUtil.showToast(TestPhoneInfoActivity.this, "服务器异常");
                    loadingDialog.cancel();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> map = new HashMap<String, String>();
                    // Unlike initHttpCheckCode, this reads the number from the field at the moment
                    // Volley builds the body.
                    map.put("mobilePhone", tv_phone.getText().toString());// 账号
                    return map;
                }
            };
            MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
        }
    }

    // 定时器：每秒倒数一次，从60开始
    protected void CreateTimeManager() {
        // A new Timer is made on each call. Its task runs at once and then every 1000 ms, keeping
        // its own counter i that starts at 60.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            int i = 60;

            @Override
            public void run() {
                Message msg = new Message();
                // Post-decrement sends the current value, so the messages carry 60, 59 and so on
                // down to 0. That makes 61 messages over about 60 seconds, and the last one, zero,
                // stops the timer.
                msg.what = i--;
                // The TimerTask runs on the Timer's background thread, so the view update is
                // handed to mHandler instead of being done here.
                mHandler.sendMessage(msg);

            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, so no message arrives after the activity is destroyed.
        // timer is null if no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Uses the same pattern as SettingActivity.isPhoneNumber: 11 digits, a whole-string match, and
     * 15 may not be followed by 4.
     */
    public static boolean isPhoneNumber(String number) {
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(number);
        return m.find();
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * may update tv_yanzheng.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A positive count shows the seconds left; for example, 42 shows "42秒". Zero restores
            // the label, cancels the timer and enables the view for a new request.
            if (msg.what > 0) {
                tv_yanzheng.setText(msg.what + "秒");
            } else {
                tv_yanzheng.setText("获取验证码");
                timer.cancel();
                tv_yanzheng.setEnabled(true);
            }
        }
    };
}
