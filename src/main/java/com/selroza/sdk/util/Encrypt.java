package com.selroza.sdk.util;

import aiqu.util.PayloadCodec;

/**
 * Request/reply codec of GetDataImpl; the same codec as ApiClient's PayloadCodec.
 */
public class Encrypt {

    public static String encode(String data) {
        return PayloadCodec.encode(data);
    }

    public static String decode(String data) {
        return PayloadCodec.decode(data);
    }
}
