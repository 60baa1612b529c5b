package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

/**
 * Stand-in for the OliveApp liveness-detector SDK: the package of a liveness detection, whose
 * verificationData the app sends to its server.
 */
public class LivenessDetectionFrames {
    public byte[] verificationData;
}
