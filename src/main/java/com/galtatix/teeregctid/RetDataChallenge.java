/*
 * Adds challenge and dn byte buffers with their lengths to RetData, all starting zero or null.
 */
package com.galtatix.teeregctid;

import com.galtatix.teeregctid.bean.RetData;

public class RetDataChallenge extends RetData {
    public int challengeDataLen = 0;
    public byte[] challengeData = null;
    public int dnDataLen = 0;
    public byte[] dnData = null;
}
