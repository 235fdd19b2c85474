/*
 * Posts one order as JSON over HTTPS on a background thread and reports the outcome to a weakly
 * held callback on the UI thread. postPayment builds a trust store from a single CA certificate
 * bundled as a raw resource, so the server's chain must lead to that CA. It then writes the order,
 * reads the reply and parses it into a TalkPlaceholder. Every failure becomes a numeric errorCode
 * in the ResultHolder rather than an exception. Success is signalled only by a non-null request
 * field, which onPostExecute turns into onPaymentSuccess or onPaymentError.
 */
package app.payment;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManagerFactory;

public final class GuestPaymentTask extends AsyncTask<OrderInfo, Integer, ResultHolder>{

        /**
         * Weak so the task does not keep the callback alive; once it is cleared, postPayment
         * returns code 5 and onPostExecute reports nothing.
         */
        private WeakReference<GuestPaymentCallback> callbackRef;
        /**
         * Written in the background and read in onPostExecute; AsyncTask runs the two in that
         * order, so both callbacks receive the value postPayment set.
         */
        private String orderId = "";

        public GuestPaymentTask(GuestPaymentCallback ca){
            callbackRef = new WeakReference(ca);
        }
        private ResultHolder postPayment(OrderInfo... orderInfos) {
            ResultHolder holder = new ResultHolder();
            String orderAPIUrl = ApiConfig.baseUrl() + "/sdk/v1/payments/guest/payment";
            InputStream responseStream = null;

            // An empty argument list, like a cleared callback below, yields code 5 before any
            // network work.
            if (orderInfos.length == 0) {
                holder.errorCode = 5;
                return holder;
            } else {
                orderId = orderInfos[0].amount;
            }
            GuestPaymentCallback callback = callbackRef.get();
            if(callback==null){
                holder.errorCode = 5;
                return holder;
            }
            // MalformedURLException and ProtocolException extend IOException, so they are caught
            // before it to keep their own codes 2 and 3; all certificate and keystore setup
            // failures share code 7.
            try {
                Gson orderInfoJson = new Gson();

                URL url = new URL(orderAPIUrl);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                Context context = callback.getContext();
                // Load CAs from an InputStream
                CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
                InputStream caInput = context.getResources().openRawResource(Resources2.KitScanner.piappcomtw);
                Certificate ca = cf.generateCertificate(caInput);
                caInput.close();

                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // load(null, null) initializes an empty keystore; KeyStore rejects
                // setCertificateEntry until it has been loaded.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                // The resulting trust managers accept only chains ending at the bundled CA, not
                // the system roots.
                tmf.init(keyStore);
                TlsSocketFactory tlsSocketFactory = new TlsSocketFactory( tmf );
                urlConnection.setSSLSocketFactory( tlsSocketFactory );
                urlConnection.setHostnameVerifier(new OrderHostnameVerifier(this));
                // 60 * 1000 ms is 60 seconds each for connecting and for reading.
                urlConnection.setConnectTimeout(60 * 1000);
                urlConnection.setReadTimeout(60 * 1000);

                String orderInfo = orderInfoJson.toJson(orderInfos[0]);
                OutputStream os = urlConnection.getOutputStream();
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                os.write(orderInfo.getBytes());
                os.flush();
                os.close();

                // getResponseCode completes the request and blocks until the status line arrives.
                int responseCode = urlConnection.getResponseCode();
                // Only 200 and 206 count as answered; 504 maps to 6 and any other status to 1,
                // leaving request null.
                if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    responseStream = urlConnection.getInputStream();
                    String responseString = readStream(responseStream);

                    // An empty body is treated like a read failure, code 4.
                    if (TextUtils.isEmpty(responseString)) {
                        holder.errorCode = 4;
                    } else {
                        holder.request = orderInfoJson.fromJson(responseString, TalkPlaceholder.class);
                    }
                } else if (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                    holder.errorCode = 6;
                } else {
                    holder.errorCode = 1;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                holder.errorCode = 2;
            } catch (ProtocolException e) {
                e.printStackTrace();
                holder.errorCode = 3;
            } catch (IOException e) {
                e.printStackTrace();
                holder.errorCode = 4;
            } catch (CertificateException e) {
                e.printStackTrace();
                holder.errorCode = 7;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                holder.errorCode = 7;
            } catch (KeyStoreException e) {
                e.printStackTrace();
                holder.errorCode = 7;
            } catch (KeyManagementException e) {
                e.printStackTrace();
                holder.errorCode = 7;
            } catch (JsonParseException e) {
                e.printStackTrace();
                holder.errorCode = 4;
            } finally {
                // Only the response stream is closed here; it stays null when no 200/206 body was
                // opened.
                if (responseStream != null) {
                    try {
                        responseStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return holder;
        }

        /**
         * Lines are joined without their line breaks. If a read fails partway, "" is returned.
         */
        private static String readStream(InputStream stream) {
            BufferedReader bReader = null;
            ByteArrayOutputStream buf = null;
            StringBuilder sb = null;
            try {
                bReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                buf = new ByteArrayOutputStream();

                sb = new StringBuilder();
                // readLine drops line terminators, so a body "a\nb" comes back as "ab".
                String line = null;
                while ((line = bReader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                sb = null;
            } finally {
                try {
                    if (bReader != null) {
                        bReader.close();
                    }
                    if (buf != null) {
                        buf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // sb is null if the reader could not be created or a read failed; that case returns "".
            if (sb == null) {
                return "";
            } else {
                return sb.toString();
            }
        }

        /**
         * Runs off the UI thread, so the blocking network calls in postPayment are allowed here.
         */
        @Override
        protected final ResultHolder doInBackground(OrderInfo... orderInfos) {
            return postPayment(orderInfos);
        }

        /**
         * Runs on the UI thread after doInBackground; success is decided by request alone, so
         * errorCode is passed on only for failures.
         */
        @Override
        protected final void onPostExecute(ResultHolder resultHolder) {
            super.onPostExecute(resultHolder);
            if (resultHolder != null && callbackRef.get() != null) {
                if (resultHolder.request != null) {
                    callbackRef.get().onPaymentSuccess(orderId);
                } else {
                    callbackRef.get().onPaymentError(resultHolder.errorCode, orderId);
                }
            }
        }
    }
