package com.miletro.teeidentify_lib;

/**
 * Each byte array has a length field beside it. Lengths default to 0, and nothing here checks them
 * against the array sizes.
 */
public class AuthInfo {
    public int idVerifyDataLen = 0;
    public byte[] idVerifyData;
    public int ctidDataLen = 0;
    public byte[] ctidData;
    public int authCodeLen = 0;
    public byte[] authCode;
    public int photoDataLen = 0;
    public byte[] photoData;
    public int reservedDataLen = 0;
    public byte[] reservedData;
    public String readCardCtrlVersion;
    public String capturePhotoCtrlVersion;

}
