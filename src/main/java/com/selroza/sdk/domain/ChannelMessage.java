package com.selroza.sdk.domain;

/**
 * A pay channel of Pay/getPayWay: z the channel id, b its name; c and d are not shown.
 */
public class ChannelMessage {

    public int channelId;
    public String channelName;

    public ChannelMessage(int channelId, String channelName, String c, String d) {
        this.channelId = channelId;
        this.channelName = channelName;
    }
}
