/*
 * Checks each TLS hostname by delegating to HttpsURLConnection's default verifier, so connections
 * that use the bundled CA still require the certificate to match the requested host.
 */
package app.payment;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class OrderHostnameVerifier implements HostnameVerifier {

            private GuestPaymentTask outer;

            OrderHostnameVerifier(GuestPaymentTask task){
                outer = task;
            }

            @Override
            public final boolean verify(String hostname, SSLSession session) {
                javax.net.ssl.HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        }
