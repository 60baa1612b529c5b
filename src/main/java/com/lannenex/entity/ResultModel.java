package com.lannenex.entity;

import java.util.Arrays;

/**
 * @Description:解析本地读卡结果实体
 **/
public class ResultModel {
	
	/**
	 * DN码
	 */
	private String WZName = "";
	/**
	 * 图片路径
	 */
	private String WZPath = "";
	/**
	 * 包括图片
	 */
	private byte[] IDData = null;
	/**
	 * 结果状态 0码获取成功 1码获取失败或者其他原因操作失败2码获取失败文字\图片端也可以读 3验签失败
	 */
	private Integer status = 3;
	
	
	/**
	 * @return DN码
	 */
	public String getWZName() {
		return WZName;
	}

	/**
	 * @param dN DN码
	 */
	public void setWZName(String dN) {
		WZName = dN;
	}

	/**
	 * @return 图片路径
	 */
	public String getWZPath() {
		return WZPath;
	}

	/**
	 * @param wZPath 图片路径
	 */
	public void setWZPath(String wZPath) {
		WZPath = wZPath;
	}
	
	/**
	 * @return 证件信息
	 */
	public byte[] getIDData() {
		// Returns the stored array itself, and null until setIDData is called.
		return IDData;
	}

	/**
	 * @param iDData 证件信息
	 */
	public void setIDData(byte[] iDData) {
		IDData = iDData;
	}

	/**
	 * @return 0-码获取成功，1-码获取失败或者其他原因操作失败，2-码获取失败文字\图片端也可以读，3-验签失败
	 */
	public Integer getStatus() {
		// A new model reports 3, so any path that never sets a status reads as a signature
		// failure.
		return status;
	}

	/**
	 * @param status 0-码获取成功，1-码获取失败或者其他原因操作失败，2-码获取失败文字\图片端也可以读，3-验签失败
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// WZName and status are not printed.
		return "ResultModel [WZPath=" + WZPath + ", IDData=" + Arrays.toString(IDData) + "]";
	}
	
}
