/*
 * Supplies certificate pins, a key store with its password, and the time the pins were created.
 */
package app.payment;

import java.io.InputStream;

public interface CertificatePinConfig {

      String[] getPins();

      String getKeyStorePassword();

      InputStream getKeyStoreStream();

      long getPinCreationTimeInMillis();
}
