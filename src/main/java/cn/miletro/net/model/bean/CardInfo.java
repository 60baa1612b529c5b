package cn.miletro.net.model.bean;

public class CardInfo {
    /**
     * Becomes the token of the SMS and open calls.
     */
    public String oid;
}
