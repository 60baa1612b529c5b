package com.galtatix.teeregctid;

import android.os.Build;

public class DeviceSerial {

    public static String getDeviceSerial() {

        String serial = Build.SERIAL;
        return serial;
    }
}
