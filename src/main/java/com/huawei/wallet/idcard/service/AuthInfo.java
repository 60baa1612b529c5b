/*
 * Carries two version strings and five length-plus-byte-array pairs across an Android Parcel.
 * writeToParcel and the Parcel constructor must handle all twelve fields in exactly the same
 * order, because a Parcel has no field names. AuthInfoCreator calls that constructor when
 * unmarshalling, and AuthRequest nests an instance through writeParcelable and readParcelable.
 */
package com.huawei.wallet.idcard.service;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthInfo implements Parcelable {
    private String readCardCtrlVersion;
    private String capturePhotoCtrlVersion;
    /**
     * Each length is stored and parcelled on its own. Nothing here derives it from the matching
     * array or checks it against that array, so callers must keep each pair consistent. For
     * example, setting a 16-byte idVerifyData leaves idVerifyDataLen at 0 until its setter is
     * called.
     */
    private int idVerifyDataLen;
    private byte[] idVerifyData;
    private int ctidDataLen;
    private byte[] ctidData;
    private int authCodeLen;
    private byte[] authCode;
    private int photoDataLen;
    private byte[] photoData;
    private int reservedDataLen;
    private byte[] reservedData;

    /**
     * The Parcelable contract requires this static CREATOR field, and the framework looks it up by
     * name to rebuild instances.
     */
    public static final Creator<AuthInfo> CREATOR = new AuthInfoCreator();

    public AuthInfo() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; reordering either side shifts
     * every later read. createByteArray yields null for an array that was written as null.
     */
    protected AuthInfo(Parcel in) {
        readCardCtrlVersion = in.readString();
        capturePhotoCtrlVersion = in.readString();
        idVerifyDataLen = in.readInt();
        idVerifyData = in.createByteArray();
        ctidDataLen = in.readInt();
        ctidData = in.createByteArray();
        authCodeLen = in.readInt();
        authCode = in.createByteArray();
        photoDataLen = in.readInt();
        photoData = in.createByteArray();
        reservedDataLen = in.readInt();
        reservedData = in.createByteArray();
    }

    public String getReadCardCtrlVersion() {
        return readCardCtrlVersion;
    }

    public void setReadCardCtrlVersion(String readCardCtrlVersion) {
        this.readCardCtrlVersion = readCardCtrlVersion;
    }

    public String getCapturePhotoCtrlVersion() {
        return capturePhotoCtrlVersion;
    }

    public void setCapturePhotoCtrlVersion(String capturePhotoCtrlVersion) {
        this.capturePhotoCtrlVersion = capturePhotoCtrlVersion;
    }

    public int getIdVerifyDataLen() {
        return idVerifyDataLen;
    }

    public void setIdVerifyDataLen(int idVerifyDataLen) {
        this.idVerifyDataLen = idVerifyDataLen;
    }

    /**
     * Getters and setters hand out and keep the caller's array reference without copying, so later
     * changes to that array show in this object.
     */
    public byte[] getIdVerifyData() {
        return idVerifyData;
    }

    public void setIdVerifyData(byte[] idVerifyData) {
        this.idVerifyData = idVerifyData;
    }

    public int getCtidDataLen() {
        return ctidDataLen;
    }

    public void setCtidDataLen(int ctidDataLen) {
        this.ctidDataLen = ctidDataLen;
    }

    public byte[] getCtidData() {
        return ctidData;
    }

    public void setCtidData(byte[] ctidData) {
        this.ctidData = ctidData;
    }

    public int getAuthCodeLen() {
        return authCodeLen;
    }

    public void setAuthCodeLen(int authCodeLen) {
        this.authCodeLen = authCodeLen;
    }

    public byte[] getAuthCode() {
        return authCode;
    }

    public void setAuthCode(byte[] authCode) {
        this.authCode = authCode;
    }

    public int getPhotoDataLen() {
        return photoDataLen;
    }

    public void setPhotoDataLen(int photoDataLen) {
        this.photoDataLen = photoDataLen;
    }

    public byte[] getPhotoData() {
        return photoData;
    }

    public void setPhotoData(byte[] photoData) {
        this.photoData = photoData;
    }

    public int getReservedDataLen() {
        return reservedDataLen;
    }

    public void setReservedDataLen(int reservedDataLen) {
        this.reservedDataLen = reservedDataLen;
    }

    public byte[] getReservedData() {
        return reservedData;
    }

    public void setReservedData(byte[] reservedData) {
        this.reservedData = reservedData;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, and the Parcel constructor must mirror it.
        dest.writeString(readCardCtrlVersion);
        dest.writeString(capturePhotoCtrlVersion);
        dest.writeInt(idVerifyDataLen);
        dest.writeByteArray(idVerifyData);
        dest.writeInt(ctidDataLen);
        dest.writeByteArray(ctidData);
        dest.writeInt(authCodeLen);
        dest.writeByteArray(authCode);
        dest.writeInt(photoDataLen);
        dest.writeByteArray(photoData);
        dest.writeInt(reservedDataLen);
        dest.writeByteArray(reservedData);
    }
}
