package cn.miletro.net.service.model;

/**
 * The auth server's random (Base64 of the signed random) and the session it opens.
 */
public class RandomResult {
    public String randNum;
    /**
     * Sent back in DataRequest along with the sealed data.
     */
    public String sessionId;
}
