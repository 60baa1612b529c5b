package cn.miletro.teeidentify_lib.util;

/**
 * Finds a class by name; cast and wrap are those of ViewUtils.
 */
public class ReflectUtils {

    /** Returns null when the class is not in the app. */
    public static Class<?> findClass(String name) {
        try {
            // This uses the caller's class loader and initializes the class, so its static
            // initializers run when it is found.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static <T> T cast(Object value) {
        return ViewUtils.cast(value);
    }

    public static <T> T wrap(T value) {
        return ViewUtils.wrap(value);
    }
}
