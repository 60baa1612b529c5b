/*
 * Carries a verification outcome: an integer return code matching one of the RETURN_CODE
 * constants, a description, a completion flag and an AuthInfo payload. It is Parcelable so it can
 * pass between Android components. writeToParcel and the Parcel constructor must keep the same
 * field order, and the framework uses CREATOR to rebuild instances.
 */
package com.huawei.wallet.idcard.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 配置服务返回的认证业务信息
 */
public class VerifyResult implements Parcelable{
    /**
     * 成功标识
     */
    public static final int RETURN_CODE_SUCCESS = 0;

    /**
     * 验签失败标识
     */
    public static final int RETURN_CODE_ERROR_CHECK_SIGN = 1;

    /**
     * 登录失败标识
     */
    public static final int RETURN_CODE_ERROR_LOGIN = 2;

    /**
     * 取消操作标识
     */
    public static final int RETURN_CODE_ERROR_CANCEL = 3;

    /**
     * 返回码，成功或失败标识
     */
    private int returnCode;

    /**
     * 返回码描述
     */
    private String returnDesc;

    /**
     * 是否本次认证已完成
     */
    private boolean isCompleted = false;

    /**
     * 校验uri返回参数 {@link AuthInfo}
     */
    private AuthInfo info = new AuthInfo();

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnDesc() {
        return returnDesc;
    }

    public void setReturnDesc(String returnDesc) {
        this.returnDesc = returnDesc;
    }

    /**
     * A new result starts with code 0, which equals RETURN_CODE_SUCCESS.
     */
    public VerifyResult() {

    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public AuthInfo getInfo() {
        return info;
    }

    public void setInfo(AuthInfo info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order returnCode, returnDesc, info is the read order in the Parcel
        // constructor; reordering either side shifts every later field.
        dest.writeInt(returnCode);
        dest.writeString(returnDesc);
        dest.writeParcelable(info, flags);
    }

    protected VerifyResult(Parcel in) {
        returnCode = in.readInt();
        returnDesc = in.readString();
        // AuthInfo's class loader lets the nested Parcelable be resolved, and AuthInfo must itself
        // be Parcelable for writeParcelable to accept it.
        info = in.readParcelable(AuthInfo.class.getClassLoader());
    }

    public static final Creator<VerifyResult> CREATOR = new Creator<VerifyResult>() {
        @Override
        public VerifyResult createFromParcel(Parcel in) {
            return new VerifyResult(in);
        }

        @Override
        public VerifyResult[] newArray(int size) {
            return new VerifyResult[size];
        }
    };


}
