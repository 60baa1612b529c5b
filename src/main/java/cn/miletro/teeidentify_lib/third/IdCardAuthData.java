/*
 * Read-only pair of CTID bytes and a card reading value; CtidAuth requires ctidInfo to be
 * non-empty.
 */
package cn.miletro.teeidentify_lib.third;

/**
 * ID卡获取的数据
 */
public class IdCardAuthData {
    public final byte[] ctidInfo;
    public final int readCard;

    public IdCardAuthData(byte[] ctidInfo, int readCard) {
        this.ctidInfo = ctidInfo;
        this.readCard = readCard;
    }
}
