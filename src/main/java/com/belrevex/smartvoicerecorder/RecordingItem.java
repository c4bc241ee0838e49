package com.belrevex.smartvoicerecorder;

// One row of the recordings list: a recording's file name, or a message such as "No voice recording"
public class RecordingItem {

	private final String name;
	String detail;

	public RecordingItem(String name, String detail) {
		this.name = name;
		this.detail = detail;
	}

	public String getName() {
		return name;
	}
}
