/*
 * Plain holder of fixed-size fields that PacketEncoder copies into a packet.
 */
package com.galtatix.crypto;

public class PacketData {
    public byte[] sender = new byte[18];
    public byte[] signTime = new byte[4];
    public byte[] flags = new byte[2];
    public byte[] nonce = new byte[8];
    public byte[] iv = new byte[8];
    public byte[] digest = new byte[32];
    public byte[] signature = new byte[32];
    /**
     * Starts as null, and PacketEncoder.buildPacket returns null until it is assigned.
     */
    public byte[] payload;
    public byte[] header = new byte[18];
}
