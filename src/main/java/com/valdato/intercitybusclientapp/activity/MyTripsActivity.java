/*
 * Loads the signed-in user's trip orders from a paged POST endpoint, ten per page, and shows them
 * in a pull-to-refresh list with a tap-to-load-more footer. initView asks for page 1, onRefresh
 * empties the rows and asks for page 1 again, and the footer listener installed by OnLoadMore
 * appends the next page. Every request goes through initHttpTrips. Its response handler parses
 * each order into a TripsBean, appends it to mList, stores pageCount and pageDataCount, and resets
 * whichever indicator its Way argument names. Tapping a row hands that order to SelectIntent,
 * which opens a screen chosen by the order's pay status and order status.
 */
package com.valdato.intercitybusclientapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdato.intercitybusclientapp.MainActivity;
import com.valdato.intercitybusclientapp.MainApplication;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.bean.DriverBean;
import com.valdato.intercitybusclientapp.bean.TripsBean;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.evaluate.EvaluateActivity;
import com.valdato.intercitybusclientapp.lead.WaitCarActivity;
import com.valdato.intercitybusclientapp.util.NetCheckUtil;
import com.valdato.intercitybusclientapp.util.ShowRoundProcessDialog;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.CustomListView;
import com.valdato.intercitybusclientapp.wxapi.PayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTripsActivity extends BaseActivity {
    /**
     * Rows in server order, appended page by page; a new empty list is put here on start and on
     * refresh, and the adapter reads this field each time rather than holding its own copy, so it
     * sees each replacement.
     */
    private List<TripsBean> mList;
    private ShowRoundProcessDialog loadingDialog;
    /**
     * Total page count, set by each response whose result is true; it stays 0 until such a
     * response arrives, which makes onRefresh show the no-more-data message instead of sending a
     * request.
     */
    private int pageCount = 0;// 总页数
    /**
     * Page a refresh asks for; set to 1 in initListener and never changed after, so every refresh
     * reloads page 1 as long as pageCount is at least 1.
     */
    private int irefresh = 0;// 刷新
    /**
     * Rows on the latest page as the server reports them; OnLoadMore compares it with the page
     * size of 10 to decide whether the footer stays tappable.
     */
    private int pageDataCount = 0;// 每页实际条数
    private SharedPreferences preference;
    private RequestQueue mQueue;
    /**
     * Last page number shown: 1 after the first load or a refresh. Each footer tap raises it
     * before its request, and it is lowered again when that request cannot be sent or fails, so
     * the next tap asks for the same page.
     */
    private int jload = 1;// 加载更多
    private CustomListView lv_xingcheng;
    private TextView tv_moredata;
    private ProgressBar pb;
    private LinearLayout ll_bottom;
    private TextView tv_smile;
    private ImageView iv_smile;
    /**
     * Shown together with the list and hidden together with it when the empty-trips state is
     * shown.
     */
    private RelativeLayout relative_gone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytrips);
        // initView must run first: it looks up lv_xingcheng, which initListener dereferences, and
        // it queues the first request before the listeners are attached.
        initView();
        initListener();
    }

    private void initListener() {
        // Row taps go to SelectIntent, which indexes mList, so the tap must land on a row that is
        // already parsed.
        lv_xingcheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one past the mList index, so position 1 opens the first
                // trip.
                SelectIntent(position - 1);
            }
        });
        irefresh = 1;
        lv_xingcheng.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh shows page 1 again, so the next footer tap asks for page 2.
                jload = 1;
                // Example: before any successful response pageCount is 0, so the check 1 <= 0
                // fails and no request is sent.
                if (irefresh <= pageCount) {
                    // A fresh list makes the refreshed page replace the shown rows instead of
                    // being appended to them; the list is told at once that its rows are gone.
                    mList = new ArrayList<TripsBean>();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Way "REFRESH" makes both response callbacks close the pull header when the
                    // request ends.
                    initHttpTrips("" + irefresh, "REFRESH");
                } else {
                    ToastUtil.showToast(MyTripsActivity.this, "没有更多的数据");
                    // No request means no callback will close the header, so it is closed here.
                    lv_xingcheng.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Routes a tapped order by payStatus first, then by orderStatus, both compared as strings.
     * With payStatus "1", statuses 1 and 8 open the waiting screen with full trip details, 2 and 3
     * open it with driver details, 4 and 5 open evaluation, 6 opens order details, and 7 only
     * shows a cancelled message. With payStatus "2", status 7 shows the same message, 1, 8, 2 and
     * 3 go as above, and every other status opens the payment screen instead. For example, status
     * 5 opens payment here but evaluation under payStatus "1". Other pay statuses, 3 and 4
     * included, do nothing.
     */
    private void SelectIntent(int position) {

        // The parser gives payStatus and orderStatus either "" or the string from the server,
        // never null, so these equals calls have a receiver for every parsed row.
        if (mList.get(position).payStatus.equals("1")) {
            if ((mList.get(position).orderStatus.equals("1"))
                    || (mList.get(position).orderStatus.equals("8"))) {

                // Statuses 1 and 8 pass the route, stops, departure time, passenger count and
                // amount as extras; no driver object is set up for them.
                Intent intent = new Intent(MyTripsActivity.this, WaitCarActivity.class);
                intent.putExtra("orderId", mList.get(position).uuid);
                intent.putExtra("orderStatus", mList.get(position).orderStatus);
                intent.putExtra("driverPhone", mList.get(position).phone);
                intent.putExtra("payStatus", mList.get(position).payStatus);
                intent.putExtra("allmoney", mList.get(position).actualPay);
                intent.putExtra("start", mList.get(position).beginAddress);
                intent.putExtra("end", mList.get(position).endAddress);
                intent.putExtra("time", mList.get(position).fromTime);
                intent.putExtra("personNum", mList.get(position).personNum);
                intent.putExtra("startsite", mList.get(position).startsite);
                intent.putExtra("endsite", mList.get(position).endsite);
                startActivity(intent);

            } else if (mList.get(position).orderStatus.equals("2")
                    || mList.get(position).orderStatus.equals("3")) {
                Intent intent = new Intent(MyTripsActivity.this, WaitCarActivity.class);

                // Replaces the static driver list with a new one that holds only this order's
                // driver, built from the row's car, driver and route fields. The started screen
                // gets just the order keys as extras, so these details travel through the shared
                // list instead.
                MainActivity.mDriverList = new ArrayList<>();
                DriverBean driverBean = new DriverBean();
                driverBean.carBrand = mList.get(position).carBrand;
                driverBean.carNum = mList.get(position).carNum;
                driverBean.driverImg = mList.get(position).driverImg;
                driverBean.driverPhone = mList.get(position).phone;
                driverBean.start = mList.get(position).beginAddress;
                driverBean.end = mList.get(position).endAddress;
                driverBean.fromTime = mList.get(position).fromTime;
                driverBean.startsite = mList.get(position).startsite;
                driverBean.endsite = mList.get(position).endsite;
                driverBean.personNum = mList.get(position).personNum;
                driverBean.driverName = mList.get(position).empName;
                MainActivity.mDriverList.add(driverBean);

                intent.putExtra("orderId", mList.get(position).uuid);
                intent.putExtra("orderStatus", mList.get(position).orderStatus);
                intent.putExtra("driverPhone", mList.get(position).phone);
                intent.putExtra("payStatus", mList.get(position).payStatus);
                intent.putExtra("allmoney", mList.get(position).actualPay);
                // Status 3 adds a title extra; status 2 sends none.
                if (mList.get(position).orderStatus.equals("3")) {
                    intent.putExtra("title", "行程中");
                }
                startActivity(intent);

            } else if (mList.get(position).orderStatus.equals("4")
                    || mList.get(position).orderStatus.equals("5")) {
                // Statuses 4 and 5 open evaluation with the order id and the driver's phone, name
                // and car number.
                Intent intent = new Intent(MyTripsActivity.this, EvaluateActivity.class);
                intent.putExtra("orderId", mList.get(position).uuid);
                intent.putExtra("driverPhone", mList.get(position).phone);
                intent.putExtra("driverName", mList.get(position).empName);
                intent.putExtra("driverCarNum", mList.get(position).carNum);
                startActivity(intent);
            } else if (mList.get(position).orderStatus.equals("6")) {
                // Status 6 opens order details with a Finish extra of "finish"; the payment branch
                // further down sets the same key to "fortrips" instead.
                Intent intent = new Intent(MyTripsActivity.this, OrderDetailActivity.class);
                intent.putExtra("Finish", "finish");
                intent.putExtra("orderId", mList.get(position).uuid);
                startActivity(intent);
            } else if (mList.get(position).orderStatus.equals("7")) {
                ToastUtil.showToast(MyTripsActivity.this, "此单已取消");
            }
        } else if (mList.get(position).payStatus.equals("2")) {
            // Here the cancelled check comes first; under payStatus "1" it comes last, with the
            // same outcome.
            if (mList.get(position).orderStatus.equals("7")) {
                ToastUtil.showToast(MyTripsActivity.this, "此单已取消");
            } else if ((mList.get(position).orderStatus.equals("1"))
                    || (mList.get(position).orderStatus.equals("8"))) {

                Intent intent = new Intent(MyTripsActivity.this, WaitCarActivity.class);
                intent.putExtra("orderId", mList.get(position).uuid);
                intent.putExtra("orderStatus", mList.get(position).orderStatus);
                intent.putExtra("driverPhone", mList.get(position).phone);
                intent.putExtra("payStatus", mList.get(position).payStatus);
                intent.putExtra("allmoney", mList.get(position).actualPay);
                intent.putExtra("start", mList.get(position).beginAddress);
                intent.putExtra("end", mList.get(position).endAddress);
                intent.putExtra("time", mList.get(position).fromTime);
                intent.putExtra("personNum", mList.get(position).personNum);
                intent.putExtra("startsite", mList.get(position).startsite);
                intent.putExtra("endsite", mList.get(position).endsite);
                startActivity(intent);

            } else if (mList.get(position).orderStatus.equals("2")
                    || mList.get(position).orderStatus.equals("3")) {
                Intent intent = new Intent(MyTripsActivity.this, WaitCarActivity.class);

                // Same shared-list hand-off as in the payStatus "1" branch above.
                MainActivity.mDriverList = new ArrayList<DriverBean>();
                DriverBean driverBean = new DriverBean();
                driverBean.carBrand = mList.get(position).carBrand;
                driverBean.carNum = mList.get(position).carNum;
                driverBean.driverImg = mList.get(position).driverImg;
                driverBean.driverPhone = mList.get(position).phone;
                driverBean.start = mList.get(position).beginAddress;
                driverBean.end = mList.get(position).endAddress;
                driverBean.fromTime = mList.get(position).fromTime;
                driverBean.startsite = mList.get(position).startsite;
                driverBean.endsite = mList.get(position).endsite;
                driverBean.personNum = mList.get(position).personNum;
                driverBean.driverName = mList.get(position).empName;
                MainActivity.mDriverList.add(driverBean);

                intent.putExtra("orderId", mList.get(position).uuid);
                intent.putExtra("orderStatus", mList.get(position).orderStatus);
                intent.putExtra("driverPhone", mList.get(position).phone);
                intent.putExtra("payStatus", mList.get(position).payStatus);
                intent.putExtra("allmoney", mList.get(position).actualPay);
                if (mList.get(position).orderStatus.equals("3")) {
                    intent.putExtra("title", "行程中");
                }
                startActivity(intent);

            } else {
                // Reached for every other order status under payStatus "2", such as 4, 5, 6 or an
                // empty one, so these open the payment screen with the full trip extras.
                Intent intent = new Intent(MyTripsActivity.this, PayEntryActivity.class);
                intent.putExtra("orderId", mList.get(position).uuid);
                intent.putExtra("orderStatus", mList.get(position).orderStatus);
                intent.putExtra("driverPhone", mList.get(position).phone);
                intent.putExtra("payStatus", mList.get(position).payStatus);
                intent.putExtra("allmoney", mList.get(position).actualPay);
                intent.putExtra("start", mList.get(position).beginAddress);
                intent.putExtra("end", mList.get(position).endAddress);
                intent.putExtra("time", mList.get(position).fromTime);
                intent.putExtra("personNum", mList.get(position).personNum);
                intent.putExtra("startsite", mList.get(position).startsite);
                intent.putExtra("endsite", mList.get(position).endsite);
                intent.putExtra("Finish", "fortrips");
                startActivity(intent);
            }

        } else if (mList.get(position).payStatus.equals("3")) {
        } else if (mList.get(position).payStatus.equals("4")) {
        }

    }

    /**
     * Looks up the views and registers this activity in Interconfig's shared list. It also reads
     * the private "config" preferences that supply the request's user id and token, and starts
     * mList empty. It then asks for page 1 with an empty Way, so neither the refresh header nor
     * the footer is touched when that response comes.
     */
    private void initView() {
        relative_gone = (RelativeLayout) findViewById(R.id.relative_gone);
        TextView layouttop_text_title = (TextView) findViewById(R.id.layouttop_text_title);
        layouttop_text_title.setText("我的行程");
        Interconfig.mListActivity.add(this);
        loadingDialog = new ShowRoundProcessDialog(MyTripsActivity.this);
        preference = getSharedPreferences("config", Context.MODE_PRIVATE);
        lv_xingcheng = (CustomListView) findViewById(R.id.lv_xingcheng);
        tv_smile = (TextView) findViewById(R.id.tv_smile);
        iv_smile = (ImageView) findViewById(R.id.iv_smile);
        mList = new ArrayList<TripsBean>();
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_moredata = (TextView) findViewById(R.id.tv_moredata);
        pb = (ProgressBar) findViewById(R.id.pg);
        initHttpTrips("1", "");// 访问网络
    }

    // 请求服务器
    private void initHttpTrips(final String pageNum, final String Way) {
        // Sends one page request. Way is "REFRESH", "LOAD" or empty, and it tells both callbacks
        // which indicator to reset. With no network nothing is queued and the loading dialog is
        // never shown.
        if (!NetCheckUtil.isNetworkAvailable(MyTripsActivity.this)) {
            Toast.makeText(MyTripsActivity.this, "网络连接不可用, 请稍后重试", Toast.LENGTH_SHORT).show();
            // Returns before any request is queued, so no callback runs: a REFRESH or LOAD
            // caller's indicator is reset here, and the page not loaded is asked for again next time.
            if (Way.equals("REFRESH")) {
                lv_xingcheng.onRefreshComplete();
            } else if (Way.equals("LOAD")) {
                jload--;
                tv_moredata.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
            }
            return;
        } else {
            // Shown before queuing and cancelled by each callback; the empty-page path cancels it
            // a second time.
            loadingDialog.show();
        }
        // The reply is JSON holding result, resultDesc, a pb object with pageCount and
        // pageDataCount, and a beans array of orders.
        String url = "https://api.example/mobile/orders/queryOrdersList";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("wocao", "response -> " + response);
                        // An empty body gets a toast here and then still goes into parsing, where
                        // the JSONObject constructor throws into the catch below; the dialog and
                        // indicators are reset after the catch either way.
                        if (StringUtil.isEmpty(response)) {
                            ToastUtil.showToast(MyTripsActivity.this, "服务器异常");
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // 获取是否有返回结果
                            boolean result = jsonObject.getBoolean("result");
                            String resultDesc = jsonObject.getString("resultDesc");
                            JSONObject pbObject = jsonObject.getJSONObject("pb");
                            {
                                // One failure description from the server is swapped for the
                                // generic server-error text, so that text is what the no-result
                                // branch can show.
                                if (resultDesc.equals("查询失败")) {
                                    resultDesc = "服务器异常";
                                }
                            }

                            if (result) {// 有结果
                                // Both counts arrive as strings and go through Integer.parseInt; a
                                // non-numeric value throws into the catch before any row is added.
                                pageCount = Integer.parseInt(pbObject.getString("pageCount"));
                                pageDataCount = Integer.parseInt(pbObject
                                        .getString("pageDataCount"));
                                JSONArray jsonArray = jsonObject.getJSONArray("beans");
                                // An empty beans array hides the list and footer and shows the
                                // empty-trips state, whatever Way asked for.
                                if (jsonArray.length() == 0) {
                                    Log.d("wocao", "response -> " + 3);
                                    lv_xingcheng.setVisibility(View.GONE);
                                    ll_bottom.setVisibility(View.GONE);
                                    relative_gone.setVisibility(View.GONE);
                                    tv_smile.setVisibility(View.VISIBLE);
                                    tv_smile.setText("您暂时还没有行程信息哦~");
                                    iv_smile.setVisibility(View.VISIBLE);
                                    loadingDialog.cancel();// 取消提示框
                                    ToastUtil.showToast(MyTripsActivity.this, "您暂时还没有行程信息哦~");
                                    // Goes on to the REFRESH/LOAD cleanup at the end of onResponse.
                                } else {
                                    // Each bean copies its fields from one order object. getString
                                    // throws on a missing key, which ends the loop in the catch
                                    // and leaves the rows parsed before it in mList. Empty values
                                    // become "".
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        TripsBean bean = new TripsBean();
                                        // Begin and end addresses join the city name directly to
                                        // the area, and an empty part adds nothing; for example,
                                        // city "A" with an empty area gives "A".
                                        String bgCityName, bArea, enCityName, enArea;
                                        if (StringUtil.isEmpty(object
                                                .getString("beginCityName"))) {
                                            bgCityName = "";
                                        } else {
                                            bgCityName = object
                                                    .getString("beginCityName");

                                        }
                                        if (StringUtil.isEmpty(object
                                                .getString("beginArea"))) {
                                            bArea = "";
                                        } else {
                                            bArea = object.getString("beginArea");
                                        }
                                        bean.beginAddress = bgCityName + bArea;

                                        if (StringUtil.isEmpty(object
                                                .getString("endCityName"))) {
                                            enCityName = "";
                                        } else {
                                            enCityName = object
                                                    .getString("endCityName");
                                        }
                                        if (StringUtil.isEmpty(object
                                                .getString("endArea"))) {
                                            enArea = "";
                                        } else {
                                            enArea = object.getString("endArea");
                                        }
                                        bean.endAddress = enCityName + enArea;

                                        // Stop names are kept apart from the address and passed as
                                        // the startsite and endsite extras.
                                        if (StringUtil.isEmpty(object
                                                .getString("beginAreaSite"))) {
                                            bean.startsite = "";
                                        } else {
                                            bean.startsite = object
                                                    .getString("beginAreaSite");
                                        }
                                        if (StringUtil.isEmpty(object
                                                .getString("endAreaSite"))) {
                                            bean.endsite = "";
                                        } else {
                                            bean.endsite = object
                                                    .getString("endAreaSite");
                                        }
                                        if (StringUtil.isEmpty(object
                                                .getString("fromTime"))) {
                                            bean.fromTime = "";
                                        } else {
                                            bean.fromTime = object
                                                    .getString("fromTime");
                                        }
                                        // travelType "1" and "2" become the two display labels
                                        // shown in the row's first text view; any other non-empty
                                        // code leaves the bean's field as TripsBean sets it.
                                        if (StringUtil.isEmpty(object
                                                .getString("travelType"))) {
                                            bean.travelType = "";
                                        } else {
                                            if (object.getString("travelType")
                                                    .equals("1")) {
                                                bean.travelType = "拼车";
                                            } else if (object.getString(
                                                    "travelType").equals("2")) {
                                                bean.travelType = "包车";
                                            }
                                        }
                                        if (StringUtil.isEmpty(object
                                                .getString("codeName"))) {
                                            bean.codeName = "";
                                        } else {
                                            bean.codeName = object.getString("codeName");
                                        }
                                        if (StringUtil.isEmpty(object
                                                .getString("empPic"))) {
                                            bean.driverImg = "";
                                        } else {
                                            bean.driverImg = object
                                                    .getString("empPic");
                                        }
                                        if (StringUtil.isEmpty(object
                                                .getString("carType"))) {
                                            bean.carBrand = "";
                                        } else {
                                            bean.carBrand = object.getString("carType");
                                        }
                                        // 订单状态
                                        if (StringUtil.isEmpty(object
                                                .getString("orderStatus"))) {
                                            // Status strings are stored raw; SelectIntent compares
                                            // them against "1" to "8".
                                            bean.orderStatus = "";
                                        } else {
                                            bean.orderStatus = object
                                                    .getString("orderStatus");
                                        }
                                        // 支付状态
                                        if (StringUtil.isEmpty(object
                                                .getString("payStatus"))) {
                                            bean.payStatus = "";
                                        } else {
                                            bean.payStatus = object
                                                    .getString("payStatus");
                                        }
                                        // 总金额
                                        if (StringUtil.isEmpty(object
                                                .getString("orderTotal"))) {
                                            // An empty total shows as "0" in the list and in the
                                            // allmoney extra rather than as a blank.
                                            bean.actualPay = "0";
                                        } else {
                                            bean.actualPay = object
                                                    .getString("orderTotal");
                                        }
                                        if (StringUtil.isEmpty(object
                                                .getString("drivePhone"))) {
                                            bean.phone = "";
                                        } else {
                                            bean.phone = object
                                                    .getString("drivePhone");
                                        }
                                        if (StringUtil.isEmpty(object
                                                .getString("empName"))) {
                                            bean.empName = "";
                                        } else {
                                            bean.empName = object
                                                    .getString("empName");
                                        }
                                        if (StringUtil.isEmpty(object
                                                .getString("carNum"))) {
                                            bean.carNum = "";
                                        } else {
                                            bean.carNum = object.getString("carNum");
                                        }
                                        if (StringUtil.isEmpty(object
                                                .getString("peopleNum"))) {
                                            bean.personNum = "";
                                        } else {
                                            bean.personNum = object.getString("peopleNum");
                                        }
                                        // ordersId has no empty check; it becomes the orderId
                                        // extra for the screens SelectIntent opens.
                                        bean.uuid = object.getString("ordersId");
                                        // Appends rather than replaces, which is how a LOAD page
                                        // lands under the rows already shown; a refresh starts
                                        // clean only because onRefresh emptied mList before the
                                        // request.
                                        mList.add(bean);
                                        // Runs inside the loop, once per parsed row: with ten rows
                                        // a new adapter is set ten times and OnLoadMore
                                        // reconfigures the footer ten times, and the last pass
                                        // leaves an adapter over the whole of mList.
                                        if (mList.size() > 0) {
                                            relative_gone.setVisibility(View.VISIBLE);
                                            lv_xingcheng.setVisibility(View.VISIBLE);
                                            ll_bottom.setVisibility(View.VISIBLE);
                                            tv_smile.setVisibility(View.GONE);
                                            iv_smile.setVisibility(View.GONE);
                                            adapter = new Listadapter();
                                            lv_xingcheng.setAdapter(adapter);
                                            // Runs after pageDataCount has been set from this
                                            // response, so the footer state reflects this page.
                                            OnLoadMore();// 点击加载更多
                                        } else {
                                            lv_xingcheng.setVisibility(View.GONE);
                                            relative_gone.setVisibility(View.GONE);
                                            ll_bottom.setVisibility(View.GONE);
                                            tv_smile.setVisibility(View.VISIBLE);
                                            tv_smile.setText("您暂时还没有行程信息哦~");
                                            iv_smile.setVisibility(View.VISIBLE);
                                        }

                                    }
                                }
                            } else {// 无结果
                                // A false result shows the empty state but leaves pageCount,
                                // pageDataCount and mList as they were.
                                lv_xingcheng.setVisibility(View.GONE);
                                ll_bottom.setVisibility(View.GONE);
                                relative_gone.setVisibility(View.GONE);
                                tv_smile.setVisibility(View.VISIBLE);
                                tv_smile.setText("您暂时还没有行程信息哦~");
                                iv_smile.setVisibility(View.VISIBLE);

                                // The server's description is shown as a toast unless it is the
                                // driver-not-found text or the same empty-trips text already on
                                // screen.
                                if (!resultDesc.equals("驾驶员不存在") && !resultDesc.equals("您暂时还没有行程信息哦~")) {
                                    ToastUtil.showToast(MyTripsActivity.this, resultDesc);// 提示服务器传回的错误信息
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures are only printed, and execution goes on to the
                            // cleanup below. The dialog and indicators are therefore reset on this
                            // path too, while a LOAD keeps its raised jload.
                            System.err.println(e.getMessage());
                        }
                        loadingDialog.cancel();// 取消提示框
                        // 请求服务器成功后，取消下拉刷新，上拉加载
                        if (!StringUtil.isEmpty(Way)) {
                            if (Way.equals("REFRESH")) {
                                lv_xingcheng.onRefreshComplete();// 下拉停止刷新
                            } else if (Way.equals("LOAD")) {
                                // The footer text comes back and the spinner hides; jload keeps
                                // its raised value, so the next tap asks for the following page.
                                tv_moredata.setVisibility(View.VISIBLE);
                                pb.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Called for a network or HTTP failure, when no reply body reaches the
                        // parser.
                        Log.e("wocao", error.getMessage(), error);
                        ToastUtil.showToast(MyTripsActivity.this, "服务器异常");
                        loadingDialog.cancel();// 取消提示框
                        // 请求服务器失败，取消下拉刷新，上拉加载
                        if (!StringUtil.isEmpty(Way)) {
                            // Same cleanup as after a reply, except that a LOAD also gives back
                            // its page number below.
                            if (Way.equals("REFRESH")) {
                                lv_xingcheng.onRefreshComplete();// 下拉停止刷新
                            } else if (Way.equals("LOAD")) {
                                jload--;// the page not loaded is asked for again by the next tap
                                tv_moredata.setVisibility(View.VISIBLE);
                                pb.setVisibility(View.GONE);
                            }
                        }
                    }
                }) {
            // Sent as form parameters of the POST. The user id and token come from the "config"
            // preferences, with "" when absent, and pageSize "10" matches the threshold OnLoadMore
            // checks.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", preference.getString("uuid", ""));
                map.put("token", preference.getString("token", ""));
                map.put("pageNo", pageNum);
                map.put("pageSize", "10");
                return map;
            }

        };
        // Queued on the application's Volley manager, with this activity passed alongside the
        // request.
        MainApplication.getInstance().getVolleyManager().add(stringRequest, MyTripsActivity.this);
    }

    /**
     * Set by the response handler once rows arrive; onRefresh checks it for null because no
     * adapter exists until a page with rows has been parsed.
     */
    private Listadapter adapter;

    /**
     * Adapter over the mList field itself, so reassigning mList, as onRefresh does, changes what
     * it reports the next time the list asks.
     */
    private class Listadapter extends BaseAdapter {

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
            // The item id is the row's index in mList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Reuses a recycled row view when the list offers one and inflates orderlist
            // otherwise; the text views are looked up again on every call.
            if (convertView == null) {
                view = View.inflate(MyTripsActivity.this, R.layout.orderlist, null);
            } else {
                view = convertView;
            }
            TextView license_number = (TextView) view.findViewById(R.id.license_number);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            TextView tv_start = (TextView) view.findViewById(R.id.tv_start);
            TextView tv_end = (TextView) view.findViewById(R.id.tv_end);
            TextView order_type = (TextView) view.findViewById(R.id.order_type);
            TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
            TextView personNum = (TextView) view.findViewById(R.id.personNum);
            if (mList.size() != 0) {
                // license_number shows the travel-type label, order_type shows codeName, and
                // tv_money shows the raw total string.
                license_number.setText(mList.get(position).travelType);
                tv_time.setText(mList.get(position).fromTime);// 出发时间
                tv_start.setText(mList.get(position).beginAddress);// 出发地
                tv_end.setText(mList.get(position).endAddress);// 目的地
                order_type.setText(mList.get(position).codeName);
                tv_money.setText(mList.get(position).actualPay);// 价格
                personNum.setText(mList.get(position).personNum);
            }
            return view;
        }

    }

    // 点击加载更多
    protected void OnLoadMore() {

        // A page shorter than 10 rows means the last page has arrived, so the footer reads
        // no-more-records and is disabled; for example, 7 rows on page 3. A full last page leaves
        // it enabled, and the next tap is then stopped by the pageCount check in the listener.
        if (pageDataCount < 10) {
            tv_moredata.setText("没有更多的记录");
            pb.setVisibility(View.GONE);
            tv_moredata.setEnabled(false);
        } else {
            tv_moredata.setText("查看更多");
            pb.setVisibility(View.GONE);
            tv_moredata.setEnabled(true);
        }

        // Each call sets a new click listener in place of the previous one; the listener reads
        // jload and pageCount when tapped, not when it is set.
        tv_moredata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The spinner is shown and the text hidden before the request; the response
                // callback, the error callback or the no-network path brings them back.
                pb.setVisibility(View.VISIBLE);
                tv_moredata.setVisibility(View.GONE);
                jload++;
                // jload is the last page shown (page 1 is loaded on start and by a refresh), so
                // each tap appends the next page: 2, 3 and so on.
                if (jload == 1) {
                    mList = new ArrayList<TripsBean>();
                }
                // With pageCount 3, taps request pages 2 and 3; a further tap only shows the
                // no-more message and disables the footer.
                if (jload <= pageCount) {// 加载更多小于总页数
                    // Way "LOAD" makes a failed or unsent request lower jload again and makes
                    // every ending restore the footer text.
                    initHttpTrips("" + jload, "LOAD");
                } else {
                    // jload stays past pageCount here until the next refresh sets it back to 1.
                    ToastUtil.showToast(MyTripsActivity.this, "没有更多的数据");
                    pb.setVisibility(View.GONE);
                    tv_moredata.setVisibility(View.VISIBLE);
                    tv_moredata.setText("没有更多的记录");
                    tv_moredata.setEnabled(false);
                }

            }

        });

    }

}
