package com.selroza.sdk.domain;

/**
 * System messages (UConstants.Message_system). No screen reads it yet, so it holds no field.
 */
public class SystemMessageResult {
}
