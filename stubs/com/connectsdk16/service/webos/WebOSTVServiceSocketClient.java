// Connect SDK replacement (stub): trusts the webOS TV's self-signed certificate.
package com.connectsdk16.service.webos;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class WebOSTVServiceSocketClient {
    /**
     * Accepts the TV's self-signed certificate.
     */
    public static class TrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
