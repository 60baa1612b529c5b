package com.rendavan.bean;

import android.graphics.drawable.Drawable;

/**
 * Result and time of a live check, together with its image.
 */
public class LiveCerBean {

	private String cerResult="";
	private String cerTime="";
	private Drawable cerImg=null;
	public Drawable getCerImg() {
		return cerImg;
	}
	public void setCerImg(Drawable cerImg) {
		this.cerImg = cerImg;
	}
	/**
	 * @return the cerResult
	 */
	public String getCerResult() {
		return cerResult;
	}
	/**
	 * @param cerResult the cerResult to set
	 */
	public void setCerResult(String cerResult) {
		this.cerResult = cerResult;
	}
	/**
	 * @return the cerTime
	 */
	public String getCerTime() {
		return cerTime;
	}
	/**
	 * @param cerTime the cerTime to set
	 */
	public void setCerTime(String cerTime) {
		this.cerTime = cerTime;
	}

	/**
	 * init resets the text fields only, and cerImg keeps its last drawable.
	 */
	public void init(){
		cerResult = "";
		cerTime = "";
	}
}
