package cn.miletro.teeidentify_lib.util;

import android.os.Build;

/**
 * 设备信息
 */

public class DeviceInfo {
    // 获取SERIAL
    public static String getSerial() {
        // Any exception is turned into an empty string, so callers never receive an exception from
        // this method.
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            return "";
        }
    }

    // 获取手机型号
    public static String getModel() {
        String model = Build.MODEL;
        return model;
    }

    // 获取手机品牌
    public static String getBrand() {
        String brand = Build.BRAND;
        return brand;
    }


    // 获取系统版本号:
    public static String getOsVersion() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        return osVersion;
    }

    /**
     * Always returns the fixed string "Android".
     */
    public static String getOsName() {
        return "Android";
    }


}
