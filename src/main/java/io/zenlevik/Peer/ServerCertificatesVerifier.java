/*
 * Checks a server certificate chain given as encoded bytes. verify parses every certificate in the
 * input, rejects any that is not X.509 or is outside its validity dates, and passes the chain, in
 * input order, to isTrustedChain. isTrustedChain asks the platform's default trust manager whether
 * that chain leads to a trusted root. Parsing and trust failures are reported as false rather than
 * thrown.
 */
package io.zenlevik.Peer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class ServerCertificatesVerifier {
    private static final String TAG = "ZenleVikAndroid_" + ServerCertificatesVerifier.class.getSimpleName();

    boolean verify(byte[] serverPEM) {

        // Make sure that the server certificates are valid.
        if (null == serverPEM || serverPEM.length == 0) {
            return false;
        }

        CertificateFactory cf;

        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            return false;
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(serverPEM);
        List<X509Certificate> chain = new ArrayList<X509Certificate>();
        try {
            // Garbage input makes generateCertificates throw a CertificateException, which the
            // catch below turns into false.
            Collection c = cf.generateCertificates(inputStream);
            Iterator i = c.iterator();

            while (i.hasNext()) {
                // checkValidity throws subclasses of CertificateException for an expired or
                // not-yet-valid certificate, so one such certificate fails the whole chain.
                Certificate cert = (Certificate) i.next();
                if (!(cert instanceof X509Certificate)) {
                    // invalid X.509 certificate.
                    return false;
                }
                ((X509Certificate)cert).checkValidity();
                chain.add((X509Certificate)cert);
            }
        } catch (CertificateException e) {
            return false;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) { }
        }

        if (chain.isEmpty()) {
            return false;
        }

        return isTrustedChain(chain.toArray(new X509Certificate[chain.size()]));
    }

    private boolean isTrustedChain(X509Certificate[] chain) {
        try {
            // Initialising with a null KeyStore makes the factory use the system's installed trust
            // roots.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                // The first X509TrustManager alone decides. checkServerTrusted throws
                // CertificateException when the chain does not verify. The auth type comes from
                // the first certificate's key algorithm, for example "RSA".
                if (tm instanceof X509TrustManager) {
                    ((X509TrustManager) tm).checkServerTrusted(chain, chain[0].getPublicKey().getAlgorithm());
                    return true;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            return false;
        } catch (KeyStoreException e) {
            return false;
        } catch (CertificateException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Reached only when no X509TrustManager is available.
        return false;
    }
}
