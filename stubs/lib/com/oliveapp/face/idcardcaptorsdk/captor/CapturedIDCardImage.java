package com.oliveapp.face.idcardcaptorsdk.captor;

/**
 * Stand-in for the OliveApp ID-card captor SDK: the captured card, whose encoded image the app
 * sends to OCR.
 */
public class CapturedIDCardImage {
    public byte[] idcardImageData;
}
