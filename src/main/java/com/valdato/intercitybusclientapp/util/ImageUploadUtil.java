/*
 * Uploads a local file on a background thread and reports the outcome through a Handler. The
 * constructor stores the URL, file path, user id, progress dialog and handler. uploadFile then
 * runs uploadFileThread on a new thread, which streams the bytes and parses each reply line as
 * JSON. When the result is true, it stores the returned image address in PersonageInfoActivity's
 * static urlPath and its preferences.
 */
package com.valdato.intercitybusclientapp.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.valdato.intercitybusclientapp.personage.PersonageInfoActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends the file's raw bytes to actionUrl, with its details in request headers. Results go to the
 * handler: what 0 carries the server's resultDesc, and what 1 means a non-200 reply or a failed upload.
 */
public class ImageUploadUtil {
	private String uploadFile;
	private String userid;
	private String newName = "image.jpg";
	private String actionUrl;
	private ShowRoundProcessDialog loadingDialog;

	private static final String CHARSET = "utf-8";
	private static final int TIME_OUT = 10 * 1000; // 超时时间

	private Handler handler = null;

	public ImageUploadUtil(String url, String uploadFile, String uuid, ShowRoundProcessDialog loadingDialog,
						   Handler handler) {
		this.actionUrl = url;
		this.uploadFile = uploadFile;
		this.userid = uuid;
		this.loadingDialog = loadingDialog;
		this.handler = handler;

	}

	public void uploadFile() {
		new Thread() {
			public void run() {
				uploadFileThread();
			}
		}.start();
	}

	/**
	 * Blocks on network I/O, which is why uploadFile wraps it in a thread. It returns the last
	 * reply line read, or "" if none was read.
	 */
	public String uploadFileThread() {
		String json = "";
		try {
			File file = new File(uploadFile);
			URL url = new URL(actionUrl);
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setDoOutput(true);//发送POST请求必须设置允许输出
			uc.setUseCaches(false);//不使用Cache
			uc.setConnectTimeout(TIME_OUT);
			uc.setReadTimeout(TIME_OUT);
			uc.setRequestProperty("Content-Type", "text/html");

			uc.setRequestProperty("fileName", file.getName());
			uc.setRequestProperty("fileSize", String.valueOf(file.length()));
			uc.setRequestProperty("userId", userid);
			uc.setRequestProperty("type", "2");

			// Try-with-resources closes the file stream even when writing fails, while the output
			// stream is closed by hand. The 2048-byte buffer copies in chunks: a 5000-byte file
			// goes out as 2048, 2048 and 904 bytes.
			try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
				BufferedOutputStream out = new BufferedOutputStream(uc.getOutputStream());
				byte[] buff = new byte[2048];
				int readLength = 0;
				while ((readLength = in.read(buff)) != -1) {
					out.write(buff, 0, readLength);
				}
				out.flush();
				out.close();
			}
			// Reading the status code finishes the request and waits up to TIME_OUT for the
			// server's reply.
			int code = uc.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				//和服务器通讯正常
				//接受输入流
				BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
				String currentLine = "";
				// Each line is parsed on its own, so a multi-line reply sends one what-0 message
				// per valid line. A line that fails to parse is only printed and sends no message.
				while ((currentLine = reader.readLine()) != null) {
					System.out.println(currentLine);
					json = currentLine;
					try {
						JSONObject object = new JSONObject(json);
						boolean result = object.getBoolean("result");
						String resultDesc = object.getString("resultDesc");
						Message message = new Message();
						message.obj = resultDesc;
						message.what = 0;
						handler.sendMessage(message);

						if (result) {
							// PersonageInfoActivity.preference must already be set. Otherwise this
							// throws, and the inner catch swallows it after the what-0 message has
							// gone out.
							PersonageInfoActivity.urlPath = object.getString("ext");
							// 保存头像地址
							SharedPreferences.Editor editor = PersonageInfoActivity.preference.edit();
							editor.putString("headurl", object.getString("ext"));
							editor.commit();


						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				reader.close();
			} else {
				Message message = new Message();
				message.obj = "failure";
				message.what = 1;
				handler.sendMessage(message);
				System.out.println("failure");
			}
			uc.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			message.obj = "failure";
			message.what = 1;
			handler.sendMessage(message);
		}
		// Reached after both the success and failure paths, so the dialog closes however the
		// upload ends.
		loadingDialog.cancel();
		return json;

	}
}
