/*
 * Immutable pair of two possibly-null values with value equality: equals compares both fields
 * null-safely, and hashCode mixes them so equal pairs hash alike.
 */
package com.selrelor.tools.channel;

public final class ChannelPair<A, B> {

	public final A first;
	public final B second;

	public ChannelPair(A a, B b) {
		this.first = a;
		this.second = b;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		
		// An exact class match is required, so subclass instances never equal a ChannelPair.
		if (ChannelPair.class != o.getClass()) {
			return false;
		}
		
		ChannelPair<?, ?> c = (ChannelPair<?, ?>) o;
		return (first == null ? c.first == null : first.equals(c.first)) && (second == null ? c.second == null : second.equals(c.second));
	}

	@Override
	public int hashCode() {
		// Example: with both fields null the result is 31 * 31 + 0 = 961.
		int hashCode = 31 + ((first == null) ? 0 : first.hashCode());
		return hashCode * 31 + ((second == null) ? 0 : second.hashCode());
	}

}
