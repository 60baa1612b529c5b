package com.huawei.wallet.idcard.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the wallet service for the credential's own photo.
 */
public class SecImageRequest implements Parcelable {
    private byte[] token;

    public SecImageRequest() {
    }

    /**
     * Reads the single array that writeToParcel writes. A null token stays null.
     */
    SecImageRequest(Parcel in) {
        token = in.createByteArray();
    }

    public byte[] getToken() {
        return token;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the Parcel constructor in the same order.
        dest.writeByteArray(token);
    }

    public static final Creator<SecImageRequest> CREATOR = new Creator<SecImageRequest>() {
        public SecImageRequest createFromParcel(Parcel in) {
            return new SecImageRequest(in);
        }

        public SecImageRequest[] newArray(int size) {
            return new SecImageRequest[size];
        }
    };
}
