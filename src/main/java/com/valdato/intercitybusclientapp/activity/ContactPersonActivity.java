/*
 * Lists every phone contact with one number each and returns the tapped one to the caller.
 * getPhoneContacts fills nameList and numberList in step, adding one entry to each per contact.
 * initView pairs the two lists by index into PhoneBean objects for ContactAdapter. A tap puts the
 * pair into "contactName" and "contactNumber" extras, sets RESULT_OK and finishes.
 */
package com.valdato.intercitybusclientapp.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdato.intercitybusclientapp.R;
import com.valdato.intercitybusclientapp.adapter.ContactAdapter;
import com.valdato.intercitybusclientapp.bean.PhoneBean;
import com.valdato.intercitybusclientapp.commom.BaseActivity;
import com.valdato.intercitybusclientapp.commom.Interconfig;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonActivity  extends BaseActivity {
	private ListView lv_contact;
	private List<String> nameList;
	private List<String> numberList;
	private List<PhoneBean> mListContact;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_person);

		initView();
		initListener();
	}

	private void initListener() {
		lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				intent.putExtra("contactName",mListContact.get(position).name);
				intent.putExtra("contactNumber",mListContact.get(position).number);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initView() {
		Interconfig.mListActivity.add(this);
		((TextView)findViewById(R.id.layouttop_text_title)).setText("联系人");
		lv_contact= (ListView) findViewById(R.id.lv_contact);
		mListContact=new ArrayList<PhoneBean>();
		// Must run before the loop below, since it creates both lists, and the loop relies on them
		// having the same length.
		getPhoneContacts();
		for (int i = 0; i < nameList.size(); i++) {
			PhoneBean phoneBean=new PhoneBean();
			phoneBean.name=nameList.get(i);
			phoneBean.number=numberList.get(i);
			mListContact.add(phoneBean);
		}
		ContactAdapter adapter=new ContactAdapter(mListContact,this);
		lv_contact.setAdapter(adapter);
	}

	/**
	 * Queries all contacts, then runs a second query per contact for its Phone rows, matched by
	 * the contact's _ID.
	 */
	private void getPhoneContacts() {
		nameList=new ArrayList<String>();
			numberList=new ArrayList<String>();
			ContentResolver cr = getContentResolver();
			// 获得所有的联系人
			Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			// 循环遍历
			while (cursor.moveToNext()) {
				int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				String contact = cursor.getString(nameFieldColumnIndex);// 获得联系人姓名

				nameList.add(contact);
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));

				// 根据用户ID查询该用户的电话号码等信息
				Cursor phones = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
								+ contactId, null, null);
				// 每个联系人只取一个号码，保持与姓名列表一一对应
				String contactNumber = "";
				while (phones.moveToNext()) {
					String strPhoneNumber = phones.getString(phones.getColumnIndex(
							ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Keeps the first non-null number: numbers A then B give A, and a contact with
					// no phone rows gives "", so the two lists stay aligned.
					if (contactNumber.isEmpty() && strPhoneNumber != null) {
						contactNumber = strPhoneNumber;
					}
				}
				numberList.add(contactNumber);
				phones.close();
			}
			cursor.close();
	}
}
