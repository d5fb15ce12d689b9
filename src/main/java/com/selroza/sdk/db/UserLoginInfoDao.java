package com.selroza.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.domain.WancmsUserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts saved on this device for the login pages, in DBHelper's userlogin table; the newest
 * first. Each call opens and closes the database.
 */
public class UserLoginInfoDao {
    private static final String DB_NAME = "wancms_userlogin.db";
    private final DBHelper helper;

    private UserLoginInfoDao(Context context) {
        helper = new DBHelper(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static UserLoginInfoDao getInstance(Context context) {
        return new UserLoginInfoDao(context);
    }

    public void saveUserLoginInfo(String username, String password) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("userlogin", null, values);
        db.close();
    }

    public boolean findUserLoginInfoByName(String username) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("userlogin", null, "username=?", new String[]{username}, null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        db.close();
        return found;
    }

    public void deleteUserLoginByName(String username) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("userlogin", "username=?", new String[]{username});
        db.close();
    }

    /** The account saved last, or null when none is saved. */
    public WancmsUserInfo getUserInfoLast() {
        List<WancmsUserInfo> users = getUserLoginInfo();
        return users.isEmpty() ? null : users.get(0);
    }

    public List<WancmsUserInfo> getUserLoginInfo() {
        List<WancmsUserInfo> users = new ArrayList<WancmsUserInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("userlogin", new String[]{"username", "password"}, null, null, null, null, "_id desc");
        while (cursor.moveToNext()) {
            WancmsUserInfo user = new WancmsUserInfo();
            user.username = cursor.getString(0);
            user.password = cursor.getString(1);
            users.add(user);
        }
        cursor.close();
        db.close();
        return users;
    }

    /** The same accounts for the list of login3's page, which shows the account as phone. */
    public List<WancmsUserItem> getUserLoginInfo2() {
        List<WancmsUserItem> items = new ArrayList<WancmsUserItem>();
        for (WancmsUserInfo user : getUserLoginInfo()) {
            WancmsUserItem item = new WancmsUserItem();
            item.phone = user.username;
            item.password = user.password;
            items.add(item);
        }
        return items;
    }
}
