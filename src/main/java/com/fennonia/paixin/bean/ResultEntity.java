package com.fennonia.paixin.bean;

/**
 * A server reply as the base screens hand it to analyzeResultEntity: code is the reply's ret (1
 * ok, -1 msg holds the server's message), or -2 when the request failed and msg holds the error.
 */
public class ResultEntity extends Base {

	private static final long serialVersionUID = 1L;

	private int code;
	private String msg;
	private String data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
