/*
 * Mutable result holder whose two strings start empty, IDData starts null and status starts at 3.
 * The accessors hand over the array reference itself, and toString shows only WZPath and IDData.
 */
package cn.galtatix.nfcidentify.bean;

import java.util.Arrays;

/**
 * 返回结果
 */
public class ResultModel {
	private String WZName = "";
	private String WZPath = "";
	private byte[] IDData = null;
	private Integer status = 3;
	
	public String getWZName() {
		return WZName;
	}
	
	public void setWZName(String wZName) {
		WZName = wZName;
	}
	
	public String getWZPath() {
		return WZPath;
	}
	
	public void setWZPath(String wZPath) {
		WZPath = wZPath;
	}
	
	public byte[] getIDData() {
		return IDData;
	}
	
	public void setIDData(byte[] iDData) {
		IDData = iDData;
	}
	
	public Integer getStatus() {
		return status;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "ResultModel [WZPath=" + WZPath + ", IDData="
				+ Arrays.toString(IDData) + "]";
	}
	
}
