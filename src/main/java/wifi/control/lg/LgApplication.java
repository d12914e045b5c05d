/*
 * After the base application starts, calls nuke on a new SSLCertificateHandler, printing and
 * swallowing any exception so startup continues.
 */
package wifi.control.lg;

import wifi.control.AnalyticsApplication;
import wifi.control.security.SSLCertificateHandler;

public class LgApplication extends AnalyticsApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            new SSLCertificateHandler().nuke();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
