package cn.miletro.net.service.model;

/**
 * The sealed auth request, sent in the session that the random opened.
 */
public class DataRequest {
    /**
     * Must be the sessionId from the RandomResult that opened the session.
     */
    public final String sessionId;
    public final String data;

    public DataRequest(String sessionId, String data) {
        this.sessionId = sessionId;
        this.data = data;
    }
}
