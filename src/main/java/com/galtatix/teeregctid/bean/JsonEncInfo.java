package com.galtatix.teeregctid.bean;

/**
 * Plaintext of the registration envelope; Gson writes field names as JSON keys, so renaming
 * changes the request.
 */
public class JsonEncInfo {
	//（文本）业务命令，登记时为"1"
	public String  cmd = "1";
	//（文本）手机SDK取照时的照片
	public String  photo;
	//（文本）输入车主手机号
    public String  tel;
	//（文本）拍照结果
    public String  photo_result;
    //（文本）密码
    public String  password;
	//（文本）用户身份信息
    public String  user_info="0000000000000000";
	//（文本）用户身份信息dn
    public String  dn;
	//（文本）挑战因子
    public String  challenge_dic;
	//（文本）证件发证机关
	public String issue_place;
    //（文本）读卡控件版本
    public String readcardctrl_ver;
    //（文本）拍照控件版本
    public String photoctrl_ver;
   
}
