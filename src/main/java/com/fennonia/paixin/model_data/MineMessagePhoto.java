package com.fennonia.paixin.model_data;

/**
 * The photo a MineMessage is about: its id, date and image paths (li shown, sumb opened).
 */
public class MineMessagePhoto {
	public String idx;
	public String date;
	public PhotoPath[] path;

	public String getIdx() {
		return idx;
	}

	public String getDate() {
		return date;
	}

	public PhotoPath[] getPath() {
		return path;
	}
}
