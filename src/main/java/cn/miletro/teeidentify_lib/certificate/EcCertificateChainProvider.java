package cn.miletro.teeidentify_lib.certificate;

import android.content.Context;

import com.galtatix.nfc.CertificateConstants;

/**
 * The platform certificates of CertificateConstants (the ones the settings name, else the embedded
 * ones), whose getEncipherCertificate holds the encryption certificate and getSigningCertificate the
 * signing one.
 */
public class EcCertificateChainProvider implements CertificateSource {
    public static boolean enabled;

    /**
     * Each getter asks these constants again, and nothing is stored in this class.
     */
    private final CertificateConstants constants = new CertificateConstants();

    public EcCertificateChainProvider(Context context) {
    }

    @Override
    public byte[] getFirstCertificate() {
        // First is the encryption certificate, as CertificateSource orders them.
        return constants.getEncipherCertificate();
    }

    @Override
    public byte[] getSecondCertificate() {
        return constants.getSigningCertificate();
    }
}
