/*
 * Unmarshals AuthRequest through its package-private Parcel constructor, so this creator must stay
 * in the same package. newArray returns a null-filled array.
 */
package com.huawei.wallet.idcard.service;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthRequestCreator implements Parcelable.Creator<AuthRequest> {
    @Override
    public AuthRequest createFromParcel(Parcel in) {
        return new AuthRequest(in);
    }

    @Override
    public AuthRequest[] newArray(int size) {
        return new AuthRequest[size];
    }
}
