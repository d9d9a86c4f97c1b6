// Stand-in for the maker's CLM framework (not served by any registry): PKCS#7 (CMS enveloped, AES-256-CBC) encryption for a certificate.
package com.raltafen.clm.tools.pkcs7encryptor.service.impl;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

public final class EncryptorServiceImpl {

    private static final EncryptorServiceImpl INSTANCE = new EncryptorServiceImpl();

    private EncryptorServiceImpl() {
    }

    public static EncryptorServiceImpl getInstance() {
        return INSTANCE;
    }

    public String encryptBase64Content(String base64Content, String base64DerCertificate) throws Exception {
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64DerCertificate)));
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(certificate));
        CMSEnvelopedData data = generator.generate(
                new CMSProcessableByteArray(Base64.getMimeDecoder().decode(base64Content)),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build());
        return Base64.getEncoder().encodeToString(data.toASN1Structure().getEncoded(ASN1Encoding.DER));
    }
}
