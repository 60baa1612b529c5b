package cn.miletro.teeidentify_lib.certificate;

/**
 * The platform's two certificates: the first encrypts what is sent to the platform, the second
 * checks what the platform signed.
 */
public interface CertificateSource {
    /**
     * The encryption certificate. The second getter gives the signing one.
     */
    byte[] getFirstCertificate();

    byte[] getSecondCertificate();
}
