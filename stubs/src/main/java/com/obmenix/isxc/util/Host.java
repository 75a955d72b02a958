/* Stand-in for the client's utility library: a network address the server reaches a bot at. */
package com.obmenix.isxc.util;

public class Host {
	private final String name;

	public Host(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
