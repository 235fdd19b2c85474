package app.payment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Store of certificates loaded from a BKS key store, indexed by subject.
 */
public final class CertificateStore {

    final KeyStore keyStore;
    /**
     * Keyed by subject. If two aliases share a subject, the later one in enumeration order
     * replaces the earlier.
     */
    private final HashMap<Principal, X509Certificate> principalToCertificate;

    /**
     * Creates and initializes a new store  with certificates from the
     * given input stream, which should contain a BKS key store.
     *
     * @param is stream of the key store
     * @param password store password
     */
    public CertificateStore(InputStream is, String password) {
        // The map is built from the store loaded on the previous line, so the two must stay in
        // this order.
        this.keyStore = loadKeyStore(is, password);
        this.principalToCertificate = buildPrincipalMap(keyStore);
    }

    /**
     * Returns true if the store holds a certificate with the same subject
     * and public key as the given one, false otherwise.
     */
    public boolean isTrusted(X509Certificate certificate) {
        // Compares subject and public key only. A certificate reissued with the same subject and
        // key still matches.
        Certificate trusted
                = principalToCertificate.get(certificate.getSubjectX500Principal());
        return trusted != null && trusted.getPublicKey().equals(certificate.getPublicKey());
    }

    /**
     * Returns the issuer of a given certificate, or null if no issuer
     * is found in the certificate store, the certificate is self-issued
     * or its signature does not verify.
     */
    public X509Certificate findIssuer(X509Certificate certificate) {
        X509Certificate issuer
                = principalToCertificate.get(certificate.getIssuerX500Principal());
        if (issuer == null) {
            return null;
        }

        // A self-issued certificate would be found as its own issuer. Returning null keeps issuer
        // lookups from repeating the same certificate.
        if (issuer.getSubjectX500Principal().equals(certificate.getSubjectX500Principal())) {
            return null;
        }

        try {
            // Any GeneralSecurityException, including a bad signature or unknown algorithm, gives
            // null rather than an exception.
            certificate.verify(issuer.getPublicKey());
        } catch (GeneralSecurityException e) {
            return null;
        }
        return issuer;
    }

    private static HashMap<Principal, X509Certificate> buildPrincipalMap(KeyStore keyStore) {
        try {
            HashMap<Principal, X509Certificate> map = new HashMap<Principal, X509Certificate>();
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // A key entry yields the first certificate of its chain. An entry without a
                // certificate gives null and is skipped.
                X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                if (certificate != null) {
                    map.put(certificate.getSubjectX500Principal(), certificate);
                }
            }
            return map;
        } catch (KeyStoreException e) {
            // aliases and getCertificate throw only on an unloaded store, and this one was loaded
            // in the constructor.
            throw new AssertionError(e);
        }
    }

    private static KeyStore loadKeyStore(InputStream is, String password) {
        try {
            // Needs a provider that offers BKS. Load failures, including a wrong password, become
            // AssertionError, so the constructor throws no checked exception.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                keyStore.load(bis, password.toCharArray());
            } finally {
                // Closing the buffer also closes the caller's stream, even when load fails.
                bis.close();
            }
            return keyStore;
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (CertificateException e) {
            throw new AssertionError(e);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
