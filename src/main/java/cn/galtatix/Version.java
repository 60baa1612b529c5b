/*
 * Holds a fixed version code string; the class cannot be instantiated.
 */
package cn.galtatix;

public class Version {
    public static final String CODE = "0400.0000.0101.C00026";

    private Version() {
    }
}
