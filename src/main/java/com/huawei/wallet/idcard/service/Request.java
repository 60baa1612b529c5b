package com.huawei.wallet.idcard.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request sent to the wallet service as JSON.
 */
public class Request implements Parcelable {
    private final String content;

    public Request(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The JSON travels as one string. CREATOR rebuilds it through the constructor, so null
        // content comes back as null.
        dest.writeString(content);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        public Request createFromParcel(Parcel in) {
            return new Request(in.readString());
        }

        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
