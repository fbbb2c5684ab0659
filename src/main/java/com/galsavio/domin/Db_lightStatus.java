/*
 * Read-only processing state of one lighting case: status, rfotime and restore are set once in the
 * constructor and returned unchanged.
 */
package com.galsavio.domin;

/**
 * 照明案卷处理状态
 */
public class Db_lightStatus {

	private String status;
	private String rfotime;
	private String restore;

	public Db_lightStatus(String status, String rfotime, String restore) {
		this.status = status;
		this.rfotime = rfotime;
		this.restore = restore;
	}
	public String getStatus() {
		return status;
	}
	public String getRfotime() {
		return rfotime;
	}
	public String getRestore() {
		return restore;
	}
}
