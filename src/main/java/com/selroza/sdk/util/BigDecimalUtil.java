package com.selroza.sdk.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on prices, so 0.1 * 3 gives 0.3 and not 0.30000000000000004. The
 * "3" variants round the result to 3 places, half up, for display.
 */
public class BigDecimalUtil {
    private static final int DIV_SCALE = 10;

    public static double multiply(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double subtract(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double divide(double v1, double v2) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double multiply3(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double subtract3(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
