package cn.galtatix.nfcidentify;

/*
{
	"randomNumber": "<base64随机数>",
	"baseData": "<base64认证数据>",
	"organizeID": "<机构ID>",
	"appID": "<应用ID>",
	"deviceID": "<app生成的设备ID>",
	"packageName": "<app的packageName>",
	"phoneBrand": "<手机品牌>",
	"phoneModel": "<手机型号>"
}
*/
public class JsonEncDownLoad
{
	/**
	 * Field names mirror the JSON keys above; randomNumber and baseData carry base64 text.
	 */
	String randomNumber;
	String baseData;
	String organizeID;
	String appID;
	String deviceID;
	String packageName;
	String phoneBrand;
	String phoneModel;
}
