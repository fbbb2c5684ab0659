/*
 * Holds three strings, restore, rfotime and status, kept as given without parsing; each is null
 * until its setter runs.
 */
package com.galsavio.domin;

public class Rfo {

	private String restore;
	private String rfotime;
	private String status;
	public String getRestore() {
		return restore;
	}
	public void setRestore(String restore) {
		this.restore = restore;
	}
	public String getRfotime() {
		return rfotime;
	}
	public void setRfotime(String rfotime) {
		this.rfotime = rfotime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
}
