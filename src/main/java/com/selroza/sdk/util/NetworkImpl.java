package com.selroza.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;

/**
 * Apache client for the encoded requests on Android below 9; null when the device has no
 * connected network, which callers take as "no reply".
 */
public class NetworkImpl {

    public static HttpClient getHttpClient(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        return NewHttpsClient.getHttpClient();
    }
}
