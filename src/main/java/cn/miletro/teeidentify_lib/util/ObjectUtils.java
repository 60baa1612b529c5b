package cn.miletro.teeidentify_lib.util;

/**
 * Resolves a wrapped object, as ViewUtils.unwrap does.
 */
public class ObjectUtils {

    public static <T> T resolve(Object value) {
        // The cast is unchecked, so a wrong type fails at the caller's assignment, not here.
        return ViewUtils.unwrap(value);
    }
}
