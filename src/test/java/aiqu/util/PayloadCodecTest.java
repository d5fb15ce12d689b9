package aiqu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selroza.sdk.util.Encrypt;
import com.selroza.sdk.util.GetDataImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/**
 * The encoded request/reply format of both network layers: codec, then gzip, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PayloadCodecTest {
    private static final String JSON = "{\"z\":\"玩家01\",\"b\":\"a\\/b\"}";

    @Test
    public void eachLayerReadsWhatTheOtherWrites() {
        byte[] fromGetDataImpl = GetDataImpl.compress(Encrypt.encode(JSON).getBytes());
        assertEquals(JSON, ApiClient.gunzipToString(new ByteArrayInputStream(fromGetDataImpl)));

        byte[] fromApiClient = ApiClient.gzipBytes(PayloadCodec.encode(JSON).getBytes());
        assertEquals(JSON, GetDataImpl.unzip(new ByteArrayInputStream(fromApiClient)));
    }

    @Test
    public void replyThatIsNotGzipReadsAsNull() {
        assertNull(ApiClient.gunzipToString(new ByteArrayInputStream("{\"code\":1}".getBytes())));
    }
}
