package com.selroza.sdk.domain;

public class UpInfo {

    /**
     * Whether pay events are reported to the Douyin channel, from the home data.
     */
    public boolean dyEscalation;
}
