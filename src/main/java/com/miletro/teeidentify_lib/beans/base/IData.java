/*
 * Holds an input buffer with its declared length as the base for request parameters. transform()
 * maps it to an RData that is still in the failed state, and toString() prints the length and the
 * raw byte values.
 */
package com.miletro.teeidentify_lib.beans.base;

/**
 * 输入参数头
 */
public class IData {
    public int length;
    public byte[] content;

    public IData() {

    }

    public IData(byte[] content, int length) {
        this.length = length;
        this.content = content;
    }

    /**
     * 转换为输出结果; 输入参数头本身没有结果
     */
    public RData transform() {
        return new RData();
    }

    @Override
    public String toString() {
        // Prints the length, a semicolon, then each byte in signed decimal with no separator, so
        // length 2 with {1, -2} prints "2;1-2".
        StringBuilder sb = new StringBuilder();
        sb.append(length).append(";");
        if (content != null) {
            for (byte b : content) {
                sb.append(b);
            }
        }
        return sb.toString();
    }
}
