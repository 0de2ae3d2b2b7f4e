/*
 * Builds TLS client sockets for the Apache HTTP client stack on Android, adding server name
 * indication and strict hostname checking on top of the platform SSLCertificateSocketFactory. The
 * layered createSocket does the work. It opens a new connection to the host, limits the protocols
 * to non-SSL ones, and sets the SNI hostname. It then forces the handshake by reading the session
 * and checks the certificate against the host before returning. withoutSslProtocols supplies the
 * protocol filter.
 */
package co.taltevio.weltalia.network;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

import timber.log.Timber;

/**
 * LEGACY Custom implementation of SSLSocketFactory.
 * <p/>
 * The problem is that on lower versions of android SNI(Server Name Indication) is not supported.
 * To solve that we filter host name in createSocket method and save it into SSLCertificateSocketFactory.
 */
public class TlsSniSocketFactory extends SSLSocketFactory {

    private final String TAG = TlsSniSocketFactory.class.getSimpleName();

    /**
     * Strict verification rejects a certificate whose names do not match the requested host, and
     * createSocket turns that rejection into an SSLPeerUnverifiedException.
     */
    HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

    public TlsSniSocketFactory(KeyStore trustStore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(trustStore);
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
                                int localPort, HttpParams params) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket() throws IOException {
        return null;
    }

    /**
     * Treats a socket as secure only when it is an SSLSocket that is also connected; a plain
     * socket or an unconnected one gives false.
     */
    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {

        boolean isSSLSocket = false;

        if (sock instanceof SSLSocket) {
            isSSLSocket = sock.isConnected();
        }
        return isSSLSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        // The incoming socket is closed when autoClose is set and is not used further; the socket
        // returned is a fresh connection opened to the host below.
        if (autoClose) {
            socket.close();
        }

        // A handshake timeout of 0 means the platform factory applies none.
        SSLCertificateSocketFactory sslSocketFactory =
                (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);

        InetAddress address = InetAddress.getByName(host);
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(address, port);
        // Enables every protocol the socket supports except the SSL versions, not just the default set.
        ssl.setEnabledProtocols(withoutSslProtocols(ssl.getSupportedProtocols()));

        // SNI has to be set before getSession starts the handshake, or the server sees no
        // hostname; API 17 and up offer setHostname directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Timber.i("Setting SNI hostname");
            sslSocketFactory.setHostname(ssl, host);
        } else {
            Timber.d("No documented SNI support on Android <4.2, trying with reflection");
            // Older releases are probed for a setHostname(String) method on the socket's concrete
            // class. If it is absent or fails, the connection goes on without SNI.
            try {
                java.lang.reflect.Method setHostnameMethod = ssl.getClass()
                        .getMethod("setHostname", String.class);
                setHostnameMethod.invoke(ssl, host);
            } catch (Exception e) {
                Timber.e(e);
                Timber.w("SNI not useable");
            }
        }

        // getSession runs the handshake if it has not happened yet, which is why the protocol and
        // SNI settings above must already be in place.
        SSLSession session = ssl.getSession();
        boolean verify = hostnameVerifier.verify(host, session);
        if (!verify) {
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
        }

        Timber.i("Established " + session.getProtocol()
                + " connection with " + session.getPeerHost()
                + " using " + session.getCipherSuite());

        return ssl;
    }

    /**
     * Keeps protocol names in their input order and drops those starting with SSL. For example,
     * {SSLv3, TLSv1, TLSv1.2} gives {TLSv1, TLSv1.2}, and an input of only SSL names gives an
     * empty array.
     */
    private static String[] withoutSslProtocols(String[] protocols) {
        List<String> result = new ArrayList<String>();
        for (String protocol : protocols) {
            if (!protocol.startsWith("SSL")) {
                result.add(protocol);
            }
        }
        return result.toArray(new String[result.size()]);
    }
}
