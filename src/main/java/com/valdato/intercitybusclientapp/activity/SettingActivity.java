/*
 * Shows the phone number stored under "loginname" in the "config" preferences and offers two
 * actions. Changing the password validates that number with isPhoneNumber, then opens
 * TestPhoneInfoActivity with the number and type "2", which leads on to the update request in
 * SetPasswordActivity. Logging out posts the stored uuid to the server. Once a JSON reply is
 * parsed, it calls MainActivity.mThis.unBindAlias with that uuid, blanks the stored token, uuid
 * and login name, finishes MainActivity and opens LoginActivity.
 */
package com.valdato.intercitybusclientapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdato.intercitybusclientapp.LoginActivity;
import com.valdato.intercitybusclientapp.MainActivity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences preference;
    private ShowRoundProcessDialog loadingDialog;
    private EditText edit_yanzheng;
    private TextView tv_phone, tv_changepassword;
    private RippleViews rlv_logout;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initListener();

    }

    private void initView() {
        ((TextView) findViewById(R.id.layouttop_text_title)).setText("设置");
        preference = getSharedPreferences("config", Activity.MODE_PRIVATE);
        Interconfig.mListActivity.add(this);
        loadingDialog = new ShowRoundProcessDialog(this);
        tv_changepassword = (TextView) findViewById(R.id.tv_changepassword);
        rlv_logout = (RippleViews) findViewById(R.id.rlv_logout);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        // Shows an empty string when no login name is saved; in that case a change-password tap
        // stops at the empty-number toast.
        tv_phone.setText(preference.getString("loginname", ""));

    }

    private void initListener() {
        tv_changepassword.setOnClickListener(this);
        rlv_logout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_changepassword:
                if (StringUtil.isEmpty(tv_phone.getText().toString())) {
                    ToastUtil.showToast(this, "请输入手机号");
                } else if (!isPhoneNumber(tv_phone.getText().toString())) {
                    ToastUtil.showToast(this, "手机不合规");
                } else {
                    // No "ableEdit" extra is passed, so TestPhoneInfoActivity opens with its phone
                    // field disabled and the user verifies this stored number.
                    Intent intent = new Intent(SettingActivity.this, TestPhoneInfoActivity.class);
                    intent.putExtra("phone", tv_phone.getText().toString());
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }
                break;
            case R.id.rlv_logout:
                initHttpLogout();
                break;
        }
    }

    private void initHttpLogout() {
        if (!NetCheckUtil.isNetworkAvailable(this)) {  // 先检查网络改善用户体验
            Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.show();
            String url = "https://api.example/mobile/auth/loginOut.do";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("wocao", "response -> " + response);
                            // An empty reply shows the toast but still goes on to parsing. Parsing
                            // an empty string throws, so control lands in the catch.
                            if (StringUtil.isEmpty(response)) {
                                ToastUtil.showToast(SettingActivity.this, "服务器异常");
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean result = jsonObject.getBoolean("result");
                                String resultDesc = jsonObject.optString("resultDesc");
                                // A false result only shows the server's message. The local
                                // session below is cleared either way, so the device is logged out
                                // whenever the reply parses.
                                if (!result) {
                                    ToastUtil.showToast(SettingActivity.this, resultDesc);
                                }
                                // unBindAlias must read the uuid before the editor below blanks
                                // it. Doing the steps the other way round would pass it an empty
                                // string.
                                if (MainActivity.mThis != null) {
                                    MainActivity.mThis.unBindAlias(preference.getString("uuid", ""));
                                }
                                SharedPreferences.Editor editor = preference.edit();
                                editor.putString("token", "");
                                editor.putString("uuid", "");
                                editor.putString("loginname", "");
                                // commit writes synchronously, so the blanked values are saved
                                // before LoginActivity starts.
                                editor.commit();
                                // Both uses of the static MainActivity.mThis are guarded, because
                                // the reference can be null.
                                if (MainActivity.mThis != null) {
                                    MainActivity.mThis.finish();
                                }
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();

                            } catch (Exception e1) {
                            }
                            // If parsing throws, the empty catch leaves the preferences as they
                            // were and the screen open; only the dialog is closed.
                            loadingDialog.cancel();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("wocao", error.getMessage(), error);
                    ToastUtil.showToast(SettingActivity.this, "服务器异常");

                    loadingDialog.cancel();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // Volley asks for these when it builds the POST body, so the uuid is read at
                    // send time. The "source" value is always "1".
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("uuid", preference.getString("uuid", ""));
                    map.put("source", "1");
                    return map;
                }
            };
            // Allows one retry after a 500 000 ms timeout, with a backoff multiplier of 1.0.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
            // Queues the request through the application's shared Volley manager, passing this
            // activity along with it.
            MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
        }
    }

    /**
     * Matches only whole 11-digit numbers: the ^ and $ anchors make find() test the entire string.
     * The first three digits must be 13x, 14x, or 16x to 19x, or 15 followed by any digit except
     * 4. For example, "13812345678" passes, while "15412345678" and the 10-digit "1381234567"
     * fail.
     */
    public static boolean isPhoneNumber(String number) {
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(number);
        return m.find();
    }
}
