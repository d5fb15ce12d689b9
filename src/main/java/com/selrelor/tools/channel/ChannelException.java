/*
 * Checked exception that carries only a text message.
 */
package com.selrelor.tools.channel;

public class ChannelException extends Exception{
	public ChannelException(String s){
		super(s);
	}
}
