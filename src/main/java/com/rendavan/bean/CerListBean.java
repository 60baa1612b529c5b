/*
 * Holds one row of verification record data: business type, result, time, a live photo and the
 * person's name and ID number, each read and written through a plain getter and setter pair.
 */
package com.rendavan.bean;

import android.graphics.drawable.Drawable;

public class CerListBean {

	/**
	 * The text fields start as empty strings and the photo as null, so a getter called before its
	 * setter returns these defaults.
	 */
	private String ywlx="";//业务类型
	private String yzResult="";//验证结果
	private String yzTime="";//验证时间
	private Drawable yzImg=null;//实时照片
	private String yzName = "";//姓名
	private String yzID2 = "";//身份证号码

	public String getYzName() {
		return yzName;
	}

	public void setYzName(String yzName) {
		this.yzName = yzName;
	}

	public String getYzID2() {
		return yzID2;
	}

	public void setYzID2(String yzID2) {
		this.yzID2 = yzID2;
	}
	public String getYwlx() {
		return ywlx;
	}
	public void setYwlx(String ywlx) {
		this.ywlx = ywlx;
	}
	public String getYzResult() {
		return yzResult;
	}
	public void setYzResult(String yzResult) {
		this.yzResult = yzResult;
	}
	public String getYzTime() {
		return yzTime;
	}
	public void setYzTime(String yzTime) {
		this.yzTime = yzTime;
	}
	public Drawable getYzImg() {
		return yzImg;
	}
	public void setYzImg(Drawable yzImg) {
		this.yzImg = yzImg;
	}
		
}
