package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

/**
 * Stand-in for the OliveApp liveness-detector SDK: the face the detector chose. The callers only
 * pass it on, so it has no members.
 */
public class OliveappFaceInfo {
}
