package com.huawei.wallet.idcard.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reply of the wallet service as JSON.
 */
public class Result implements Parcelable {
    private final String content;

    public Result(String content) {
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
        // Written as one string and rebuilt by CREATOR through the constructor. Null content comes
        // back as null, and content is final, so a Result never changes.
        dest.writeString(content);
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        public Result createFromParcel(Parcel in) {
            return new Result(in.readString());
        }

        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
