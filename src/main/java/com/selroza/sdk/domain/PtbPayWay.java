package com.selroza.sdk.domain;

/**
 * Platform coin pay ways (Payway/boxpayway). No screen reads it yet, so it holds no field.
 */
public class PtbPayWay {
}
