package com.drataro.sdk.push.mqtt;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factory for an MQTT server with a self-signed certificate: the sign key that getSignKey.m
 * delivers is a Base64 PKCS#12 key store holding that certificate, opened with the sign password;
 * connections trust what it holds.
 */
public class SelfSignedSocketFactory {
    private SelfSignedSocketFactory() {
    }

    public static SSLSocketFactory getSSLSocketFactory(InputStream keyStream, String password) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = keyStream.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        byte[] store = Base64.decode(buf.toByteArray(), Base64.DEFAULT);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(store), password == null ? null : password.toCharArray());

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}
