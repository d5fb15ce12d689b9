package aiqu.util;

import com.selroza.sdk.util.NewHttpsClient;

import org.apache.http.client.HttpClient;

/**
 * Apache client for ApiClient's form posts; the same client as NewHttpsClient's.
 */
public class HttpClientFactory {

    public static HttpClient getClient() {
        return NewHttpsClient.getHttpClient();
    }
}
