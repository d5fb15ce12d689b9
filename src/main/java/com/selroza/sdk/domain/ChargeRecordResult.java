package com.selroza.sdk.domain;

/**
 * Pay records (pay/payRecords). No screen reads it yet, so it holds no field.
 */
public class ChargeRecordResult {
}
