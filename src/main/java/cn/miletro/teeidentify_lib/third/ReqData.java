package cn.miletro.teeidentify_lib.third;

/**
 * 应用调用CTIDC 申请时的 参数
 */
public class ReqData {
    //    appID
    public String appId;
    //    organizeID
    public String organizeId;
    //    randomNumber
    public String randomNumber;
    //    ctidc
    public String ctidc;
    //    包名
    public String packageName;
}
