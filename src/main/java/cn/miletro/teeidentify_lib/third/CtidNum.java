package cn.miletro.teeidentify_lib.third;

/**
 * 生CTID
 */
public class CtidNum {
    /**
     * CTID编号
     */
    public String ctidNum;

    /**
     * CTID 有效期
     */
    public String validDate;
}
