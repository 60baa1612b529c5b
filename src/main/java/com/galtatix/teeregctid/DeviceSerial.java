/*
 * Returns Build.SERIAL as is; IdCardController substitutes zeros when it is empty.
 */
package com.galtatix.teeregctid;

import android.os.Build;

public class DeviceSerial {

    public static String getDeviceSerial() {

        return Build.SERIAL;
    }
}
