package com.selroza.sdk.util;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache client for GetDataImpl's requests (and, through NetworkImpl and HttpClientFactory, for
 * all Apache requests). Callers take a new client for each request.
 * <p>
 * It goes through the proxy that the system properties http.proxyHost/http.proxyPort name at the
 * time it is made, as HttpURLConnection does. Callers retry once on the same client and leave a
 * non-200 reply unconsumed, so the connection manager is a pooled one (two connections per host)
 * that closes its connections when the client is collected; a connection is also closed, not
 * kept alive, as soon as its reply is read to the end or closed.
 */
public class NewHttpsClient {

    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null && proxyHost.length() > 0) {
            int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyHost, proxyPort));
        }
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        client.setReuseStrategy(new NoConnectionReuseStrategy());
        return client;
    }
}
