package com.huawei.wallet.idcard.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image with the token and function number, passed to the wallet service as it is.
 */
public class ImageRequest implements Parcelable {
    private byte[] image;
    private byte[] token;
    private int methodEnc;

    public ImageRequest() {
    }

    /**
     * Reads in the order writeToParcel writes: image, token, methodEnc. Changing one order without
     * the other misreads every later field.
     */
    ImageRequest(Parcel in) {
        // A null array written by writeByteArray comes back as null, so unset arrays survive the
        // round trip.
        image = in.createByteArray();
        token = in.createByteArray();
        methodEnc = in.readInt();
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public byte[] getToken() {
        return token;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public int getMethodEnc() {
        return methodEnc;
    }

    public void setMethodEnc(int methodEnc) {
        this.methodEnc = methodEnc;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(image);
        dest.writeByteArray(token);
        dest.writeInt(methodEnc);
    }

    public static final Creator<ImageRequest> CREATOR = new Creator<ImageRequest>() {
        public ImageRequest createFromParcel(Parcel in) {
            return new ImageRequest(in);
        }

        public ImageRequest[] newArray(int size) {
            return new ImageRequest[size];
        }
    };
}
