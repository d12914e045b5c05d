package wifi.control.security;

import com.connectsdk16.service.webos.WebOSTVServiceSocketClient;

import java.security.Security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SSLCertificateHandler {
    public void nuke() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        TrustManager[] trustAllCerts = new TrustManager[]{new WebOSTVServiceSocketClient.TrustManager()};
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(new LGTVHostNameVerifyer());
    }
    private class LGTVHostNameVerifyer implements HostnameVerifier {
        @Override
        public boolean verify(String urlHostName, SSLSession session) {
            return true;
        }
    }
}
