/*
 * Stands in for the broker's trading server (stand-in, not the real server): makes its own CA and the
 * server certificate of the trade link at start-up, and writes the CA into a trust store file that
 * runs and tests hand the client through javax.net.ssl.trustStore.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;

/** The stand-in's CA, server certificate, TLS context and trust store file. */
final class Tls {
    static final String CA_DN = "CN=Stand-in Broker Root CA, O=Stand-in Trading Server, C=HK";
    static final String SERVER_DN = "CN=127.0.0.1, O=Stand-in Trading Server, C=HK";
    static final String TRUST_STORE_PASSWORD = "changeit";

    final SSLContext context;
    final File trustStore;

    /** One CA and server key per run: a client's default SSL context keeps the first trust store it read. */
    private static KeyPair server;
    private static X509Certificate caCert;
    private static X509Certificate serverCert;

    Tls(File trustStore) throws Exception {
        synchronized (Tls.class) {
            if (caCert == null) {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(2048);
                KeyPair ca = gen.generateKeyPair();
                server = gen.generateKeyPair();
                caCert = certificate(CA_DN, ca.getPublic(), CA_DN, ca.getPrivate(), true);
                serverCert = certificate(SERVER_DN, server.getPublic(), CA_DN, ca.getPrivate(), false);
            }
        }

        char[] pw = TRUST_STORE_PASSWORD.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", server.getPrivate(), pw, new Certificate[] {serverCert, caCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pw);
        context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, new SecureRandom());

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stand-in-ca", caCert);
        File dir = trustStore.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, pw);
        }
        this.trustStore = trustStore;
    }

    /** Builds and signs an X.509 v3 certificate with the ASN.1 classes of SpongyCastle's core. */
    static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey signer,
            boolean isCa) throws Exception {
        AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbsGen = new V3TBSCertificateGenerator();
        tbsGen.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now).shiftLeft(8).add(BigInteger.valueOf(isCa ? 1 : 2))));
        tbsGen.setSignature(alg);
        tbsGen.setIssuer(new X500Name(issuer));
        tbsGen.setSubject(new X500Name(subject));
        tbsGen.setStartDate(new Time(new Date(now - 86_400_000L)));
        tbsGen.setEndDate(new Time(new Date(now + 3650L * 86_400_000L)));
        tbsGen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        ExtensionsGenerator ext = new ExtensionsGenerator();
        ext.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        if (isCa) {
            ext.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else {
            ext.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            ext.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                    new GeneralName(GeneralName.iPAddress, "127.0.0.1"),
                    new GeneralName(GeneralName.dNSName, "localhost")}));
        }
        tbsGen.setExtensions(ext.generate());
        TBSCertificate tbs = tbsGen.generateTBSCertificate();

        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(signer);
        sig.update(tbs.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(sig.sign()));
        byte[] der = new DERSequence(v).getEncoded(ASN1Encoding.DER);
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }
}
