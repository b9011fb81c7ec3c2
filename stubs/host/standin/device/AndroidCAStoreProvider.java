// Stand-in for the device's "AndroidCAStore" key store (on a device, the platform's security
// provider serves the system's trusted CA certificates under that type; Robolectric's device has
// none). It serves the trusted certificates of the JVM that runs the tests, read-only, under
// aliases "system:<n>". A run registers it as the device does: Security.addProvider(...).
package standin.device;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Fills itself, on each load, from the accepted issuers of the JVM's default X509 trust managers.
 * It holds system entries only, unlike Android's AndroidCAStore, which also lists user-installed
 * certificates under "user:" aliases.
 */
public final class AndroidCAStoreProvider extends Provider {
    public static final String NAME = "HarmonyJSSE";

    public AndroidCAStoreProvider() {
        super(NAME, "1.0", "Stand-in for the device's AndroidCAStore: the JVM's trusted certificates");
        put("KeyStore.AndroidCAStore", Spi.class.getName());
    }

    public static final class Spi extends KeyStoreSpi {
        private final Map<String, X509Certificate> certs = new LinkedHashMap<>();

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            certs.clear();
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        for (X509Certificate c : ((X509TrustManager) tm).getAcceptedIssuers()) {
                            // Android builds its aliases from the names of the certificate files,
                            // so a certificate keeps the same alias from one load to the next.
                            // Here the number is only the certificate's position in load order.
                            certs.put("system:" + certs.size(), c);
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("the JVM's trusted certificates could not be read", e);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(certs.keySet());
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return certs.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return certs.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return certs.size();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return certs.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, X509Certificate> e : certs.entrySet()) {
                if (e.getValue().equals(cert)) return e.getKey();
            }
            return null;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        // The store is the system's: read-only.
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
