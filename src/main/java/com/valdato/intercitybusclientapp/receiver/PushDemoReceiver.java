/*
 * Handles broadcasts from the Getui push SDK by switching on the integer "action" extra. For a
 * pass-through message, it acknowledges receipt, parses the JSON type and content, and schedules a
 * PushObject for EventBus one second later. It then acts on the type: logging out, showing a
 * notification, closing tracked activities and choosing a follow-up screen. The client ID is saved
 * in WecomeActivity's preferences, and tag-setting results are turned into log text. Message
 * handling reads the static MainActivity.mThis and MainActivity.preference.
 */
package com.valdato.intercitybusclientapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.valdato.intercitybusclientapp.LoginActivity;
import com.valdato.intercitybusclientapp.MainActivity;
import com.valdato.intercitybusclientapp.WecomeActivity;
import com.valdato.intercitybusclientapp.bean.PushObject;
import com.valdato.intercitybusclientapp.commom.Interconfig;
import com.valdato.intercitybusclientapp.evaluate.EvaluateActivity;
import com.valdato.intercitybusclientapp.lead.WaitCarActivity;
import com.valdato.intercitybusclientapp.util.StringUtil;
import com.valdato.intercitybusclientapp.util.ToastUtil;
import com.valdato.intercitybusclientapp.wxapi.PayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {
	/**
	 * The screen to open once a message has been handled. Types 5, 7 and 8 assign it, and it is
	 * started after the type checks when it is non-null.
	 */
	private Intent mIntent;

	/**
	 * Holds only the latest payload plus a newline. Before each append it is replaced with a new
	 * builder whenever it is non-empty, so the JSON parsed is always this one message.
	 */
	public StringBuilder payloadData = new StringBuilder();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		// Bundle.getInt returns 0 when "action" is missing, which falls through to the default
		// case.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// Receipt is acknowledged before the payload is parsed. The result is only printed and
			// does not change the rest of the handling.
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用"
					+ (result ? "成功" : "失败"));

			if (payload != null) {
				// Decoded with the platform default charset, which is UTF-8 on Android.
				String data = new String(payload);

				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				if (payloadData.length() != 0) {
					payloadData = new StringBuilder();
				}
				payloadData.append(data);
				payloadData.append("\n");
				try {
					// The JSON must have content_type and msg_content. If either is missing,
					// getString throws and the outer catch logs it and ends handling of this message
					// with no action.
					JSONObject obj = new JSONObject(payloadData.toString());
					String contentType = obj.getString("content_type");// 消息类型
					String content = obj.getString("msg_content");// 消息内容
					// Only starts a thread and does not wait for it, so the type-specific handling
					// below runs at once.
					StartThread(context, contentType, content);
					if (contentType.equals("5")) {
						// 下线通知
						// 解绑定
						MainActivity.mThis.unBindAlias(MainActivity.preference
								.getString("uuid", ""));
						// The uuid was read for unbinding above before it is blanked here.
						// Reversing these steps would unbind an empty alias.
						SharedPreferences.Editor editStoreAccount = MainActivity.preference
								.edit();
						editStoreAccount.putString("token", "");
						editStoreAccount.putString("uuid", "");
						editStoreAccount.putString("loginname", "");
						editStoreAccount.commit();
						mIntent = new Intent(MainActivity.mThis,
								LoginActivity.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MainActivity.mThis.finish();
						MainActivity.mThis.OpenNotifycation("下线通知",
								contentType, content);
						ToastUtil.showToast(context, "您的账户在别处登录");
					} else if (contentType.equals("3")) {
						// 下单成功通知
						MainActivity.mThis.OpenNotifycation("下单成功",
								contentType, content);
					} else if (contentType.equals("7")) {
						// 司机到达通知
						// 进入等待发车页面
						if (!StringUtil.isEmpty(content)) {
							// Content is a comma-separated list whose first field is the order id;
							// for example, "123,1" gives split[0] = "123".
							String[] split = content.split("\\,");
							try {
								// 关闭列表中的activity
								for (int i = Interconfig.mListActivity
										.size() - 1; i >= 0; i--) {
									Interconfig.mListActivity.get(i).finish();
									Interconfig.mListActivity.remove(i);
								}
								ToastUtil.showToast(MainActivity.mThis, "司机已到达");
								mIntent = new Intent(MainActivity.mThis,
										WaitCarActivity.class);
								mIntent.putExtra("orderId", split[0]);
								// 等待佩车页面判断行程的状态
								mIntent.putExtra("title", "行程中");
							} catch (Exception e) {
							}
						}
						// The notification is shown even when content is empty or the block above
						// threw.
						MainActivity.mThis.OpenNotifycation("司机到达",
								contentType, content);
					} else if (contentType.equals("8")) {
						// 行程完成/待支付通知
						if (!StringUtil.isEmpty(content)) {
							// For example, "123,2" splits into ["123","2"] and selects the payment
							// screen for order 123. Content with no comma makes split[1] throw,
							// which is caught silently after "walking" has already been cleared,
							// so no screen is set.
							String[] split = content.split("\\,");
							try {
								// 清空walking
								SharedPreferences.Editor editwalking = MainActivity.preference
										.edit();
								editwalking.putString("walking", "");
								editwalking.commit();
								// Statuses other than "1" or "2" set no screen.
								if (split[1].equals("1")) {
									// 完成
									mIntent = new Intent(
											MainActivity.mThis,
											EvaluateActivity.class);
									mIntent.putExtra("orderId", split[0]);
								} else if (split[1].equals("2")) {
									// 推送状态为 待支付，进入支付页面
									mIntent = new Intent(
											MainActivity.mThis,
											PayEntryActivity.class);
									mIntent.putExtra("Finish", "finish");
									mIntent.putExtra("orderId", split[0]);
									// The amount is taken from the "AllMoney" preference and not
									// from the push content, so it is empty if that key was never
									// saved.
									mIntent.putExtra("allmoney",
											MainActivity.preference.getString(
													"AllMoney", ""));
									MainActivity.Finish = "finish";
								}
							} catch (Exception e) {
							}
						}
						// This toast appears for every type 8 message, whatever its content.
						ToastUtil.showToast(MainActivity.mThis, "乘客已到达");
						MainActivity.mThis.OpenNotifycation("到达目的地",
								contentType, content);
					} else if (contentType.equals("9")) {
						// 取消订单,关闭列表中的activity
						for (int i = Interconfig.mListActivity.size() - 1; i >= 0; i--) {
							Interconfig.mListActivity.get(i).finish();
							Interconfig.mListActivity.remove(i);
						}
						MainActivity.mThis.OpenNotifycation(content + "取消订单",
								contentType, content);
					}
					// Types 3 and 9 assign no screen here; they only notify, and type 9 also
					// closes the tracked activities.
					if (mIntent != null) {
						MainActivity.mThis.startActivity(mIntent);
					}
				} catch (Exception e) {
					// Catches failures in parsing and in every type handler above, logs the raw
					// payload, and ends handling of this message.
					Log.e("GetuiSdkDemo", "payload not handled: " + data, e);
				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			// The client ID is saved in WecomeActivity's static preferences, not in
			// MainActivity's.
			SharedPreferences.Editor editclientid = WecomeActivity.preference
					.edit();
			editclientid.putString("clientid", cid);
			editclientid.commit();
			break;
		case 10007:
			// The online state is only logged.
			boolean online = bundle.getBoolean("onlineState");
			Log.d("GetuiSdkDemo", "online = " + online);
			break;
		case 10009:
			String sn = bundle.getString("sn");
			String code = bundle.getString("code");

			// Any code not listed below keeps this default text, and the text is only logged.
			String text = "设置标签失败, 未知异常";
			switch (Integer.valueOf(code)) {
			case 0:
				text = "设置标签成功";
				break;

			case 20001:
				text = "设置标签失败, tag数量过大, 最大不能超过200个";
				break;

			case 20002:
				text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u9891\u7387\u8fc7\u5feb, \u4e24\u6b21\u95f4\u9694\u5e94\u5927\ufffd?s";
				break;

			case 20003:
				text = "设置标签失败, 标签重复";
				break;

			case 20004:
				text = "设置标签失败, 服务未初始化成功";
				break;

			case 20005:
				text = "设置标签失败, 未知异常";
				break;

			case 20006:
				text = "设置标签失败, tag 为空";
				break;

			case 20008:
				text = "还未登陆成功";
				break;

			case 20009:
				text = "\u8be5\u5e94\u7528\u5df2\u7ecf\u5728\u9ed1\u540d\u5355\u4e2d,\u8bf7\u8054\u7cfb\u552e\u540e\u652f\ufffd?";
				break;

			case 20010:
				text = "已存 tag 超过限制";
				break;

			default:
				break;
			}

			Log.d("GetuiSdkDemo", "settag result sn = " + sn + ", code = "
					+ code);
			Log.d("GetuiSdkDemo", "settag result sn = " + text);
			break;
		default:
			break;
		}
	}

	// 延迟一秒发送推送事件
	private void StartThread(final Context context, final String contentType,
			final String content) {
		// 开启一个线程
		new Thread() {
			@Override
			public void run() {
				try {
					// Sleeps on a new thread, not the receiver's, so onReceive returns without
					// waiting. Each message starts its own thread.
					Thread.sleep(1000);
					PushObject push = new PushObject(content, contentType);
					// With EventBus's default POSTING thread mode, subscribers run on this
					// background thread.
					EventBus.getDefault().post(push);
				} catch (InterruptedException e) {
					// An interrupt during the sleep drops the event without posting it.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
