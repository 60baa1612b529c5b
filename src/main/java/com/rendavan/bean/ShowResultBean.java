package com.rendavan.bean;

import android.graphics.drawable.Drawable;

//认证结果数据 bean
public class ShowResultBean {
	/**
	 * 认证类型
	 */
	private String authtype="";
	/**
	 * 认证身份证号
	 */
	private String idnum="";
	/**
	 * 认证姓名
	 */
	private String idname="";
	/**
	 * 认证时间
	 */
	private String authtime="";
	/**
	 * 认证结果
	 */
	private String authresult="";
	/**
	 * 认证方式
	 */
	private String authmode="";
	/**
	 * 认证场景
	 */
	private String authsence="";

	/**
	 * 头像信息
	 */
	private Drawable pic = null;

	/**
	 * pic is the only field that can be null, since it starts null while every string starts
	 * empty.
	 */
	public Drawable getPic() {
		return pic;
	}

	public void setPic(Drawable pic) {
		this.pic = pic;
	}

	/**
	 * authsence and authmode have no other code shown here; they are set and read only through
	 * these accessors.
	 */
	public String getAuthmode() {
		return authmode;
	}
	public void setAuthmode(String authmode) {
		this.authmode = authmode;
	}

	public String getAuthsence() {
		return authsence;
	}

	public void setAuthsence(String authsence) {
		this.authsence = authsence;
	}

	/**
	 * @return the authtype
	 */
	public String getAuthtype() {
		return authtype;
	}
	
	
	/**
	 * @param authtype the authtype to set
	 */
	public void setAuthtype(String authtype) {
		this.authtype = authtype;
	}
	
	
	/**
	 * @return the idnum
	 */
	public String getIdnum() {
		return idnum;
	}
	
	
	/**
	 * @param idnum the idnum to set
	 */
	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}
	

	/**
	 * @return the idname
	 */
	public String getIdname() {
		return idname;
	}
	
	
	/**
	 * @param idname the idname to set
	 */
	public void setIdname(String idname) {
		this.idname = idname;
	}
	

	/**
	 * @return the authtime
	 */
	public String getAuthtime() {
		return authtime;
	}
	
	
	/**
	 * @param authtime the authtime to set
	 */
	public void setAuthtime(String authtime) {
		this.authtime = authtime;
	}
	

	/**
	 * @return the authresult
	 */
	public String getAuthresult() {
		return authresult;
	}
	
	
	/**
	 * @param authresult the authresult to set
	 */
	public void setAuthresult(String authresult) {
		this.authresult = authresult;
	}
	
	
}
