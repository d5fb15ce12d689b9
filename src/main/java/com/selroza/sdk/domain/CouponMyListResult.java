package com.selroza.sdk.domain;

/**
 * The user's coupons (Sdkhome/mycoupon). No screen reads it yet, so it holds no field.
 */
public class CouponMyListResult {
}
