/*
 * Pairs a file with a type string and a record time string; the constructor stores all three
 * without checking or parsing them.
 */
package com.galsavio.domin;

import java.io.File;

public class Db_file {

	/**
	 * Type and RecordTime begin with capitals, so the constructor and setters assign them without
	 * this.
	 */
	private String Type;
	private String RecordTime;
	private File file;
	public Db_file(String type, String recordTime, File file) {
		super();
		Type = type;
		RecordTime = recordTime;
		this.file = file;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getRecordTime() {
		return RecordTime;
	}
	public void setRecordTime(String recordTime) {
		RecordTime = recordTime;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	
	
}
