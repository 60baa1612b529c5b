/*
 * Contract for turning an arbitrary object into an encrypted or a decrypted string.
 */
package cn.miletro.net.api;

public interface CipherCodec {
    String encrypt(final Object data);

    String decrypt(final Object data);
}
