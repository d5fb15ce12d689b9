package aiqu.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The Apache clients go through the proxy that http.proxyHost/http.proxyPort name, as the
 * backend stand-in needs: ApiClient's form post reaches a loopback proxy with the absolute URL.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientFactoryTest {
    private HttpServer proxy;

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        proxy.stop(0);
    }

    @Test
    public void formPostGoesThroughTheProxyOfTheSetting() throws Exception {
        List<String> seen = new ArrayList<>();
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            seen.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("username", "玩家"));
        InputStream in = ApiClient.getInstance(RuntimeEnvironment.getApplication())
                .postForm("http://sdk.gamebox.example/sdkapicoupon/home/index", params);

        assertEquals("{\"code\":1}", ApiClient.readStreamToString(in));
        assertEquals("http://sdk.gamebox.example/sdkapicoupon/home/index username=%E7%8E%A9%E5%AE%B6", seen.get(0));
    }
}
