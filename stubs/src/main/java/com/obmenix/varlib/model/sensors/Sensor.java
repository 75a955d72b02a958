/* Stand-in for the client's model library: a sensor of a device. */
package com.obmenix.varlib.model.sensors;

public class Sensor {
	private final String id;
	private final String label;
	private final String deviceId;

	public Sensor(String id, String label, String deviceId) {
		this.id = id;
		this.label = label;
		this.deviceId = deviceId;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getDeviceId() {
		return deviceId;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Sensor && ((Sensor) obj).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}
