/*
 * SQLite store of picked addresses, opened writable once in the constructor and held until Close.
 * Rows are added unchecked by SaveUserInfo; HaveAddress matches address text across all rows.
 * GetUserList reads one city's rows, optionally only those of the user whose uuid LoginActivity
 * saved in the "config" preferences. Each returned row becomes a PositionEntity.
 */
package com.valdato.intercitybusclientapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdato.intercitybusclientapp.bean.DaoUser;
import com.valdato.intercitybusclientapp.util.PositionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the addresses the user picked (table address: userId, address, city, latitue, longitude).
 */
public class DataHelper {
	private static final String DB_NAME = "address.db";
	private static final String TABLE = "address";

	private final SQLiteDatabase db;
	private final Context context;

	public DataHelper(Context context) {
		this.context = context;
		// The anonymous helper runs onCreate only when the database file does not exist yet; at
		// version 1 the table is created once.
		db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, "
						+ "address TEXT, city TEXT, latitue TEXT, longitude TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * Gives "" before any login has stored a uuid, so rows would then be saved or queried under an
	 * empty user id.
	 */
	private String userId() {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("uuid", "");
	}

	/**
	 * Returns the new row id, or -1 if the insert fails; there is no duplicate check, so callers
	 * use HaveAddress first.
	 */
	public long SaveUserInfo(DaoUser user) {
		ContentValues values = new ContentValues();
		values.put("userId", user.userId);
		values.put("address", user.address);
		values.put("city", user.city);
		values.put("latitue", user.latitue);
		values.put("longitude", user.longitude);
		return db.insert(TABLE, null, values);
	}

	/** Whether this address text is saved already. */
	public boolean HaveAddress(String address) {
		// SELECT 1 only tests existence; the match is exact, and neither user nor city narrows it.
		Cursor cursor = db.rawQuery("SELECT 1 FROM " + TABLE + " WHERE address = ?", new String[] { address });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Saved addresses of the city; ofUser limits them to the current user's (uuid in "config").
	 */
	public List<PositionEntity> GetUserList(boolean ofUser, String city) {
		List<PositionEntity> list = new ArrayList<PositionEntity>();
		// For example, GetUserList(true, c) runs "WHERE city = ? AND userId = ?" with the
		// arguments [c, uuid]; with false, only the city argument is bound.
		String sql = "SELECT latitue, longitude, address, city FROM " + TABLE + " WHERE city = ?"
				+ (ofUser ? " AND userId = ?" : "");
		Cursor cursor = db.rawQuery(sql, ofUser ? new String[] { city, userId() } : new String[] { city });
		try {
			while (cursor.moveToNext()) {
				// The column order of the SELECT (latitude, longitude, address, city) matches the
				// argument order of the PositionEntity constructor.
				list.add(new PositionEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * After this, every other method fails on the closed database.
	 */
	public void Close() {
		db.close();
	}
}
