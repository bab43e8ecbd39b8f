/*
 * Lets the user choose who rides (themselves, a contact picked from the phone, or a typed name and
 * number) and returns that choice to the calling screen. Tapping the contact row starts a content
 * picker. onActivityResult then reads the returned contact, and when it has several numbers,
 * showSelectPeople opens a full-screen popup whose ListAdapter lists them for a choice. The
 * confirm button validates the two fields and fills defaults from the stored login name. After a
 * short delay it sends "name" and "phone" extras with RESULT_OK and finishes. The two EditTexts
 * are the shared state that every path writes to and that the result is read from.
 */
package com.valdato.intercitybusclientapp.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.view.RippleViews;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallCarActivity extends BaseActivity implements View.OnClickListener {
	private EditText edit_name,edit_number;
	private TextView tv_oneself;
	private RippleViews bt_sure;
	/**
	 * Opened as "config"; its "loginname" string is used both as the user's own label and as their
	 * phone number.
	 */
	private SharedPreferences preference;
	/**
	 * Request code whose result carries "contactName" and "contactNumber" extras; request code 0
	 * is used for the system content picker started from the contact row.
	 */
	private int SELECT_PERSON = 1;
	private LinearLayout ll_lianxiren;
	// 联系人名称
	private String name;
	/**
	 * Numbers of the last picked contact when it has more than one, shown in the selection popup.
	 */
	private List<String> numberList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callcar);

		initView();
		initListener();
	}

	private void initListener() {
		ll_lianxiren.setOnClickListener(this);
		tv_oneself.setOnClickListener(this);
		bt_sure.setOnClickListener(this);

	}

	private void initView() {
		((TextView)findViewById(R.id.layouttop_text_title)).setText("换乘车人");
		Interconfig.mListActivity.add(this);
		preference = getSharedPreferences("config",
				MODE_PRIVATE);
		ll_lianxiren= (LinearLayout) findViewById(R.id.ll_lianxiren);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_number = (EditText) findViewById(R.id.edit_number);
		tv_oneself = (TextView) findViewById(R.id.tv_oneself);
		// Shows the stored login name inside the "myself" label; when the key is absent the
		// parentheses are empty.
		tv_oneself.setText("自己（"+preference.getString("loginname", "")+"）");
		bt_sure = (RippleViews) findViewById(R.id.bt_sure);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_lianxiren:
			Intent i = new Intent();
			i.setAction(Intent.ACTION_GET_CONTENT);
			i.setType("vnd.android.cursor.item/phone");
			i.setType("vnd.android.cursor.item/person");
			i.setType("vnd.android.cursor.item/contact");
			// Request code 0 sends the picked contact to the query branch of onActivityResult.
			startActivityForResult(i, 0);
			break;
		case R.id.tv_oneself:
			edit_name.setText("自己");
			// The user's own number is the stored login name, not anything typed.
			edit_number.setText(preference.getString("loginname", ""));
			break;
		case R.id.bt_sure:
			final String name=edit_name.getText().toString();
			final String number=edit_number.getText().toString();
			// The checks run in this order and stop at the first failure, which shows one toast
			// and leaves the screen open. Both fields empty means the user rides.
			if (containsEmoji(edit_name.getText().toString())) {
				ToastUtil.showToast(this,"不要输入表情符号");
				break;
			}
			// Any non-empty number must pass isPhoneNumber, which already requires 11 digits with
			// an allowed prefix, so "1381234" is refused here.
			if (!StringUtil.isEmpty(number) && !isPhoneNumber(number)) {
				ToastUtil.showToast(this,"请输入正确的号码");
				break;
			}
			// A name without a number is refused, while a number without a name is accepted and
			// handled below.
			if(!StringUtil.isEmpty(name)&&StringUtil.isEmpty(number)){
				ToastUtil.showToast(this,"请输入手机号码");
				break;
			}
			if (!StringUtil.isEmpty(number) && number.length()!=11) {
				ToastUtil.showToast(this,"请输入正确的手机号码");
				break;
			}
			// Defaults: both empty gives "本人乘车" with the login name; only a number, e.g.
			// "13812345678", puts that number in both fields; otherwise the typed text is kept.
			if(StringUtil.isEmpty(name)&&StringUtil.isEmpty(number)){
				edit_name.setText("本人乘车");
				edit_number.setText(preference.getString("loginname", ""));
			}else if(StringUtil.isEmpty(name)&&!StringUtil.isEmpty(number)){
				edit_name.setText(number);
				edit_number.setText(number);
			}else {
				edit_name.setText(name);
				edit_number.setText(number);
			}
			// The extras carry the field text rewritten above ("自己" becomes "本人乘车"). The result
			// is sent and the screen closed after 500 ms.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent();
					if(edit_name.getText().toString().equals("自己")) {
						edit_name.setText("本人乘车");
					}
					intent.putExtra("name",edit_name.getText().toString());
					intent.putExtra("phone",edit_number.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			},500);
			break;

		default:
			break;
		}
	}
	/**
	 * 验证中国地区的手机号，规则如下。
	 * 
	 * 第1部分（前三位）：手机号段
	 * 手机号段有：13*、14*、15*、16*、17*、18*、19*
	 * 第2部分（后八位）：任意数字
	 * 第3部分（共11位）：第1和第2部分相加
	 */
	 public static boolean isPhoneNumber(String number) {
	/* 只验证常用的手机号  */
	  String expression = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
	  // The whole string must match, so exactly 11 digits with an allowed prefix. "13812345678"
	  // passes, and "15412345678" fails on 154.
	  Pattern p = Pattern.compile(expression);
	  Matcher m = p.matcher(number);
	  return  m.find();
	 }

	    /**
	     * Checks every char rather than stopping at the first hit, and returns true if any fails
	     * isAllowedCharacter. An emoji such as U+1F600 is stored as two surrogate chars in
	     * 0xD800–0xDFFF, which no allowed range covers, so "张三😀" returns true while plain Chinese
	     * or ASCII text returns false.
	     */
	    public static boolean containsEmoji(String source) {
	        int len = source.length();
	        boolean isFuhao=false;
	        for (int i = 0; i < len; i++) {
	            char codePoint = source.charAt(i);
	            if (!isAllowedCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
	                isFuhao=true;
	            }
	        }
	        return isFuhao;
	    }

	    /**
	     * Tests one UTF-16 char: control chars other than 0x0, tab, LF and CR are rejected, as are
	     * surrogate halves and 0xFFFE–0xFFFF.
	     */
	    private static boolean isAllowedCharacter(char codePoint) {
	        return (codePoint == 0x0) ||
	                (codePoint == 0x9) ||
	                (codePoint == 0xA) ||
	                (codePoint == 0xD) ||
	                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
	                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
	                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	    }


	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == SELECT_PERSON && resultCode == RESULT_OK) {
				edit_name.setText(data.getStringExtra("contactName"));
				edit_number.setText(data.getStringExtra("contactNumber"));
			} else if (requestCode == 0 && resultCode == RESULT_OK) {
				try {
					ContentResolver cr = getContentResolver();
					Uri contactUri = data.getData();
					Cursor cursor = cr.query(contactUri, null, null, null, null);
					String number="";
					while (cursor.moveToNext()) {
						int nameFieldColumnIndex = cursor
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

						name = cursor.getString(nameFieldColumnIndex);
						int numberIndex = cursor
								.getColumnIndex("number");
						if(numberIndex==-1){
							int phoneNumberIndex = cursor.getColumnIndex(
									ContactsContract.CommonDataKinds.Phone.NUMBER);
							if(phoneNumberIndex==-1){
								String contactId = cursor.getString(cursor
										.getColumnIndex(ContactsContract.Contacts._ID));
								// Collects each Phone row of this contact, each prefixed with "|",
								// e.g. "|138 1234 5678|010 8888 6666".
								Cursor c = cr.query(
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
												+ contactId, null, null);
								while (c.moveToNext()) {
									// 获取第i个Phone_Number_Index类型的值
									phoneNumberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
									// 获取该号码并在赋给一个临时字符串变量，便于后期清洗该字符串
									number +="|"+ c.getString(phoneNumberIndex);
								}
								c.close();
							}else{
								number = "|" + cursor.getString(phoneNumberIndex);
							}
						}
				// Drops the leading "|" and splits on "|": one number fills the fields directly,
				// and several open the popup. With "|138 1234 5678" the number field becomes
				// "13812345678" after replaceBlank.
				if (!StringUtil.isEmpty(number)) {
					number = number.substring(1);
					final String[] numbers = number.split("\\|");
					if (numbers.length == 1) {
						number = numbers[0];
						edit_name.setText(replaceBlank(name));
						edit_number.setText(replaceBlank(number));
					} else {
						 numberList=new ArrayList<String>();
						for (int i = 0; i < numbers.length; i++) {
							numberList.add(numbers[i]);
						}
						showSelectPeople(numberList,replaceBlank(name));

					}
				}
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Removes every whitespace char, including tab, CR and LF, so "138 1234 5678" becomes
		 * "13812345678"; a null argument gives an empty string.
		 */
		public String replaceBlank(String str) {
			String dest = "";
			if (str != null) {
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(str);
				dest = m.replaceAll("");
			}
			return dest;
		}

	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.PhoneLookup.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

	/**
	 * Builds a full-screen popup showing the contact name and its numbers. Picking an entry writes
	 * that number and the name, both with whitespace removed, into the fields and closes the
	 * popup; the cancel row only closes it.
	 */
	private void showSelectPeople(final List<String> numberList, final String name) {
		View view = LayoutInflater.from(CallCarActivity.this).inflate(R.layout.selectpeople, null);
		TextView tv_name= (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(name);
		ListView lv_number= (ListView) view.findViewById(R.id.lv_number);
		ListAdapter adapter=new ListAdapter(numberList);
		lv_number.setAdapter(adapter);
		LinearLayout ll_cancel= (LinearLayout) view.findViewById(R.id.ll_cancel);
		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePop();
			}
		});
		lv_number.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edit_number.setText(replaceBlank(numberList.get(position)));
				edit_name.setText(replaceBlank(name));
				closePop();
			}
		});
		// Stored in mPopupWindow so that closePop can dismiss it from either listener.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}
	private PopupWindow mPopupWindow;
	/**
	 * Clears the reference after dismissing, so a second call does nothing.
	 */
	private void closePop() {
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
			mPopupWindow=null;
		}
	}

	/**
	 * Shows one number per row using the phonenumberlist layout; each row id is its position.
	 */
	private class ListAdapter extends BaseAdapter {
		private List<String> numberList;
		public ListAdapter(List<String> numberList) {
			this.numberList=numberList;
		}
		@Override
		public int getCount() {
			return numberList.size();
		}

		@Override
		public Object getItem(int position) {
			return numberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			// Inflates a new row only when the ListView offers no recycled view.
			if(convertView==null){
				view= getLayoutInflater().inflate(R.layout.phonenumberlist, null);
			}
			TextView tv_number= (TextView) view.findViewById(R.id.tv_number);
			tv_number.setText(numberList.get(position));
			return view;
		}
	}
}
