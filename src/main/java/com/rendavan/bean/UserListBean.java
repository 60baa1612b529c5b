package com.rendavan.bean;

import android.graphics.drawable.Drawable;

/**
 * A list row with a left label, a certificate label and an optional drawable, which is null until
 * setBitmap is called.
 */
public class UserListBean {

	private String leftText="";
	private String cerText="";
	private Drawable bitmap;
	
	/**
	 * @return the leftText
	 */
	public String getLeftText() {
		return leftText;
	}
	/**
	 * @param leftText the leftText to set
	 */
	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}
	/**
	 * @return the cerText
	 */
	public String getCerText() {
		return cerText;
	}
	/**
	 * @param cerText the cerText to set
	 */
	public void setCerText(String cerText) {
		this.cerText = cerText;
	}
	/**
	 * @return the bitmap
	 */
	public Drawable getBitmap() {
		return bitmap;
	}
	/**
	 * @param bitmap the bitmap to set
	 */
	public void setBitmap(Drawable bitmap) {
		this.bitmap = bitmap;
	}
	
}
