/*
 * Tests ServerCertificatesVerifier.verify against inputs it must refuse and one it must accept.
 * The refusals cover null, empty bytes, a malformed PEM block and the two embedded PEM
 * certificates. The acceptance case takes a currently valid root from the JVM's default trust
 * store and passes it in its DER encoding.
 */
package io.zenlevik.Peer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

public class ServerCertificatesVerifierTest {
    /** Self-signed, valid from 2001-01-01 for two days. */
    private static final String EXPIRED = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBRDCB66ADAgECAggm74lI4v00hDAKBggqhkjOPQQDAjAXMRUwEwYDVQQDEwxl\n"
            + "eHBpcmVkLnRlc3QwHhcNMDEwMTAxMjAzOTQ3WhcNMDEwMTAzMjAzOTQ3WjAXMRUw\n"
            + "EwYDVQQDEwxleHBpcmVkLnRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQv\n"
            + "WdqiYSHXjcMD2TzlgM1ot8fHzSmXplLYQNsB/1MZqrWFWFr5F0CvgqnsxqMJlMNf\n"
            + "01QaaceQOYFGV2roXbJCoyEwHzAdBgNVHQ4EFgQU/KFa43BZJJ7PbFu56VoaXm0t\n"
            + "I2EwCgYIKoZIzj0EAwIDSAAwRQIgf5oq+TvqOI/KcE7NmmpK6PBXGEL9RBbvWHYr\n"
            + "pSQEIJ4CIQCSOfgEgPXMw6gl1TUyGVT/G2y1JyYg2dtXgOEqqYMQ8Q==\n"
            + "-----END CERTIFICATE-----\n";
    /** Self-signed, valid from 2020-01-01 for 100 years: trusted by no one. */
    private static final String UNTRUSTED = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBSjCB8aADAgECAggSt76sItQHdTAKBggqhkjOPQQDAjAZMRcwFQYDVQQDEw51\n"
            + "bnRydXN0ZWQudGVzdDAgFw0yMDAxMDEyMDQzMTdaGA8yMTE5MTIwODIwNDMxN1ow\n"
            + "GTEXMBUGA1UEAxMOdW50cnVzdGVkLnRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMB\n"
            + "BwNCAAThE1ZI4TBfOggEKO6SBrSSbIxbjB4A0OIoJJcE6qI3B6GPUNCybuMHb5mj\n"
            + "huELnSMQJQ8UEnyvnZQC8UGhrHEUoyEwHzAdBgNVHQ4EFgQUBDytkEagdaX0aBGy\n"
            + "7ZwA4vjuAmMwCgYIKoZIzj0EAwIDSAAwRQIgHx57QP89G+ECm4eYBPPeFvtXP0l5\n"
            + "Y1S1agy9dJPY2G4CIQCh5fh7xwNVNzw8rULFUr7dBsTtDQiZJij/2p0oS/cI0Q==\n"
            + "-----END CERTIFICATE-----\n";

    /**
     * JUnit builds a new test instance per test method, so each test gets its own verifier.
     */
    private final ServerCertificatesVerifier verifier = new ServerCertificatesVerifier();

    @Test
    public void refusesEmptyGarbageExpiredAndUntrustedInput() {
        // Each of these must give false rather than throw.
        assertFalse(verifier.verify(null));
        assertFalse(verifier.verify(new byte[0]));
        // A BEGIN line with no END line and a body that is not base64.
        assertFalse(verifier.verify("-----BEGIN CERTIFICATE-----\nnot a certificate\n".getBytes(StandardCharsets.US_ASCII)));
        assertFalse(verifier.verify(EXPIRED.getBytes(StandardCharsets.US_ASCII)));
        assertFalse(verifier.verify(UNTRUSTED.getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void acceptsACertificateOfTheDefaultTrustStore() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore loads the JVM's default trust store.
        tmf.init((KeyStore) null);
        // The first trust manager is cast to X509TrustManager; getAcceptedIssuers lists the
        // trusted CA certificates.
        for (X509Certificate root : ((X509TrustManager) tmf.getTrustManagers()[0]).getAcceptedIssuers()) {
            try {
                // Throws CertificateExpiredException or CertificateNotYetValidException, both
                // subclasses of CertificateException, when the current time is outside the root's
                // validity period; such roots are skipped.
                root.checkValidity();
            } catch (CertificateException expired) {
                continue;
            }
            // getEncoded gives DER bytes, not PEM text; only the first valid root is checked, then
            // the test returns.
            assertTrue(verifier.verify(root.getEncoded()));
            return;
        }
        // Reached only when the store is empty or no root in it is currently valid.
        throw new AssertionError("no valid root certificate in the JVM's trust store");
    }
}
