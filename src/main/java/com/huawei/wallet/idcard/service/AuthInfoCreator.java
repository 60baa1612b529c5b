/*
 * Rebuilds AuthInfo objects from a Parcel by delegating to its protected constructor, and
 * allocates typed arrays for the framework.
 */
package com.huawei.wallet.idcard.service;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthInfoCreator implements Parcelable.Creator<AuthInfo> {
    @Override
    public AuthInfo createFromParcel(Parcel in) {
        return new AuthInfo(in);
    }

    @Override
    public AuthInfo[] newArray(int size) {
        return new AuthInfo[size];
    }
}
