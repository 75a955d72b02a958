/* Stand-in for the client's model library: a bot, the appliance that other devices hang under. */
package com.obmenix.varlib.model.devices;

import com.obmenix.isxc.util.Host;

public class Bot extends Device {
	private final Host host;

	public Bot(String id, String label, String type, String hostname, Location location) {
		super(id, label, type, hostname, location, null);
		this.host = new Host(hostname);
	}

	/** The address the server reaches this bot at. */
	public Host getHost() {
		return host;
	}
}
