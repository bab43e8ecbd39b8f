/*
 * Shows the rating screen for one order. It loads the order's driver and car details and the full
 * list of rating tags from the server, and shows in a grid only the tags whose starId matches the
 * current star count. It posts the chosen score, tags and free text. The order id comes from the
 * intent extra "orderId" and the token from the "config" preferences. starByEvaluate holds the
 * tags on screen and mPosition holds indices into it. Both are replaced together whenever the grid
 * is rebuilt, either by the first tag response (star 1) or by a CHANGE_CONTENT broadcast.
 */
package com.valdato.intercitybusclientapp.evaluate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valdato.intercitybusclientapp.MainApplication;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.activity.OrderDetailActivity;
import com.valdato.intercitybusclientapp.adapter.GridEvaluateAdapter;
import com.valdato.intercitybusclientapp.bean.EvakluateBean;
import com.valdato.intercitybusclientapp.bean.TagByStaridBean;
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
import com.valdato.intercitybusclientapp.view.ContainsEmojiEditText;
import com.valdato.intercitybusclientapp.view.MyGridView;
import com.valdato.intercitybusclientapp.view.RippleViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity  {
    /**
     * Broadcast action on which mReceiver rebuilds the tag grid for the star count currently set;
     * registered in initView and unregistered in onDestroy.
     */
    private final static String CHANGE_CONTENT = "CHANGE_CONTENT";

    private SharedPreferences preference;
    private ShowRoundProcessDialog loadingDialog;
    private StarLayoutParams params;
    private ImageView iv_phone;
    private LinearLayout layouttop_img_lef;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private StarLinearLayout starsLayout;
    private TextView tv_driver;
    private TextView tv_carnum;
    private TextView tv_carBrand;
    private CircleImageView iv_admin;
    private MyGridView gv_evaluate;

    private RippleViews bt_post_evaluate;
    private ContainsEmojiEditText edit_idea;
    private LinearLayout ll_idea;
    /**
     * Every tag returned by queryTagByStarid, across all star levels; replaced on each successful
     * tag response and filtered by starId into starByEvaluate.
     */
    private List<TagByStaridBean> evaluateContent = new ArrayList<TagByStaridBean>();
    /**
     * Tags for the current star count, in grid order; the grid adapter, gettagId and getcomment
     * all index into it through mPosition.
     */
    private List<EvakluateBean> starByEvaluate;
    /**
     * Indices into starByEvaluate of the selected tags, kept in click order and handed to
     * GridEvaluateAdapter; every rebuild of starByEvaluate swaps in a new empty list so old
     * indices never point into a new tag list.
     */
    private List<Integer> mPosition = new ArrayList<Integer>();

    /**
     * Set from the order response (the last bean if several); stays null until that response has
     * been parsed.
     */
    private String drivePhone ;


    private RequestQueue mQueue;
    /**
     * Static handle to the most recently created instance, assigned in initView.
     */
    public static EvaluateActivity mThis = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        initView();
        initListener();
    }

    private void initListener() {
        // Tapping a tag toggles its index in mPosition, then installs a fresh adapter over the
        // same lists so the grid redraws the selection state.
        gv_evaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Determine(position);
                GridEvaluateAdapter adapter = new GridEvaluateAdapter(starByEvaluate, EvaluateActivity.this,mPosition);
                gv_evaluate.setAdapter(adapter);
            }
        });
        bt_post_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created on the main thread, so the submit runs there 500 ms after
                // the click, together with its loadingDialog.show().
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initHttpPostEvaluate();
                    }
                }, 500);            }
        });
        iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, which on
                // Android requires the CALL_PHONE permission.
                Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+drivePhone));
                startActivity(it);
            }
        });
        layouttop_img_lef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes and drops every activity tracked in Interconfig.mListActivity, front
                // first; this one is in the list because initView added it, and finish() below
                // covers it regardless.
                while (Interconfig.mListActivity.size() > 0) {
                    Interconfig.mListActivity.get(0).finish();
                    Interconfig.mListActivity.remove(0);
                }
                finish();
            }
        });
    }

    /**
     * Toggles a tag index in mPosition: an index already present is removed, otherwise it is
     * appended. Example: [2,5] clicking 5 gives [2], then clicking 3 gives [2,3]. The empty-list
     * branch is the same as the not-found case.
     */
    private void Determine(int position ) {
        if(mPosition.size()!=0){
            boolean isChongfu = false ;
           for(int i = 0 ; i < mPosition.size() ; i ++){
                int cf = mPosition.get(i);
               if(cf == position ){
                    isChongfu = true;
                    mPosition.remove(i);
               }
           }
            if(isChongfu == false){
                mPosition.add(position);
            }
        }else{
            mPosition.add(position);
        }
    }

    private void initView() {
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the comment box and submit
        // button stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        TextView layouttop_text_title = (TextView) findViewById(R.id.layouttop_text_title);
        layouttop_text_title.setText("评价");

        mThis = this;
        options = Options.getListOptions();
        // Initializes the shared ImageLoader with a default configuration before setHead/SetHeadUi
        // can call displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        starsLayout = (StarLinearLayout) findViewById(R.id.starsLayout);

        tv_driver = (TextView) findViewById(R.id.tv_driver);
        tv_carnum = (TextView) findViewById(R.id.tv_carnum);
        tv_carBrand = (TextView) findViewById(R.id.tv_carBrand);
        iv_admin = (CircleImageView) findViewById(R.id.iv_admin);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        // Registering here lets the back button in initListener close this screen together with
        // the rest of the tracked stack.
        Interconfig.mListActivity.add(this);

        loadingDialog = new ShowRoundProcessDialog(this);
        preference = getSharedPreferences("config", Context.MODE_PRIVATE);
        //评价布局
        params = new StarLayoutParams();
        // Five selectable stars starting at one selected, which matches the starId "1" filter
        // applied when the first tag list arrives.
        params.setNormalStar(getResources().getDrawable(R.drawable.hui))
                .setSelectedStar(getResources().getDrawable(R.drawable.yellow))
                .setSelectable(true)
                .setSelectedStarNum(1)
                .setTotalStarNum(5)
                .setStarHorizontalSpace(30);
        starsLayout.setStarParams(params);
        // The star count read later by mReceiver and by the submit parameters comes from this
        // widget.
        starsLayout.setClick(true);

        //评价
        gv_evaluate = (MyGridView) findViewById(R.id.gv_evaluate);
        // Started before starByEvaluate is assigned on the next line; Volley delivers the response
        // through the main thread later, after onCreate has returned, so the list exists by the
        // time the callback fills it.
        initHttpGetEvaluate();
        starByEvaluate = new ArrayList<EvakluateBean>();
        bt_post_evaluate = (RippleViews) findViewById(R.id.bt_post_evaluate);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHANGE_CONTENT);
        registerReceiver(mReceiver, filter);
        //edittext

        edit_idea = (ContainsEmojiEditText) findViewById(R.id.edit_idea);
        // The text box is made unfocusable so the keyboard does not open with the screen; tapping
        // ll_idea re-enables focus and shows the keyboard.
        edit_idea.clearFocus();
        edit_idea.setFocusable(false);
        ll_idea = (LinearLayout) findViewById(R.id.ll_idea);
        ll_idea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_idea.setFocusable(true);
                edit_idea.setFocusableInTouchMode(true);
                edit_idea.requestFocus();
                //显示虚拟键盘
                open();
            }
        });

        //开始请求数据
        initHttp();

        //顶部自定义入口
        layouttop_img_lef = (LinearLayout) findViewById(R.id.layouttop_img_lef);
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void open(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, showing it here because it was hidden while
        // the box could not take focus.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Fetches the order's driver and car and fills the header views. Each bean in "beans"
     * overwrites the same views, so the last one wins. Any missing key or parse failure lands in
     * the catch and shows the server-error toast.
     */
    private void initHttp() {
        // 先判断网络是否可用
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is cancelled at the end of both the success and the error callbacks.
        loadingDialog.show();
        String Url = "https://api.example/mobile/orders/queryOrdersAndQueueByOrdersId";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("wocao", "response -> " + response);
                        if (StringUtil.isEmpty(response)) {
                            ToastUtil.showToast(EvaluateActivity.this, "服务器异常");
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean result = jsonObject.getBoolean("result");
                            String resultDesc = jsonObject.getString("resultDesc");
                            if(result){
                                JSONArray jsonArray = jsonObject.getJSONArray("beans");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject j = jsonArray.getJSONObject(i);
                                    String empName = j.getString("empName");
                                    String carNum = j.getString("carNum");
                                    drivePhone= j.getString("drivePhone");
                                    String empPic = j.getString("empPic");
                                    if(StringUtil.isEmpty(empPic)){
                                        iv_admin.setImageResource(R.drawable.nav_icon_admin_def);
                                    }else{
                                        setHead(empPic);
                                    }
                                    String carColour ;
                                    // getString throws on a missing key, so each optional field is
                                    // checked with the key present; empty values become "" for the
                                    // join below.
                                    if (StringUtil.isEmpty(j.getString("carColour"))){
                                        carColour ="";
                                    }else{
                                        carColour = j.getString("carColour");
                                    }
                                    // Only the first character of the name is kept, followed by
                                    // 师傅. An empty empName makes substring throw, which falls into
                                    // the catch.
                                    tv_driver.setText(empName.substring(0,1)+"师傅");
                                    tv_carnum.setText("▪ " +carNum);
                                    String carType;
                                    if (StringUtil.isEmpty(j.getString("carType"))){
                                        carType ="";
                                    }else{
                                        carType = j.getString("carType");
                                    }
                                    // Colour and type are joined with ▪ only when a colour exists,
                                    // e.g. "white▪coach"; with no colour just "coach" is shown.
                                    if (StringUtil.isEmpty(carColour)){
                                        tv_carBrand.setText( carType);
                                    }else{
                                        tv_carBrand.setText(carColour+"▪"+carType);
                                    }

                                }
                            }else {
                                ToastUtil.showToast(EvaluateActivity.this, resultDesc);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(EvaluateActivity.this, "服务器异常");
                        }
                        loadingDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("wocao", error.getMessage(), error);
                ToastUtil.showToast(EvaluateActivity.this, "服务器异常");
                loadingDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The order id is read from the launching intent each time the request body is
                // built; the token falls back to "" when none is stored.
                map.put("ordersId", getIntent().getStringExtra("orderId"));
                map.put("token", preference.getString("token", ""));
                return map;
            }
        };
        // 将StringRequest对象添加进RequestQueue请求队列
        MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
    }
    /**
     * Fetches the full tag list with no parameters, keeps it in evaluateContent, and fills the
     * grid with the tags for one star, the widget's starting value.
     */
    private void initHttpGetEvaluate() {
        // 先判断网络是否可用
        if (!NetCheckUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        String Url = "https://api.example/mobile/tag/queryTagByStarid";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("wocao", "response -> " + response);
                        if (StringUtil.isEmpty(response)) {
                            ToastUtil.showToast(EvaluateActivity.this, "服务器异常");
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean result = jsonObject.getBoolean("result");
                            String resultDesc = jsonObject.getString("resultDesc");
                            if(result){
                                JSONArray jsonArray = jsonObject.getJSONArray("beans");
                                // evaluateContent is replaced, while starByEvaluate is appended
                                // to; it is the empty list created in initView when this first
                                // response arrives.
                                evaluateContent = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject j = jsonArray.getJSONObject(i);
                                    TagByStaridBean tagByStaridBean = new TagByStaridBean();
                                    tagByStaridBean.codeName =j.getString("codeName");
                                    tagByStaridBean.codeId =j.getString("codeId");
                                    tagByStaridBean.starId =j.getString("starId");
                                    evaluateContent.add(tagByStaridBean);
                                }
                                if(evaluateContent.size()!=0){
                                    for(int i = 0 ; i < evaluateContent.size() ;i ++){
                                        if(evaluateContent.get(i).starId.equals("1")){
                                            EvakluateBean evakluateBean = new EvakluateBean();
                                            evakluateBean.codeName = evaluateContent.get(i).codeName;
                                            evakluateBean.codeId = evaluateContent.get(i).codeId;
                                            starByEvaluate.add(evakluateBean);
                                        }
                                    }
                                    // A new mPosition list is created with the adapter so the grid
                                    // starts with nothing selected.
                                    mPosition = new ArrayList<Integer>();
                                    GridEvaluateAdapter adapter = new GridEvaluateAdapter(starByEvaluate,EvaluateActivity.this,mPosition);
                                    gv_evaluate.setAdapter(adapter);
                                }
                            }else {
                                ToastUtil.showToast(EvaluateActivity.this, resultDesc);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(EvaluateActivity.this, "服务器异常");
                        }
                        loadingDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("wocao", error.getMessage(), error);
                ToastUtil.showToast(EvaluateActivity.this, "服务器异常");
                loadingDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }
        };
        // 将StringRequest对象添加进RequestQueue请求队列
        MainApplication.getInstance().getVolleyManager().add(stringRequest, this);
    }
    /**
     * Posts the rating. Unlike the two loads, it makes no network check before showing the dialog.
     * On success it opens OrderDetailActivity with the same orderId and isFromEvaluate "true";
     * this activity is not finished here.
     */
    private void initHttpPostEvaluate() {
        loadingDialog.show();
        String Url = "https://api.example/mobile/score/saveScore";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("wocao", "response -> " + response);
                        if (StringUtil.isEmpty(response)) {
                            ToastUtil.showToast(EvaluateActivity.this, "服务器异常");
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean result = jsonObject.getBoolean("result");
                            String resultDesc = jsonObject.getString("resultDesc");
                            if(result){
                                Intent mIntent = new Intent(EvaluateActivity.this, OrderDetailActivity.class);
                                mIntent.putExtra("orderId" , getIntent().getStringExtra("orderId")) ;
                                mIntent.putExtra("isFromEvaluate" , "true") ;
                                startActivity(mIntent);
                            }else {
                                ToastUtil.showToast(EvaluateActivity.this, resultDesc);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(EvaluateActivity.this, "服务器异常");
                        }
                        loadingDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("wocao", error.getMessage(), error);
                ToastUtil.showToast(EvaluateActivity.this, "服务器异常");
                loadingDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ordersId", getIntent().getStringExtra("orderId"));
                // The star count is cast to int before formatting, so a value of 4.0 is sent as
                // "4".
                map.put("scoreId" , (int)starsLayout.getStarNum() + "");
                // gettagId and getcomment are evaluated when Volley builds the body, reading the
                // selection and text as they are at that moment.
                map.put("tagId" , gettagId());
                map.put("comment" , getcomment());
                map.put("token", preference.getString("token", ""));
                return map;
            }
        };
        // 将StringRequest对象添加进RequestQueue请求队列
        MainApplication.getInstance().getVolleyManager().add(stringRequest, this);

    }
    /**
     * Joins the codeIds of the selected tags with commas in click order. Each id is prefixed with
     * "," and the leading comma is dropped. Example: ids "11" and "14" give ",11,14" and then
     * "11,14". With no selection the result is "".
     */
    private String gettagId() {
        String tagid="";
        if(mPosition.size()!=0){
            for(int i = 0 ; i < mPosition.size() ; i ++){
                tagid += "," +starByEvaluate.get(mPosition.get(i)).codeId;
            }
            tagid = tagid.substring(1);
            return tagid ;
        }
        return tagid ;
    }
    /**
     * Joins the selected tag names with ";" and appends the free text after "|" when there is any.
     * Example: names A and B with text "late" give "A;B|late"; without text, "A;B". With no tags
     * selected the result is the free text alone.
     */
    private String getcomment() {
        String comment="";
        if(mPosition.size()!=0){
            for(int i = 0 ; i < mPosition.size() ; i ++){
                comment += ";" +starByEvaluate.get(mPosition.get(i)).codeName;
            }
            if(StringUtil.isEmpty(edit_idea.getText().toString())){
                comment =  comment.substring(1)+ edit_idea.getText().toString();
            }else{
                comment = comment.substring(1) +"|"+edit_idea.getText().toString();
            }
            return comment ;
        }
        comment = comment + edit_idea.getText().toString();
        return comment ;
    }
    /**
     * Rebuilds the grid for the current star count. starByEvaluate gets the tags from
     * evaluateContent whose starId equals the star number as text, and the selection is cleared.
     * If evaluateContent is still empty, starByEvaluate is emptied but the grid keeps its old
     * adapter.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(CHANGE_CONTENT)) {
                starByEvaluate = new ArrayList<EvakluateBean>();
                if(evaluateContent.size()!=0){

                    for(int i = 0 ; i < evaluateContent.size() ; i++){
                        // starId is compared as a string, so the star count is cast to int first;
                        // "3" matches, while a float would format as "3.0" and match nothing.
                        int star = (int)starsLayout.getStarNum();

                        if(evaluateContent.get(i).starId.equals(star + "")){
                            EvakluateBean evakluateBean = new EvakluateBean();
                            evakluateBean.codeName = evaluateContent.get(i).codeName;
                            evakluateBean.codeId = evaluateContent.get(i).codeId;
                            starByEvaluate.add(evakluateBean);
                        }
                    }
                    mPosition = new ArrayList<Integer>();
                    GridEvaluateAdapter adapter = new GridEvaluateAdapter(starByEvaluate,EvaluateActivity.this,mPosition);
                    gv_evaluate.setAdapter(adapter);

                }
            }
        }
    };
    /**
     * Resolves the head image URL on a worker thread: first the files host, then the images host,
     * inserting "/" when path lacks one. The resulting URL, or "" when neither host passes
     * checkURL, is posted to mHandler. Callers only pass a non-empty path, which substring(0,1)
     * requires.
     */
    protected void setHead(String path) {
        new Thread(){

            public void run() {
                String headUrl="";
                if (path.substring(0,1).equals("/")) {
                    if(ImageUtil.checkURL("http://files.example:8080"+path)){
                        headUrl="http://files.example:8080"+path;
                    }else if(ImageUtil.checkURL("http://images.example"+path)){
                        headUrl="http://images.example"+path;
                    }else{
                        // the default head image is set by SetHeadUi on the UI thread
                        headUrl="";
                    }
                }else {
                    if(ImageUtil.checkURL("http://files.example:8080/"+path)){
                        headUrl="http://files.example:8080/"+path;
                    }else if(ImageUtil.checkURL("http://images.example/"+path)){
                        headUrl="http://images.example/"+path;
                    }else{
                        headUrl="";
                    }
                }
                // what 0 is the only code mHandler handles; obj carries the chosen URL, possibly
                // "".
                Message msg = new Message();
                msg.what = 0;
                msg.obj = headUrl;
                mHandler.sendMessage(msg);
            };
        }.start();
    }
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there and may touch iv_admin.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SetHeadUi(msg.obj.toString());
                    return;
            }
        }
    };

    /**
     * An empty URL shows the bundled default avatar; otherwise ImageLoader loads it asynchronously
     * with the list display options.
     */
    protected void SetHeadUi(String url) {
        if (StringUtil.isEmpty(url)) {
            iv_admin.setImageResource(R.drawable.nav_icon_admin_def);
        } else {
            imageLoader.displayImage(url, iv_admin, options);
        }
    }

}
