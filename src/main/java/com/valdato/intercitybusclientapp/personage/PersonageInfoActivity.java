/*
 * Shows and edits the signed-in user's profile: phone, nickname, sex, birth month, industry and
 * head image. onCreate fills the fields from the "config" SharedPreferences, then a form POST
 * fetches the server record and overwrites them. Tapping a field opens one of four full-screen
 * popups that write the choice back into its TextView. The head image goes from camera or gallery
 * through the system crop into tempFile and is uploaded by ImageUploadUtil, which is handed
 * mHandler; the worker thread in setHeadClient also reports back through mHandler. The save button
 * posts all fields as JSON and, on success, stores name and image in preferences and finishes.
 */
package com.valdato.intercitybusclientapp.personage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valdato.intercitybusclientapp.MainApplication;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.util.ImageUploadUtil;
import com.valdato.intercitybusclientapp.util.ImageUtil;
import com.valdato.intercitybusclientapp.util.NetCheckUtil;
import com.valdato.intercitybusclientapp.util.Options;
import com.valdato.intercitybusclientapp.util.ShowRoundProcessDialog;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.CircleImageView;
import com.valdato.intercitybusclientapp.view.PickerView;
import com.valdato.intercitybusclientapp.view.PickerView.onSelectListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人资料
 *
 */
public class PersonageInfoActivity extends BaseActivity implements OnClickListener {

    /* 用来标识请求照相功能的activity */
    private static final int CAMERA_WITH_DATA = 1;
    /* 用来标识请求gallery的activity */
    private static final int PHOTO_PICKED_WITH_DATA = 2;
    /* 拍照的照片存储位置 */
    private static final String PHOTO_FILE_PATH = getPath(Environment.getExternalStorageDirectory() + "/CutPictureDemo");
    /* 照片的文件名 */
    private static final String PHOTO_FILE_NAME = "photo.jpg";
    /**
     * Views found in initView; tv_boy and tv_girl belong to the sex popup and stay null until
     * showPopSex inflates it.
     */
    private TextView tv_phone, tv_sex, tv_boy, tv_girl, tv_birth, tv_work;
    private EditText edit_name;
    /**
     * Each popup is non-null only while shown; closePop dismisses and nulls all four, so every
     * later tap inflates a fresh one that re-reads the current field values.
     */
    private PopupWindow popupHead, popupWork, popupBirth, popupSex;
    private CircleImageView iv_head;
    // 图片缓存技术
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display options for the head image, taken from Options in initView.
     */
    private DisplayImageOptions options;

    /**
     * Industry names in the same order as the list given to the picker, so an index in current
     * maps a selected text back to its label.
     */
    private String[] works;
    /**
     * current is kept between openings of the industry popup, so it reopens on the last selected
     * entry; currentyear and currentmonth are recomputed from tv_birth each time the birth popup
     * is built.
     */
    private int current = 0, currentyear = 0, currentmonth = 0;
    /**
     * Static handle on the "config" preferences, assigned in initView before any read; the methods
     * and popups read login data and pending birth picks from it.
     */
    public static SharedPreferences preference;
    /**
     * Camera output file, crop target and upload source for the head image; created empty by
     * getFile if absent.
     */
    private File tempFile;
    /**
     * Head image path sent as userImg on save; loaded in initView from headurl, falling back to
     * userImg, and saving is refused while it is empty.
     */
    public static String urlPath = "";

    /**
     * Profile record id from the last fetch, sent back in basicUser; stays "0" when the server
     * record has no basicUser object.
     */
    private String uuid = "0";

    // 上次网络请求的数据
    private String username;
    /**
     * Sex code as received; GetSex shows "1" as 男 and "2" as 女.
     */
    private String sex;
    private String birthday;
    private String industry;
    /**
     * Shown in tv_phone once the fetch succeeds.
     */
    private String loginName;
    private ShowRoundProcessDialog loadingDialog;
    private RequestQueue mQueue;

    private String mFilePath;
    /**
     * Set by mHandler on message 0; makes setHeadClient answer "bendi", so SetHeadUi shows the
     * local headpath file instead of a remote URL.
     */
    private boolean isBendi = false;
    /**
     * Set before the crop activity starts and again after its result; while true, onStart skips
     * setHead, so returning from cropping doesn't replace the cropped image with the stored one.
     * Cleared after a successful save.
     */
    private boolean isCrop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personageinfo);
        // initView must run first, because initListener attaches listeners to the views it looks
        // up.
        initView();
        initListener();
    }



    /* 程序初始化操作 */
    private void initView() {
        ((TextView) findViewById(R.id.layouttop_text_title)).setText("个人资料");
        loadingDialog = new ShowRoundProcessDialog(this);
        options = Options.getListOptions();
        // The shared ImageLoader must be initialised before any displayImage call, and the first
        // such call can come from setHead in onStart.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // getPath already tried to create PHOTO_FILE_PATH's directory when the class loaded; this
        // creates the empty photo file inside it.
        tempFile = getFile(PHOTO_FILE_PATH + "/" + PHOTO_FILE_NAME);
        // 保存修改
        final TextView layouttop_text_city = (TextView) findViewById(R.id.layouttop_text_city);
        layouttop_text_city.setVisibility(View.VISIBLE);
        layouttop_text_city.setText("保存");
        layouttop_text_city.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Checks run in order, nickname first and then head image; the profile is posted
                // only when both are non-empty.
                if (StringUtil.isEmpty(edit_name.getText().toString())) {
                    ToastUtil.showToast(PersonageInfoActivity.this, "请输入昵称");
                } else if (StringUtil.isEmpty(urlPath)) {
                    ToastUtil.showToast(PersonageInfoActivity.this, "请设置头像");
                } else {
                    initHttpSave();
                }

            }
        });
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birth = (TextView) findViewById(R.id.tv_birth);
        tv_work = (TextView) findViewById(R.id.tv_work);
        iv_head = ((CircleImageView) findViewById(R.id.iv_head));
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        edit_name = (EditText) findViewById(R.id.edit_name);
        // Must be assigned before the reads below and before onStart calls setHead.
        preference = getSharedPreferences("config", Context.MODE_PRIVATE);
        // 赋值
        tv_phone.setText(preference.getString("loginname", ""));
        edit_name.setText(preference.getString("loginname", ""));

        // headurl wins over userImg; with neither set, urlPath becomes empty and saving is blocked
        // until a head image exists.
        if (!StringUtil.isEmpty(preference.getString("headurl", ""))) {
            urlPath = preference.getString("headurl", "");
        } else {
            if (!StringUtil.isEmpty(preference.getString("userImg", ""))) {
                urlPath = preference.getString("userImg", "");
            } else {
                urlPath = "";
            }
        }

        // 加载数据
        initHttp();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while a crop is in progress so the image set in onActivityResult stays on
        // screen.
        if (!isCrop) {
            setHead();
        }
    }

    /**
     * 加载头像
     */
    private void setHead() {
        // A non-empty userImg is a server path, resolved on a worker thread by setHeadClient;
        // otherwise the locally saved headpath is shown, or the default icon when that is empty
        // too.
        if (StringUtil.isEmpty(preference.getString("userImg", ""))) {
            if (StringUtil.isEmpty(preference.getString("headpath", ""))) {
                iv_head.setImageResource(R.drawable.nav_icon_admin_def);
            } else {
                String uri = Uri.decode(preference.getString("headpath", ""));
                imageLoader.displayImage("file://" + uri, iv_head, options);
            }
        } else {
            // setHeadClient runs off the UI thread and hands its result back through mHandler,
            // which applies it on the UI thread.
            new Thread() {
                public void run() {
                    setHeadClient();
                }
            }.start();
        }
    }

    protected void SetHeadUi(String url) {
        if (StringUtil.isEmpty(url)) {
            iv_head.setImageResource(R.drawable.nav_icon_admin_def);
        } else if (url.equals("bendi")) {
            String uri = Uri.decode(preference.getString("headpath", ""));
            imageLoader.displayImage("file://" + uri, iv_head, options);
        } else {
            imageLoader.displayImage(url, iv_head, options);
        }


    }

    private void initHttpSave() {
        // Without a network the save stops after a toast, and the dialog is never shown.
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        // 传递的参数
        Map<String, Object> map = new HashMap<String, Object>();
        // 传递的参数
        Map<String, String> basicUser = new HashMap<String, String>();
        // Top-level fields identify the account and carry name and head image; sex, birthday,
        // industry and both ids go in the nested basicUser object.
        map.put("loginName", preference.getString("loginname", ""));
        map.put("userName", edit_name.getText().toString());
        map.put("userImg", urlPath);
        // Sex is sent as a code: 男 becomes "1", 女 becomes "2", and anything else becomes "".
        basicUser.put("sex", SetSex(tv_sex.getText().toString()));
        basicUser.put("userId", preference.getString("uuid", ""));
        basicUser.put("industry", tv_work.getText().toString());
        basicUser.put("birthday", tv_birth.getText().toString());
        // uuid is the record id from initHttp, or "0" if none came back, while userId is the
        // stored login uuid.
        basicUser.put("uuid", uuid);
        map.put("basicUser", basicUser);
        String url = "https://api.busline.example/mobile/auth/modifyUser.do";
        // 序列化Json
        JSONObject object = new JSONObject(map);
        // Volley 网络请求创建
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                Log.e("", response.toString());
                if (StringUtil.isEmpty(response.toString())) {
                    ToastUtil.showToast(PersonageInfoActivity.this, "服务器异常");
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // result decides success; resultDesc is shown to the user in either case.
                    boolean result = jsonObject.getBoolean("result");
                    String resultDesc = jsonObject.getString("resultDesc");
                    ToastUtil.showToast(PersonageInfoActivity.this, resultDesc);
                    // On success the activity finishes, and the new name and head path are stored
                    // under userName and userImg, which setHead reads next time; both image flags
                    // are reset.
                    if (result) {
                        finish();
                        Editor editor = preference.edit();
                        editor.putString("userName", edit_name.getText().toString());
                        editor.putString("userImg", urlPath);
                        editor.commit();
                        isBendi = false;
                        isCrop = false;
                    }
                } catch (Exception e) {
                    // Any parse error, including a missing result or resultDesc key, shows a
                    // generic server error.
                    ToastUtil.showToast(PersonageInfoActivity.this, "服务器异常");
                }
                // The dialog is closed on every path through this listener.
                loadingDialog.cancel();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", error.getMessage(), error);
                ToastUtil.showToast(PersonageInfoActivity.this, "服务器异常");
                loadingDialog.cancel();
            }
        }) {

            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                // Headers mark both the request body and the expected reply as JSON.
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        // 把request加入requestQueue中
        MainApplication.getInstance().getVolleyManager().add(jsonRequest, this);
    }

    /**
     * Maps the displayed label to the server code: "男" → "1", "女" → "2", and anything else, such
     * as an unset label, → "".
     */
    private String SetSex(String str) {
        String sex = "";
        if (str.equals("男")) {
            sex = "1";
        } else if (str.equals("女")) {
            sex = "2";
        }
        return sex;
    }

    /**
     * Inverse of SetSex: "1" → "男", "2" → "女", and any other code → "", which blanks tv_sex.
     */
    private String GetSex(String str) {
        String sex = "";
        if (str.equals("1")) {
            sex = "男";
        } else if (str.equals("2")) {
            sex = "女";
        }
        return sex;
    }

    // 网络请求数据
    private void initHttp() {
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        // URL
        String url = "https://api.busline.example/mobile/auth/queryAuthUser.do";
        // The fetch is a form POST, unlike the JSON save; getParams supplies the stored uuid and
        // token.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("wocao", "response -> " + response);
                if (StringUtil.isEmpty(response)) {
                    ToastUtil.showToast(PersonageInfoActivity.this, "服务器异常");
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean result = jsonObject.getBoolean("result");
                    String resultDesc = jsonObject.getString("resultDesc");
                    ToastUtil.showToast(PersonageInfoActivity.this, resultDesc);
                    // Each bean overwrites username and loginName, so with several beans the last
                    // one ends up in the views.
                    if (result) {
                        JSONArray jsonArray = jsonObject.getJSONArray("beans");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            username = object.getString("userName");
                            loginName = object.getString("loginName");

                            JSONObject jObject = object.optJSONObject("basicUser");
                            // uuid is reset for each bean, so a bean without basicUser leaves it
                            // at "0", and the save then sends "0".
                            uuid = "0";
                            if (!(jObject == null)) {
                                birthday = jObject.getString("birthday");
                                industry = jObject.getString("industry");
                                sex = jObject.getString("sex");
                                uuid = jObject.getString("uuid");
                            }
                            // Views change only for non-empty values, keeping whatever the layout
                            // or an earlier bean put there.
                            if (!StringUtil.isEmpty(birthday)) {
                                tv_birth.setText(birthday);
                            }
                            if (!StringUtil.isEmpty(industry)) {
                                tv_work.setText(industry);
                            }
                            if (!StringUtil.isEmpty(sex)) {
                                tv_sex.setText(GetSex(sex));
                            }
                        }
                        tv_phone.setText(loginName);
                        edit_name.setText(username);
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; the dialog is still closed below.
                    e.printStackTrace();
                }
                loadingDialog.cancel();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("wocao", error.getMessage(), error);
                ToastUtil.showToast(PersonageInfoActivity.this, "服务器异常");
                loadingDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", preference.getString("uuid", ""));
                map.put("token", preference.getString("token", ""));
                return map;
            }
        };
        // 把request加入requestQueue中
        MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
    }

    private void initListener() {
        // All four fields share onClick, which dispatches by view id.
        tv_sex.setOnClickListener(this);
        tv_birth.setOnClickListener(this);
        tv_work.setOnClickListener(this);
        iv_head.setOnClickListener(this);
    }

    /**
     * Each tapped field opens its popup; ids not listed are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                showPopHead();
                break;
            case R.id.tv_sex:
                showPopSex();
                break;
            case R.id.tv_birth:
                showPopBirth();
                break;
            case R.id.tv_work:
                showPopWork();
                break;
        }
    }

    private void showPopHead() {
        // The null guard keeps a second tap from stacking a popup while one is shown; closePop
        // nulls the field, so the next tap builds the popup anew. The other three popups follow
        // the same pattern.
        if (popupHead == null) {
            View view = getLayoutInflater().inflate(R.layout.pophead, null);
            RelativeLayout rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
            // Alpha 100 of 255 makes the backdrop semi-transparent.
            rl_bg.getBackground().setAlpha(100);
            TextView tv_camara = (TextView) view.findViewById(R.id.tv_camara);
            tv_camara.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // 调用系统相机
                    CallSystemCamera();
                    // The popup is dismissed right after the camera starts, before any result
                    // returns.
                    closePop();
                }
            });
            TextView tv_bendi = (TextView) view.findViewById(R.id.tv_bendi);
            tv_bendi.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // 调用系统相册
                    CallSystemPhoto();
                    closePop();
                }
            });
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    closePop();
                }
            });
            popupHead = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupHead.setBackgroundDrawable(new BitmapDrawable());
            popupHead.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            popupHead.setOutsideTouchable(true);
            popupHead.setFocusable(true);
        }
    }

    private void showPopWork() {
        if (popupWork == null) {
            View view = getLayoutInflater().inflate(R.layout.popwork, null);
            LinearLayout ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
            ll_all.getBackground().setAlpha(100);
            PickerView work_pv = (PickerView) view.findViewById(R.id.work_pv);
            // The list and works must hold the same entries in the same order, because onSelect
            // maps the picked text back to its index in works.
            List<String> work = new ArrayList<String>();
            work.add("互联网/电子商务");
            work.add("服装/纺织/皮革");
            work.add("快速消费品(食品,饮料,化妆品)");
            work.add("计算机软件");
            work.add("金融/投资/证券");
            work.add("贸易/进出口");
            work.add("教育/培训/院校");
            work.add("专业服务(咨询,人力资源,财会)");
            work.add("汽车及零配件");
            work.add("电子技术/半导体/集成电路");
            works = new String[]{"互联网/电子商务", "服装/纺织/皮革", "快速消费品(食品,饮料,化妆品)", "计算机软件", "金融/投资/证券", "贸易/进出口",
                    "教育/培训/院校", "专业服务(咨询,人力资源,财会)", "汽车及零配件", "电子技术/半导体/集成电路",};
            // Opens on current, so a reopened popup starts where the last selection left it; the
            // first time that is index 0.
            work_pv.setData(work, current);
            work_pv.setOnSelectListener(new onSelectListener() {
                public void onSelect(String text) {
                    // Linear search over the ten entries; when nothing matches, current keeps its
                    // old value.
                    for (int i = 0; i < works.length; i++) {
                        if (text.equals(works[i])) {
                            current = i;
                        }
                    }
                }
            });
            TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure_long);
            tv_sure.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Only confirming writes the industry; cancelling leaves tv_work unchanged,
                    // though current keeps the last selection.
                    tv_work.setText(works[current]);
                    closePop();
                }
            });
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel_long);
            tv_cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    closePop();
                }
            });
            popupWork = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWork.setBackgroundDrawable(new BitmapDrawable());
            popupWork.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            popupWork.setOutsideTouchable(true);
            popupWork.setFocusable(true);
        }
    }

    private void showPopBirth() {
        if (popupBirth == null) {
            View view = getLayoutInflater().inflate(R.layout.popbirth, null);
            LinearLayout ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
            ll_all.getBackground().setAlpha(100);
            PickerView year_pv = (PickerView) view.findViewById(R.id.year_pv);
            List<String> year = new ArrayList<String>();
            // Years 1940 to 2015, 76 entries, so an index is the year minus 1940.
            for (int i = 1940; i < 2016; i++) {
                year.add(i + "");
            }
            for (int i = 1940; i < 2016; i++) {
                // Finds the start index from the first four characters of tv_birth: for "1990年05月"
                // the year is "1990", so currentyear becomes 50.
                if (tv_birth.getText().toString().substring(0, 4).equals("" + i)) {
                    currentyear = i - 1940;
                }
            }
            year_pv.setData(year, currentyear);
            // Picks are held in the year preference until they are confirmed or cancelled, not in
            // a field.
            year_pv.setOnSelectListener(new onSelectListener() {
                public void onSelect(String text) {
                    Editor editor = preference.edit();
                    editor.putString("year", text);
                    editor.commit();
                }
            });
            PickerView month_pv = (PickerView) view.findViewById(R.id.month_pv);
            List<String> month = new ArrayList<String>();
            for (int i = 1; i < 13; i++) {
                // Months are zero-padded, from "01" to "12".
                month.add(i < 10 ? "0" + i : "" + i);
            }
            for (int i = 1; i < 13; i++) {
                // For "1990年05月", substring(5) gives "05月"; removing 月 leaves "05", which is
                // parsed as 5 and padded back to "05". That matches i = 5, so currentmonth becomes
                // 4.
                int birthmonth = Integer.parseInt(tv_birth.getText().toString().substring(5).replace("月", ""));
                String birthMonthText = "";
                if (birthmonth > 0 && birthmonth < 10) {
                    birthMonthText = "0" + birthmonth;
                } else {
                    birthMonthText = birthmonth + "";
                }
                if (birthMonthText.equals(i < 10 ? "0" + i : "" + i)) {
                    currentmonth = i - 1;
                }
            }
            month_pv.setData(month, currentmonth);
            month_pv.setOnSelectListener(new onSelectListener() {
                public void onSelect(String text) {
                    Editor editor = preference.edit();
                    editor.putString("month", text);
                    editor.commit();
                }
            });
            TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure_long);
            tv_sure.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // With no pending year pick, or one equal to the shown year, the shown year is
                    // kept; otherwise the picked year is used.
                    String year = "";
                    if (preference.getString("year", "").equals("")) {
                        year = tv_birth.getText().toString().substring(0, 4);
                    } else {
                        if (preference.getString("year", "").equals(tv_birth.getText().toString().substring(0, 4))) {
                            year = tv_birth.getText().toString().substring(0, 4);
                        } else {
                            year = preference.getString("year", "");
                        }
                    }
                    // With no pending month pick, the month is the text after the year, for
                    // example "05" from "1990年05月"; otherwise the value equals the picked month.
                    String month = "";
                    if (preference.getString("month", "").equals("")) {
                        month = tv_birth.getText().toString().substring(5).replace("月", "");
                        if (month.equals("0")) {
                            month = tv_birth.getText().toString().substring(5, 7);
                        }
                    } else {
                        if (preference.getString("month", "").equals(tv_birth.getText().toString().substring(5, 6))) {
                            month = tv_birth.getText().toString().substring(5, 6);
                        } else {
                            month = preference.getString("month", "");
                        }
                    }
                    // For example, picks "1992" and "07" turn "1990年05月" into "1992年07月".
                    tv_birth.setText(year + "年" + month + "月");
                    closePop();
                }
            });
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel_long);
            tv_cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Cancel clears the pending picks so a later popup doesn't confirm a stale
                    // choice; onDestroy does the same.
                    Editor editor = preference.edit();
                    editor.putString("year", "");
                    editor.putString("month", "");
                    editor.commit();
                    closePop();
                }
            });
            popupBirth = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupBirth.setBackgroundDrawable(new BitmapDrawable());
            popupBirth.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            popupBirth.setOutsideTouchable(true);
            popupBirth.setFocusable(true);
        }
    }

    /**
     * 调用系统照相功能
     */
    private void CallSystemCamera() {
        // The camera is started only when external storage is mounted, since its output goes to
        // tempFile there; otherwise the tap does nothing.
        if (hasSdcard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full picture into tempFile, which
            // onActivityResult then crops.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        }
    }

    /**
     * 判断是否有SD卡
     *
     * @return
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 调用系统相册
     */
    private void CallSystemPhoto() {
        // The gallery result carries the picked image's URI in data, which onActivityResult passes
        // to crop.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending birth picks so they don't carry over into the next visit.
        Editor editor = preference.edit();
        editor.putString("year", "");
        editor.putString("month", "");
        editor.commit();
    }

    private void showPopSex() {
        if (popupSex == null) {
            View view = getLayoutInflater().inflate(R.layout.popsex, null);
            RelativeLayout rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
            rl_bg.getBackground().setAlpha(100);
            // tv_boy and tv_girl are fields because ChangeSexUi styles them, and it runs only
            // after both are assigned.
            tv_boy = (TextView) view.findViewById(R.id.tv_boy);
            tv_boy.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    tv_sex.setText("男");
                    closePop();
                }
            });

            tv_girl = (TextView) view.findViewById(R.id.tv_girl);
            tv_girl.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    tv_sex.setText("女");
                    closePop();
                }
            });

            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    closePop();
                }
            });
            ChangeSexUi();
            popupSex = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupSex.setBackgroundDrawable(new BitmapDrawable());
            popupSex.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            popupSex.setOutsideTouchable(true);
            popupSex.setFocusable(true);
        }
    }

    /**
     * Highlights the current sex with 18sp dark text and dims the other to 16sp grey; when tv_sex
     * holds neither label, the layout's styling stays.
     */
    private void ChangeSexUi() {
        if (tv_sex.getText().toString().equals("男")) {
            tv_boy.setTextSize(18);
            tv_boy.setTextColor(0xff333333);
            tv_girl.setTextSize(16);
            tv_girl.setTextColor(0xff999999);
        } else if (tv_sex.getText().toString().equals("女")) {
            tv_boy.setTextSize(16);
            tv_boy.setTextColor(0xff999999);
            tv_girl.setTextSize(18);
            tv_girl.setTextColor(0xff333333);
        }
    }

    /**
     * Dismisses whichever popup is open and nulls all four fields, so each show method's null
     * guard lets the next tap rebuild its popup.
     */
    private void closePop() {
        if (popupBirth != null) {
            popupBirth.dismiss();
            popupBirth = null;
        }
        if (popupHead != null) {
            popupHead.dismiss();
            popupHead = null;
        }
        if (popupSex != null) {
            popupSex.dismiss();
            popupSex = null;
        }
        if (popupWork != null) {
            popupWork.dismiss();
            popupWork = null;
        }
    }

    /**
     * 手机系统截图
     *
     * @param uri
     * @param cutImgUri
     */
    private void crop(Uri uri, Uri cutImgUri) {
        // Asks for a 4:5 frame scaled to 400×500 JPEG; with return-data false, the result is
        // written to cutImgUri instead of being returned in the Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 500);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cutImgUri);

        // Set before launching so the onStart that runs on return skips setHead; request code 3
        // marks the crop result in onActivityResult.
        isCrop = true;
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {

            // Camera input and crop output are both tempFile, so the crop overwrites the photo in
            // place.
            if (requestCode == CAMERA_WITH_DATA) {
                /*
                 * 剪切拍照保存的图片, 直接读取保存路径
                 */

                crop(Uri.fromFile(tempFile), Uri.fromFile(tempFile));
                return;
            } else if (requestCode == PHOTO_PICKED_WITH_DATA) {
                // A gallery pick supplies its URI in data; the cropped copy still goes to
                // tempFile.
                if (data != null) {
                    crop(data.getData(), Uri.fromFile(tempFile));
                }
            } else if (requestCode == 3) {
                if (data != null) {
                    // The cropped image is read from tempFile, not from data; it is shown at once
                    // and then uploaded, with the loading dialog and mHandler passed to
                    // ImageUploadUtil.
                    Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(tempFile));
                    System.out.println("图片：" + Uri.fromFile(tempFile));
                    iv_head.setImageBitmap(bitmap);
                    isCrop = true;
                    loadingDialog.show();
                    ImageUploadUtil imageUploadUtil = new ImageUploadUtil("https://api.busline.example/mobile/auth/uploadIMG.do", tempFile.getAbsolutePath(), preference.getString("uuid", ""), loadingDialog, mHandler);
                    imageUploadUtil.uploadFile();
                }
            }
        }
    }

    public Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream; an IOException yields null, and BitmapFactory
        // itself returns null for data it cannot decode.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Created on the UI thread with the activity, so handleMessage runs there. Message 2 comes
     * from setHeadClient's worker thread; 0 and 1 carry text shown as a toast, and 0 also sets
     * isBendi.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(PersonageInfoActivity.this, msg.obj.toString());
                    isBendi = true;
                    break;
                case 1:
                    ToastUtil.showToast(PersonageInfoActivity.this, msg.obj.toString());
                    break;
                case 2:
                    SetHeadUi(msg.obj.toString());
                    break;
            }
        }
    };

    private void setHeadClient() {
        // Runs on the worker thread started by setHead, which starts it only when userImg is
        // non-empty, so taking its first character stays within range.
        String url = "";
        if (isBendi) {
            url = "bendi";
        } else {
            // A path starting with "/" is appended to each host as is; otherwise a "/" is inserted
            // between host and path. The first host that ImageUtil.checkURL accepts wins, and if
            // none does, the URL stays empty and the default icon is shown.
            if (preference.getString("userImg", "").substring(0, 1).equals("/")) {
                if (ImageUtil.checkURL("http://media.busline.example:8080" + preference.getString("userImg", ""))) {
                    url = "http://media.busline.example:8080" + preference.getString("userImg", "");
                } else if (ImageUtil.checkURL("http://img.busline.example" + preference.getString("userImg", ""))) {
                    url = "http://img.busline.example" + preference.getString("userImg", "");
                } else {
                    // the default head image is set by SetHeadUi on the UI thread
                    url = "";
                }
            } else {
                if (ImageUtil.checkURL("http://media.busline.example:8080/" + preference.getString("userImg", ""))) {
                    url = "http://media.busline.example:8080/" + preference.getString("userImg", "");
                } else if (ImageUtil.checkURL("http://img.busline.example/" + preference.getString("userImg", ""))) {
                    url = "http://img.busline.example/" + preference.getString("userImg", "");
                }
            }
        }
        Message message = new Message();
        // what = 2 routes the URL to SetHeadUi on the UI thread.
        message.what = 2;
        message.obj = url;
        mHandler.sendMessage(message);
    }

    /**
     * 创建父文件名
     *
     * @param path
     * @return
     */
    private static String getPath(String path) {
        // Static because PHOTO_FILE_PATH calls it during class initialisation; creates any missing
        // directories and returns the absolute path either way.
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * 创建文件
     *
     * @param path
     * @return
     */
    private File getFile(String path) {
        // Creates an empty file when missing; a failure is only printed, and the File is still
        // returned.
        File f = new File(path);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }
}
