/*
 * Takes a new password, checks it on the device, and posts it to either a registration or a
 * password-update endpoint, together with the phone number and verification code passed in the
 * launching Intent. The Intent extra "type" picks the endpoint in onClick ("1" registers, "2"
 * updates), and initHttp builds the matching parameters. The phone and code come from the extras
 * "phone" and "yanzheng", which TestPhoneInfoActivity supplies with type "2". A tap on the eye
 * area switches the field between masked and plain text. A reply with result true sends the user
 * to LoginActivity and closes this screen.
 */
package com.valdato.intercitybusclientapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valdato.intercitybusclientapp.LoginActivity;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.util.MatchUtil;
import com.valdato.intercitybusclientapp.util.NetCheckUtil;
import com.valdato.intercitybusclientapp.util.ShowRoundProcessDialog;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.RippleViews;

import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences preference;
    private ShowRoundProcessDialog loadingDialog;
    private RippleViews bt_post;
    private EditText edit_password;
    private LinearLayout lv_eye;
    private ImageView iv_eye;
    /**
     * True while the password is shown as plain text. It starts false to match the masked input
     * type set in initView, and each tap on lv_eye flips it.
     */
    private boolean isDisplay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        initView();
        initListener();

    }

    private void initView() {
        ((TextView) findViewById(R.id.layouttop_text_title)).setText("设置密码");
        preference = getSharedPreferences("config", Activity.MODE_PRIVATE);
        Interconfig.mListActivity.add(this);
        loadingDialog = new ShowRoundProcessDialog(this);
        bt_post = (RippleViews) findViewById(R.id.bt_post);
        edit_password = (EditText) findViewById(R.id.edit_password);
        lv_eye = (LinearLayout) findViewById(R.id.lv_eye);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        //设置EditText为密码样式
        edit_password.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    }

    private void initListener() {
        bt_post.setOnClickListener(this);
        lv_eye.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_eye:
                // Switches the field between masked and plain text, and the icon follows the new
                // state: open when shown, close when hidden.
                if (isDisplay) {
                    isDisplay = false;
                    iv_eye.setImageResource(R.drawable.close);
                    //设置EditText为密码样式
                    edit_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isDisplay = true;
                    iv_eye.setImageResource(R.drawable.open);
                    //设置EditText文本为可见的
                    edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

                // Changing the input type moves the cursor, so a field that holds text gets its
                // cursor put back at the end. For example, with "abc123" the cursor goes to index
                // 6. An empty field is skipped.
                CharSequence text = edit_password.getText();
                if (!StringUtil.isEmpty(text + "")) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
            case R.id.bt_post:
                // The checks run in order and stop at the first failure: empty, then shorter than
                // 6 characters, then MatchUtil.isPwd. For example, a 5-character entry shows the
                // length message and the pattern is never tried. Only a password that passes all
                // three reaches the network.
                if (StringUtil.isEmpty(edit_password.getText().toString())) {
                    ToastUtil.showToast(this, "请输入密码");
                } else if (edit_password.getText().toString().length() < 6) {
                    ToastUtil.showToast(this, "密码不能少于6位");
                } else if (!MatchUtil.isPwd(edit_password.getText().toString())) {
                    ToastUtil.showToast(this, "请输入不少于6位字母和数字组合的密码");
                } else {
                    // The "type" extra chooses the endpoint and is passed on, so that initHttp
                    // adds the parameters that endpoint expects.
                    if (getIntent().getStringExtra("type").equals("1")) {
                        String url = "https://api.example/mobile/auth/register.do";
                        initHttp(url, "1");
                    } else if (getIntent().getStringExtra("type").equals("2")) {
                        String url = "https://api.example/mobile/auth/updatePassword.do";
                        initHttp(url, "2");
                    }

                }
                break;
        }

    }

    private void initHttp(String url, String type) {
        // With no network only a toast is shown and the dialog never opens, so there is nothing to
        // cancel.
        if (!NetCheckUtil.isNetworkAvailable(this)) {  // 先检查网络改善用户体验
            Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.show();

            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();  // 参数
            // Both modes send the phone and code as query parameters and the password in the POST
            // body. Registration also sends the phone a second time as loginName.
            if (type.equals("1")) {
                params.addQueryStringParameter("loginName", getIntent().getStringExtra("phone"));
                params.addQueryStringParameter("mobilePhone", getIntent().getStringExtra("phone"));
                params.addQueryStringParameter("checkCode", getIntent().getStringExtra("yanzheng"));
                params.addBodyParameter("password", edit_password.getText().toString());  // 密码
            } else if (type.equals("2")) {
                params.addQueryStringParameter("mobilePhone", getIntent().getStringExtra("phone"));
                params.addQueryStringParameter("checkCode", getIntent().getStringExtra("yanzheng"));
                params.addBodyParameter("password", edit_password.getText().toString());  // 密码
            }

            // Sets the cache expiry of this HttpUtils instance to 10 000 ms.
            http.configCurrentHttpCacheExpiry(1000 * 10);  // 设置缓存过期时间
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    String jsonStr = info.result;
                    System.out.println("返回的json字符串：" + jsonStr);
                    try {
                        // The reply must be JSON with a boolean "result" and a string
                        // "resultDesc", and resultDesc is shown whatever the result. A missing key
                        // or a body that isn't JSON throws into the catch, which shows the generic
                        // server-error toast instead.
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        boolean result = jsonObject.getBoolean("result");
                        String resultDesc = jsonObject.getString("resultDesc");
                        ToastUtil.showToast(SetPasswordActivity.this, resultDesc);
                        if (result) {
                            Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }


                    } catch (Exception e1) {
                        ToastUtil.showToast(SetPasswordActivity.this, "服务器异常");
                    }

                    // Runs after both the success path and the catch, so the dialog closes
                    // whatever the reply held.
                    loadingDialog.cancel();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    System.out.println("请求数据失败！！");
                    // A transport failure gets the same generic server-error toast and also closes
                    // the dialog opened before the request.
                    ToastUtil.showToast(SetPasswordActivity.this, "服务器异常");
                    loadingDialog.cancel();
                }
            });
        }
    }
}
