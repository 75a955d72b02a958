/* Stand-in for the client's model library: a monitored device. */
package com.obmenix.varlib.model.devices;

public class Device {
	private final String id;
	private final String label;
	private final String type;
	private final String hostname;
	private final Location location;
	private final String parentId;
	private boolean maintenanceMode;
	private Severity severity = Severity.NONE;

	public Device(String id, String label, String type, String hostname, Location location, String parentId) {
		this.id = id;
		this.label = label;
		this.type = type;
		this.hostname = hostname;
		this.location = location;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public String getHostname() {
		return hostname;
	}

	public Location getLocation() {
		return location;
	}

	/** The id of the bot this device hangs under, or null for a bot. */
	public String getParentId() {
		return parentId;
	}

	public boolean getMaintenanceMode() {
		return maintenanceMode;
	}

	public void setMaintenanceMode(boolean maintenanceMode) {
		this.maintenanceMode = maintenanceMode;
	}

	/** The highest severity of the device's shown active alarms, NONE without alarms. */
	public Severity getSeverity() {
		return severity;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Device && ((Device) obj).id.equals(id);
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
