package com.galtatix.teeregctid.bean;

/**
 * Plain holder with public fields. None are checked or defaulted here.
 */
public class InPara {
    //手机SDK取照时的照片
    public byte[] photo;
    //密码
    public byte[] password;
    //车主手机号
    public String tel;
    //拍照结果
    public String photo_result;
    //用户身份信息
    public String user_info;
    //证件发证机关
    public String issue_place;
    //读卡控件版本
    public String readcardctrl_ver;
    //拍照控件版本
    public String photoctrl_ver;
}
