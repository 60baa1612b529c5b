package cn.miletro.teeidentify_lib.certificate;

import android.content.Context;

import cn.galtatix.nfcidentify.CertHolder;

/**
 * The same platform certificates from the ID-card reader's CertHolder.
 */
public class EcCertificateAltChainProvider implements CertificateSource {
    /**
     * Each provider has its own CertHolder. First maps to encipher and second to signing, matching
     * CertificateSource.
     */
    private final CertHolder holder = new CertHolder();

    public EcCertificateAltChainProvider(Context context) {
    }

    @Override
    public byte[] getFirstCertificate() {
        return holder.getEncipherCertificate();
    }

    @Override
    public byte[] getSecondCertificate() {
        return holder.getSigningCertificate();
    }
}
