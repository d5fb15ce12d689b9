package com.selroza.sdk.domain;

/**
 * A saved account of the login history; phone holds the account name.
 */
public class WancmsUserItem {

    public String phone;
    public String password;
}
