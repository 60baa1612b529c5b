package com.huawei.wallet.idcard.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Image data from the wallet service, passed back as it is.
 */
public class ImageResult extends BaseResult implements Parcelable {
    private byte[] imageData;

    public ImageResult() {
    }

    /**
     * The order must match writeToParcel: result code, description, image data.
     */
    ImageResult(Parcel in) {
        setResultCode(in.readInt());
        setResultDesc(in.readString());
        imageData = in.createByteArray();
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited code and description are written here because BaseResult itself is not
        // Parcelable.
        dest.writeInt(getResultCode());
        dest.writeString(getResultDesc());
        dest.writeByteArray(imageData);
    }

    public static final Creator<ImageResult> CREATOR = new Creator<ImageResult>() {
        public ImageResult createFromParcel(Parcel in) {
            return new ImageResult(in);
        }

        public ImageResult[] newArray(int size) {
            return new ImageResult[size];
        }
    };
}
