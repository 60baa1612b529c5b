/*
 * Adds identity data and encrypted image buffers with their lengths to RetData, all starting zero
 * or null.
 */
package com.galtatix.teeregctid;

import com.galtatix.teeregctid.bean.RetData;

public class RetDataDownload extends RetData {
    public int idDataLen = 0;
    public byte[] idData = null;
    public int encryptImageLen = 0;
    public byte[] encryptImage = null;
}
