package aiqu.encoding;

import java.util.Random;

/**
 * Turns a pay channel ("wx", "zfb") into the number of a new platform-coin top-up order, sent as
 * "x": "yx" + channel + the time in milliseconds + four random digits, the way ChargeActivity
 * numbers its orders.
 */
public class ChannelEncoder {

    public String encode(String channel) {
        return "yx" + channel + System.currentTimeMillis() + (new Random().nextInt(9000) + 1000);
    }
}
