package com.selroza.sdk.domain;

/**
 * Notice list (news/noticelists) read without the HttpResult wrapper. No screen reads it yet, so it holds no field.
 */
public class MessageListResult {
}
