/*
 * Static getters that return device fields from android.os.Build, plus the fixed OS name
 * "Android".
 */
package cn.miletro.teeidentify_lib.util;

import android.os.Build;

/**
 * 设备信息
 */

public class DeviceInfo {
    // 获取SERIAL
    public static String getSerial() {
        // Any exception while reading the serial yields an empty string instead of being thrown.
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            return "";
        }
    }

    // 获取手机型号
    public static String getModel() {
        return Build.MODEL;
    }

    // 获取手机品牌
    public static String getBrand() {
        return Build.BRAND;
    }


    // 获取系统版本号:
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName() {
        return "Android";
    }


}
