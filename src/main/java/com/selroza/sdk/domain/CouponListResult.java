package com.selroza.sdk.domain;

/**
 * Coupon list (Sdkdetail/couponlists). No screen reads it yet, so it holds no field.
 */
public class CouponListResult {
}
