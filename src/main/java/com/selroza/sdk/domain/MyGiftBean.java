package com.selroza.sdk.domain;

/**
 * One gift code the user has claimed (Card/myGiftlists).
 */
public class MyGiftBean {

    private String name;
    private String card_info;

    public String getName() {
        return name;
    }

    public String getCard_info() {
        return card_info;
    }
}
