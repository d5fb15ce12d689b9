package com.selroza.sdk.domain;

/**
 * Rebate text of the game (gm/gameFanli). No screen reads it yet, so it holds no field.
 */
public class FanLiResult {
}
