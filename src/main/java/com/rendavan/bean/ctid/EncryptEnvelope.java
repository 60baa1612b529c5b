/*
 * Holds ten string fields set once by the constructor and exposed through no getter.
 */
package com.rendavan.bean.ctid;

public class EncryptEnvelope {
    private String cSRQ;
    private String dN;
    private String gMSFZHM;
    private String mZDM;
    private String qFJG;
    private String xBDM;
    private String xM;
    private String yXQJZRQ;
    private String yXQQSRQ;
    private String zZ;

    /**
     * The ten string parameters are assigned positionally, so callers must pass them in exactly
     * the order of the fields; a swap compiles silently.
     */
    public EncryptEnvelope(String cSRQ, String dN, String gMSFZHM, String mZDM, String qFJG,
                           String xBDM, String xM, String yXQJZRQ, String yXQQSRQ, String zZ) {
        this.cSRQ = cSRQ;
        this.dN = dN;
        this.gMSFZHM = gMSFZHM;
        this.mZDM = mZDM;
        this.qFJG = qFJG;
        this.xBDM = xBDM;
        this.xM = xM;
        this.yXQJZRQ = yXQJZRQ;
        this.yXQQSRQ = yXQQSRQ;
        this.zZ = zZ;
    }
}
