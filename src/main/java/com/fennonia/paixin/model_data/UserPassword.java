package com.fennonia.paixin.model_data;

/**
 * A saved login, one row of UserService's usertable. Unlike LoginInfo it also keeps the username
 * and touches no preferences.
 */
public class UserPassword {
	private String user;
	private String password;
	private String username;

	public UserPassword(String user, String password, String username) {
		this.user = user;
		this.password = password;
		this.username = username;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}
}
