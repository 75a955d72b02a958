/* Stand-in for the client's model library: where a device stands. */
package com.obmenix.varlib.model.devices;

public class Location {
	private final String genericLocation;

	public Location(String genericLocation) {
		this.genericLocation = genericLocation;
	}

	public String getGenericLocation() {
		return genericLocation;
	}
}
