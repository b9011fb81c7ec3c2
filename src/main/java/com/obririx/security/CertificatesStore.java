/*
 * Reads the certificates held in the Android CA store and returns them as one string of PEM
 * blocks, logging each alias it visits. Any exception is logged as a warning, and whatever text
 * was built before it is returned.
 */
package com.obririx.security;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CertificatesStore {

    public static String GetRootCertificates() {
        Logger logger = Logger.getLogger("Unity-Plugin");

        logger.log(Level.INFO, "ca store access");
        String ret = "";
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            // The Android CA store takes no input stream or password, so both arguments are null.
            keyStore.load(null, null);

            Enumeration<String> enums = keyStore.aliases();
            while (enums.hasMoreElements()) {
                String alias = enums.nextElement();
                logger.log(Level.INFO, alias);
                Certificate cert = keyStore.getCertificate(alias);
                // Aliases without a certificate are skipped, so there may be fewer blocks than
                // aliases.
                if (cert != null) {
                    ret += "-----BEGIN CERTIFICATE-----\n";
                    ret += Base64.getEncoder().encodeToString(cert.getEncoded());
                    ret += "\n-----END CERTIFICATE-----\n";
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
        return ret;
    }
}
