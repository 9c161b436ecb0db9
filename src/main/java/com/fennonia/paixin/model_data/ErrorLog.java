package com.fennonia.paixin.model_data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A caught exception kept by LogUtil until it is uploaded: state 1 not uploaded, 2 uploaded
 * (ErrorLogDao queries and deletes by state, oldest createTime first).
 */
@DatabaseTable(tableName = "errorlog")
public class ErrorLog {

	@DatabaseField(generatedId = true)
	private Long logId;
	@DatabaseField
	private String tag;
	@DatabaseField
	private String content;
	@DatabaseField
	private int state;
	@DatabaseField
	private long createTime;

	public ErrorLog() {
	}

	public ErrorLog(String tag, String content) {
		this.tag = tag;
		this.content = content;
		this.state = 1;
		this.createTime = System.currentTimeMillis();
	}

	public Long getLogId() {
		return logId;
	}
}
