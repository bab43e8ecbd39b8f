/*
 * Lets the user pick a boarding or drop-off address and hands it back to the caller as a Citybean
 * under the "city" extra with RESULT_OK. While the search box is empty, the list shows addresses
 * saved locally for the city in the city label, with duplicates removed. Typing switches the list
 * to PoiSearchTask results for that city. Tapping a row stores the address if it is new, then
 * finishes. The city label opens CityListActivity, whose result reloads the saved list, and two
 * shortcut buttons return entries from Interconfig.pickedAddresses.
 */
package com.valdato.intercitybusclientapp.lead;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.bean.Citybean;
import com.valdato.intercitybusclientapp.bean.DaoUser;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.db.DataHelper;
import com.valdato.intercitybusclientapp.util.PoiSearchTask;
import com.valdato.intercitybusclientapp.util.PositionEntity;
import com.valdato.intercitybusclientapp.util.RecomandAdapter;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.RippleViews;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AddresSselectionActivity extends BaseActivity implements
		View.OnClickListener,GeocodeSearch.OnGeocodeSearchListener {
	private RippleViews cityselection_esc;
	private LinearLayout lin_cydz;
	private EditText cityselection_view;
	private TextView cityselection_dq;
	private ListView cityselect_lvcountry;
	private DataHelper dao;
	private SharedPreferences preferences;
	private RecomandAdapter aAdapter;
	private Button adds1,adds2;
	private Citybean citybean;
	
	private GeocodeSearch geocoderSearch;
	/**
	 * Request code that lets onActivityResult recognise the reply from CityListActivity.
	 */
	private int REQUEST_CITY_LIST = 888;
	private String city = null;
	
	/**
	 * Saved addresses shown when the search box is empty; filterList reassigns this reference, not
	 * only its contents.
	 */
	private List<PositionEntity> positionEntities = new ArrayList<PositionEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUtil must run first because setupViews calls filterList, which reads dao.
		this.initUtil();
		this.setupViews();
	}

	private void setupViews() {
		setContentView(R.layout.activity_cityselection);
		// Shortcut visibility reflects pickedAddresses only as it was when the screen was created;
		// INVISIBLE keeps the buttons' layout space.
		Citybean citybean1 = Interconfig.pickedAddresses.get(Interconfig.Address_1);
		Citybean citybean2 = Interconfig.pickedAddresses.get(Interconfig.Address_2);
		adds1 = (Button) findViewById(R.id.adds1);
		adds2 = (Button) findViewById(R.id.adds2);
		if(citybean1!=null)
		{
			adds1.setVisibility(View.VISIBLE);
		}else{
			adds1.setVisibility(View.INVISIBLE);
		}

		if(citybean2!=null)
		{
			adds2.setVisibility(View.VISIBLE);
		}else{
			adds2.setVisibility(View.INVISIBLE);
		}
		
		lin_cydz = (LinearLayout) findViewById(R.id.lin_cydz);
		// Only a "flag" extra equal to "YES" hides the common-address row; a missing or different
		// value shows it.
		if(this.getIntent().getStringExtra("flag")!=null)
		{
			if(this.getIntent().getStringExtra("flag").equals("YES"))
			{
				lin_cydz.setVisibility(View.GONE);
			}
			else
			{
				lin_cydz.setVisibility(View.VISIBLE);
			}
		}else{
			lin_cydz.setVisibility(View.VISIBLE);
		}
		cityselection_esc = (RippleViews) findViewById(R.id.cityselection_esc);
		cityselection_esc.setOnClickListener(this);
		cityselection_view = (EditText) findViewById(R.id.cityselection_view);
		// "start" and "end" pick the boarding or drop-off prompt; any other non-empty type keeps
		// the layout's own hint.
		if(!StringUtil.isEmpty(getIntent().getStringExtra("type")))
		{
			 if(getIntent().getStringExtra("type").equals("start"))
			{
				cityselection_view.setHint("您在哪儿上车");
			}else if(getIntent().getStringExtra("type").equals("end"))
			{
				cityselection_view.setHint("您在哪儿下车");
			}
			
		
		}
		
		cityselection_dq = (TextView) findViewById(R.id.cityselection_dq);
		
		// The label text serves as the city filter for the saved list and POI search, and is
		// stored with each picked address.
		if(!StringUtil.isEmpty(getIntent().getStringExtra("city")))
		{
			cityselection_dq.setText(getIntent().getStringExtra("city"));
		}
		
		
		cityselect_lvcountry = (ListView) findViewById(R.id.cityselect_lvcountry);
		
		cityselection_dq.setOnClickListener(this);

		
		
		// Runs after cityselection_dq is bound, because filterList filters by the label's text.
		filterList();
		aAdapter = new RecomandAdapter(getApplicationContext(), positionEntities);
		cityselect_lvcountry.setAdapter(aAdapter);
		
		cityselection_view.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box restores the saved list; otherwise each change starts a new
				// PoiSearchTask that fills aAdapter with matches in the trimmed label city.
				if(StringUtil.isEmpty(s.toString()))
				{
					filterList();
					aAdapter.setPositionEntities(positionEntities);
					aAdapter.notifyDataSetChanged();
				}
				else
				{
					PoiSearchTask poiSearchTask = new PoiSearchTask(getApplicationContext(), aAdapter);
					poiSearchTask.search(s.toString(), cityselection_dq.getText().toString().trim());

				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		cityselect_lvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(aAdapter != null) {
					// Lat and lon become strings through concatenation, so the Citybean carries
					// text, not numbers.
					PositionEntity positionEntity = (PositionEntity) aAdapter.getItem(position);
					citybean = new Citybean();
					citybean.setCity(cityselection_dq.getText()+"");
					citybean.setCityContext(positionEntity.address+"");
					citybean.setLat(positionEntity.latitue+"");
					citybean.setLon(positionEntity.longitude+"");
					if(citybean!=null)
					{
						DaoUser daouser = new DaoUser();
						// The owner id comes from the "uuid" preference, with "" when it was never
						// stored.
						daouser.setUserId(preferences.getString("uuid",""));
						daouser.setaddress(citybean.getCityContext());
						daouser.setCity(citybean.getCity());
						daouser.setLatitue(citybean.getLat());
						daouser.setLongitude(citybean.getLon());
						// An address whose text is already stored is not saved again, so repeated
						// picks do not pile up rows.
						if(!dao.HaveAddress(citybean.getCityContext()))
						{
							dao.SaveUserInfo(daouser);
						}
						
						// Same reply shape as the shortcut buttons and geocode callback: the
						// Citybean under "city" with RESULT_OK.
						Intent intent = new Intent();
						intent.putExtra("city",citybean);
						setResult(RESULT_OK, intent);
						AddresSselectionActivity.this.finish();
					}
				}
			}
		});
		
	}
	
	
	/**
	 * positionEntities is replaced by a new list from dao, so callers must pass it to the adapter again
	 * afterwards.
	 */
	private void filterList() {
		positionEntities.clear();
		// Loads rows for the current label city, passing true as the first argument.
		positionEntities = dao.GetUserList(true,cityselection_dq.getText().toString());
		//去重
		HashSet unique = new HashSet(positionEntities);   
		positionEntities.clear();  
		positionEntities.addAll(unique); 
	}

	/**
	 * Does nothing for an empty string; otherwise asks Inputtips for suggestions for the trimmed
	 * text in the label city, and on code 1000 keeps the names of tips whose district contains the
	 * label text, then re-attaches and refreshes aAdapter.
	 */
	private void filterData(String str) {
		if (!str.equals("")) {
			String newText = str.trim();
			Inputtips.InputtipsListener listener = new Inputtips.InputtipsListener() {

				@Override
				public void onGetInputtips(List<Tip> tipList,
						int rCode) {
					if (rCode == 1000) {// 正确返回
						List<String> tipNames = new ArrayList<String>();
						for (int i = 0; i < tipList.size(); i++) {
							Log.i("wocao", tipList.get(i).getDistrict());
							if(tipList.get(i).getDistrict().contains(cityselection_dq.getText().toString()))
							{
								tipNames.add(tipList.get(i).getName());
							}
						}
						cityselect_lvcountry.setAdapter(aAdapter);
						aAdapter.notifyDataSetChanged();
					}
				}

			};
			Inputtips inputTips;
			try {
				inputTips = new Inputtips(AddresSselectionActivity.this, listener);
				inputTips.requestInputtips(newText, cityselection_dq.getText()
						.toString());
			} catch (AMapException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asynchronous: the coordinates arrive later in onGeocodeSearched, not as a return value.
	 */
	public void getLatlon(String cityName, String adds) {
		GeocodeQuery query = new GeocodeQuery(adds, cityName);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}
	
	/**
	 * Registers this activity as the geocode listener and opens the database and the private
	 * "config" preferences that the item click uses.
	 */
	private void initUtil() {
		geocoderSearch = new GeocodeSearch(this);   
		geocoderSearch.setOnGeocodeSearchListener(this);
		dao = new DataHelper(this);
		preferences  = getSharedPreferences("config", MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cityselection_esc:
			AddresSselectionActivity.this.finish();
			break;
		case R.id.cityselection_dq:
			// Forwards the caller's "currentcity" extra so the city list gets the same value this
			// screen received.
			Intent intent = new Intent(this,CityListActivity.class);
			intent.putExtra("currentcity",getIntent().getStringExtra("currentcity"));
			this.startActivityForResult(intent,REQUEST_CITY_LIST);
			break;
		default:
			break;
		}
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted city choice changes the label; it then reloads saved addresses for the
		// new city and hands the new list to the adapter.
		if (requestCode == REQUEST_CITY_LIST && resultCode == RESULT_OK) {
			cityselection_dq.setText(data.getStringExtra("city"));
			filterList();
			aAdapter.setPositionEntities(positionEntities);
			aAdapter.notifyDataSetChanged();
		}
	}
	public void onAdds1(View view){
		// Reads the shared map at click time, so an entry added after creation still works; a
		// missing entry shows a "no common address set" toast and keeps the screen open.
		Citybean citybean = Interconfig.pickedAddresses.get(Interconfig.Address_1);
		if(citybean != null)
		{
			Intent intent = new Intent();
			intent.putExtra("city",citybean);
			setResult(RESULT_OK, intent);
			AddresSselectionActivity.this.finish();
		}else{
			Toast.makeText(AddresSselectionActivity.this,"没有设置常用地址",Toast.LENGTH_LONG).show();
		}
		
	}
	
	public void onAdds2(View view){
		// Same as onAdds1, but for the Address_2 entry.
		Citybean citybean = Interconfig.pickedAddresses.get(Interconfig.Address_2);
		if(citybean != null)
		{
			Intent intent = new Intent();
			intent.putExtra("city",citybean);
			setResult(RESULT_OK, intent);
			AddresSselectionActivity.this.finish();
		}else{
			Toast.makeText(AddresSselectionActivity.this,"没有设置常用地址",Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("关闭数据库");
		// Closes the DataHelper opened in initUtil, once the screen is gone.
		dao.Close();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// On code 1000 the first geocode hit's coordinates replace citybean's lat and lon before
		// it is returned; codes 27 and 32 show the network and key error strings, and any other
		// code is appended to the generic error text.
		if (rCode == 1000) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				citybean.setLat(address.getLatLonPoint().getLatitude()+"");
				citybean.setLon(address.getLatLonPoint().getLongitude()+"");
				Intent intent = new Intent();
				intent.putExtra("city", citybean);
				setResult(RESULT_OK, intent);
				AddresSselectionActivity.this.finish();
			} else {
				ToastUtil.show(AddresSselectionActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(AddresSselectionActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(AddresSselectionActivity.this, R.string.error_key);
		} else {
			ToastUtil.showToast(AddresSselectionActivity.this,
					getString(R.string.error_other) + rCode);
		}
	}
	/**
	 * Reverse geocoding results are ignored here.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}
}
