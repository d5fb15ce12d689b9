/*
 * Holds only the channel name given to the constructor.
 */
package com.selrelor.tools.channel;

import java.util.Map;

public class ChannelRequest {

	public final String channelName;

	public ChannelRequest(String channelName, Map<String, String> renamingChannelMap) {
		this.channelName = channelName;
	}
}
