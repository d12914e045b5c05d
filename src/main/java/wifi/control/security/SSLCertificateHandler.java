/*
 * Registers the BouncyCastle security provider with the JVM when nuke is called.
 */
package wifi.control.security;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SSLCertificateHandler {
    public void nuke() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
    }
}
