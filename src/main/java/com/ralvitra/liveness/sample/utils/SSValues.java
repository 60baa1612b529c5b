package com.ralvitra.liveness.sample.utils;

/**
 * What the ID-card capture read: the card's picture (Base64), name and number.
 */
public class SSValues {
    /**
     * Static and shared by every screen. The values are empty strings, not null, until set.
     */
    public static String id2Head = "";
    public static String name = "";
    public static String id2Num = "";
}
