package com.selroza.sdk.domain;

/**
 * Rebate list (gm/listFanli). No screen reads it yet, so it holds no field.
 */
public class RatabeListResult {
}
