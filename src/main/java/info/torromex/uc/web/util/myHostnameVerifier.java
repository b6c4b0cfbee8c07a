/*
 * Passes hostname verification to the platform's default HTTPS hostname verifier.
 */
package info.torromex.uc.web.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// 主机名校验交由平台默认实现
class myHostnameVerifier implements HostnameVerifier {
    /**
     * The default verifier is captured once, when the class loads. A later
     * HttpsURLConnection.setDefaultHostnameVerifier call does not change what this class uses.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public myHostnameVerifier() {
    }

    @Override
    public boolean verify(String urlHostName, SSLSession session) {
        return PLATFORM_VERIFIER.verify(urlHostName, session);
    }
}
