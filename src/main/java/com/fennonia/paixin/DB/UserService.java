/*
 * Reads and writes saved login credentials in the "usertable" table with raw SQL on a
 * DatabaseHelper, not the OrmLite helper. Saving appends a row, reading returns the last row the
 * query yields, deleting matches the user column and clearing removes every row. Each call gets a
 * readable or writable database from the helper.
 */
package com.fennonia.paixin.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennonia.paixin.model_data.UserPassword;

public class UserService {
	private DatabaseHelper databaseHelper;
	public UserService(Context context){
		databaseHelper = new DatabaseHelper(context);
	}
	
	public UserPassword getUserAndPassword(){
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		String[] columns = new String[]{"user", "password", "username"};
		// No selection and no ordering, so every row comes back in the table's natural order.
		Cursor cursor = database.query("usertable", columns, null, null, null, null, null);
		UserPassword data = null;
		// The last row in query order is used; an empty table gives null.
		if(cursor.moveToLast()){
			int userColumn = cursor.getColumnIndexOrThrow("user");
			String password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
			String username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
			data = new UserPassword(cursor.getString(userColumn), password, username);
			cursor.close();
		} else {
			cursor.close();
		}
		return data;
	}
	
	/**
	 * 保存用户数据
	 * @param data
	 */
	public void addUserAndPassword(UserPassword data){
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		String sql = "insert into usertable(user, password, username) values (?, ?, ?)";
		// Values are bound to the placeholders, so quotes in a field cannot change the statement.
		database.execSQL(sql, new Object[]{data.getUser(), data.getPassword(), data.getUsername()});
	}
	//删除用户名对应的数据
	public void deleteCurrentUser(UserPassword data){
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		String sql = "delete from usertable where user = ?";
		// Removes every row with this user value, duplicates included.
		database.execSQL(sql, new Object[]{data.getUser()});
	}
	
	/**
	 * 清空数据表
	 */
	public void clearAllUsers(){
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		String sql = "delete from usertable";
		database.execSQL(sql);
	}
	
	
}
