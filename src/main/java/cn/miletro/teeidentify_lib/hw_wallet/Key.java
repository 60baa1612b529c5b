/*
 * Builds camera2 CaptureRequest.Key objects for vendor metadata names by calling the key class's
 * declared (String, Class) constructor through reflection. The one static key is built when the
 * class loads, with int as its value type.
 */
package cn.miletro.teeidentify_lib.hw_wallet;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class Key {
    private static final String TAG = "IDCard:Key";

    public static final CaptureRequest.Key ANDROID_HW_BIO_FACE_MODE =
            generateCaptureRequestKey("com.huawei.capture.metadata.bioFaceMode", int.class);


    /**
     * Returns null when any reflection step fails, after logging the error, so callers must check
     * for null before putting the key into a capture request.
     */
    public static CaptureRequest.Key generateCaptureRequestKey(String keyName, Class type) {
        CaptureRequest.Key key = null;
        try {
            Class keyClass = Class.forName("android.hardware.camera2.CaptureRequest$Key");
            if (keyClass != null) {
                Constructor constructor = keyClass.getDeclaredConstructor(String.class, Class.class);
                if (constructor != null) {
                    // Access is opened only for the newInstance call and closed again right after
                    // it.
                    constructor.setAccessible(true);
                    key = (CaptureRequest.Key)constructor.newInstance(keyName, type);
                    constructor.setAccessible(false);
                }
            }
        } catch (ClassNotFoundException | InvocationTargetException
                | IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            Log.e(TAG,
                    "exception when invoke constructor of Key.\n" + e.getCause());
        }
        return key;
    }
}
