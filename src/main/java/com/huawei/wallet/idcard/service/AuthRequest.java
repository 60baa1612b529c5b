/*
 * Parcelable request carrying a token, a server id, an integer method code, three request flags
 * and a nested AuthInfo. writeToParcel and the package-private Parcel constructor share one fixed
 * field order, and AuthRequestCreator calls that constructor when unmarshalling. Both public
 * constructors start info as an empty AuthInfo.
 */
package com.huawei.wallet.idcard.service;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthRequest implements Parcelable {
    private byte[] token;
    /**
     * Stored apart from the token array and never checked against its length.
     */
    private int tokenLen;
    private String serverId;
    private int methodEnc;
    private boolean needCtidData; // 是否需要ctid信息
    private boolean needImageData; // 是否需要头像照片
    private boolean needAuthCode; // 是否需要认证输入码
    /**
     * Defaults to an empty AuthInfo so getInfo returns an object for locally built requests.
     * setInfo or unparcelling may replace it, including with null.
     */
    private AuthInfo info = new AuthInfo();

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getMethodEnc() {
        return methodEnc;
    }

    public void setMethodEnc(int methodEnc) {
        this.methodEnc = methodEnc;
    }

    public static final Creator<AuthRequest> CREATOR = new AuthRequestCreator();

    public AuthRequest() {
    }


    AuthRequest(Parcel in) {
        token = in.createByteArray();
        tokenLen = in.readInt();
        serverId = in.readString();
        methodEnc = in.readInt();
        // Each flag was written as byte 1 or 0, and any non-zero byte reads as true.
        needCtidData = in.readByte() != 0;
        needImageData = in.readByte() != 0;
        needAuthCode = in.readByte() != 0;
        // AuthInfo's class loader lets readParcelable find the nested class and instantiate it
        // through its CREATOR.
        info = in.readParcelable(AuthInfo.class.getClassLoader());
    }

    /**
     * Leaves serverId null and methodEnc 0 until their setters are called.
     */
    public AuthRequest(byte[] token, int tokenLen, boolean needCtidData, boolean needImageData, boolean needAuthCode) {
        this.token = token;
        this.tokenLen = tokenLen;
        this.needCtidData = needCtidData;
        this.needImageData = needImageData;
        this.needAuthCode = needAuthCode;
    }

    public AuthInfo getInfo() {
        return info;
    }

    public void setInfo(AuthInfo info) {
        this.info = info;
    }

    public byte[] getToken() {
        return token;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public int getTokenLen() {
        return tokenLen;
    }

    public void setTokenLen(int tokenLen) {
        this.tokenLen = tokenLen;
    }

    public boolean isNeedCtidData() {
        return needCtidData;
    }

    public void setNeedCtidData(boolean needCtidData) {
        this.needCtidData = needCtidData;
    }

    public boolean isNeedImageData() {
        return needImageData;
    }

    public void setNeedImageData(boolean needImageData) {
        this.needImageData = needImageData;
    }

    public boolean isNeedAuthCode() {
        return needAuthCode;
    }

    public void setNeedAuthCode(boolean needAuthCode) {
        this.needAuthCode = needAuthCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(token);
        dest.writeInt(tokenLen);
        dest.writeString(serverId);
        dest.writeInt(methodEnc);
        dest.writeByte((byte) (needCtidData ? 1 : 0));
        dest.writeByte((byte) (needImageData ? 1 : 0));
        dest.writeByte((byte) (needAuthCode ? 1 : 0));
        // Must stay last to match the constructor's read order; flags are passed through to the
        // nested write.
        dest.writeParcelable(info, flags);
    }

}
