/* Stand-in for the client's model library: a camera clip captured with an alarm. */
package com.obmenix.varlib.model.alert;

public class AlertClip {
	private final String deviceId;
	private final String alertGuid;
	private final String cameraVarId;
	private final long time;
	private final int numberOfPictures;

	public AlertClip(String deviceId, String alertGuid, String cameraVarId, long time, int numberOfPictures) {
		this.deviceId = deviceId;
		this.alertGuid = alertGuid;
		this.cameraVarId = cameraVarId;
		this.time = time;
		this.numberOfPictures = numberOfPictures;
	}

	/** The device of the alarm. */
	public String getDeviceId() {
		return deviceId;
	}

	public String getAlertGuid() {
		return alertGuid;
	}

	/** The id of the camera that took the clip. */
	public String getCameraVarId() {
		return cameraVarId;
	}

	/** When the clip starts. */
	public long getTime() {
		return time;
	}

	public int getNumberOfPictures() {
		return numberOfPictures;
	}

	public boolean hasSound() {
		return false;
	}

	public boolean hasSignature() {
		return false;
	}
}
