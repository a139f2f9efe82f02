/*
 * SSL socket factory whose TLS context accepts a server only when two checks pass: the platform's
 * default trust manager validates the chain, and the issuer common name of the first certificate
 * contains the given text. Every createSocket overload delegates to the factory of this one
 * SSLContext, so the issuer rule applies to every socket it makes. The context is fully built in
 * the constructor, so a constructed factory is ready to use.
 */
package app.crypto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

    public class IssuerCheckingSocketFactory  extends SSLSocketFactory {
        /**
         * SSLContext.getInstance can throw NoSuchAlgorithmException here, which the constructor's
         * throws clause covers.
         */
        private SSLContext sslContext = SSLContext.getInstance("TLS");

        public IssuerCheckingSocketFactory (final String commonName) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super();

            // Looked up once and captured by the anonymous trust manager, which reuses it on every
            // handshake.
            final X509TrustManager platformTrustManager = platformTrustManager();

            sslContext.init(null, new TrustManager[] { new X509TrustManager() {

                @Override
                public void checkClientTrusted(final X509Certificate[] chain,
                    final String authType) throws CertificateException { }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return platformTrustManager.getAcceptedIssuers();
                }

                @Override
                public void checkServerTrusted(final X509Certificate[] chain,
                    final String authType) throws CertificateException {
                    final String issuerDn;

                    // The platform check runs first, so an untrusted chain fails with the
                    // platform's own exception before the issuer name is examined.
                    platformTrustManager.checkServerTrusted(chain, authType);

                    try {
                        // chain[0] is the server's own certificate. If it has no CN,
                        // extractCommonName returns null and contains throws; that failure, like
                        // any other here, becomes the generic CertificateException.
                        issuerDn = extractCommonName(chain[0].getIssuerDN().getName());

                        // The test is contains, not equals, so a commonName of "Example CA" also
                        // accepts an issuer CN of "Example CA 2".
                        if (!issuerDn.contains (commonName))
                            throw new CertificateException("Certificate not valid or trusted.");
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                } } }, null );
        }

        private static X509TrustManager platformTrustManager () throws NoSuchAlgorithmException,
            KeyStoreException {
            final TrustManagerFactory factory =
                TrustManagerFactory.getInstance (TrustManagerFactory.getDefaultAlgorithm ());
            // A null KeyStore initializes the factory with the platform's default trusted CA
            // certificates.
            factory.init ((KeyStore) null);

            for (TrustManager manager : factory.getTrustManagers ())
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;

            throw new KeyStoreException ("No X509TrustManager available");
        }

        @Override
        public String[] getDefaultCipherSuites () {
            return null;
        }

        @Override
        public String[] getSupportedCipherSuites () {
            return null;
        }

        @Override
        public Socket createSocket (Socket s, final String host, final int port,
            final boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket, for example one opened through a proxy.
            return sslContext.getSocketFactory().createSocket (s, host, port, autoClose);
        }

        @Override
        public Socket createSocket (final String host, final int port) throws IOException,
            UnknownHostException {
            return sslContext.getSocketFactory().createSocket (host, port);
        }

        @Override
        public Socket createSocket (final InetAddress host, final int port) throws IOException {
            return sslContext.getSocketFactory().createSocket (host, port);
        }

        @Override
        public Socket createSocket (final InetAddress host, final int port,
            final InetAddress localHost, final int localPort) throws IOException,
            UnknownHostException {
            return sslContext.getSocketFactory ().createSocket (host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket (final String host, final int port, final InetAddress localHost,
            final int localPort) throws IOException {
            return sslContext.getSocketFactory ().createSocket (host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket () throws IOException {
            return sslContext.getSocketFactory ().createSocket ();
        }

        /**
         * Returns the text after the first "CN=", up to the first comma not preceded by a
         * backslash or to the end. For example, "CN=Acme\, Inc,O=X" gives "Acme\, Inc", with the
         * escape kept.
         */
        private String extractCommonName (String raw) {
            final int startIndex = raw.indexOf ("CN=");

            if (startIndex == -1)
                return null;

            raw = raw.substring (startIndex + 3);
            final char[] rawCA = raw.toCharArray ();
            int x;

            // stop at the first unescaped comma
            for (x = 0; x < rawCA.length; x++)
                if (rawCA[x] == ',' && x > 0 && rawCA[x - 1] != '\\')
                    break;

            return raw.substring (0, x);
        }
    }
