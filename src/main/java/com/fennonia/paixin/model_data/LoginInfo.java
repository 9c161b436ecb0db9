/*
 * Saves, reads and clears the login pair in GlobalVariables' shared preferences; a stored "NULL"
 * in either key reads back as no login, with both fields null.
 */
package com.fennonia.paixin.model_data;

import android.content.SharedPreferences;

import com.fennonia.paixin.Util.GlobalVariables;

public class LoginInfo {
	public String user;
	public String password;
	
	/**
	 * These are copied when the object is built, so GlobalVariables must be set up first or every
	 * constructor fails.
	 */
	private SharedPreferences sharedPreferences=GlobalVariables.sharedPreferences;
	private SharedPreferences.Editor editor=GlobalVariables.editor;
	
	private final String USER="user";
	private final String PASSWORD="password";
	
	private final String NULL="NULL";
	
	public LoginInfo(){
		String storedUser=sharedPreferences.getString(USER, NULL);
		String storedPassword=sharedPreferences.getString(PASSWORD, NULL);
		if(storedUser.equals(NULL)||storedPassword.equals(NULL)){
			this.user=null;
			this.password=null;
		}else{
			this.user=storedUser;
			this.password=storedPassword;
		}
	}
	
	/**
	 * A null user or password clears the stored pair and leaves both fields null.
	 */
	public LoginInfo(String user,String password){
		if(user==null||password==null){
			clearPreference();
		}else{
			this.user=user;
			this.password=password;
			setPreference();
		}
	}
	
	public void setPreference(){
		editor.putString(USER, this.user);
		editor.putString(PASSWORD,this.password);
		editor.commit();
	}
	
	public void clearPreference(){
		editor.putString(USER, NULL);
		editor.putString(PASSWORD, NULL);
		editor.commit();
	}
}
