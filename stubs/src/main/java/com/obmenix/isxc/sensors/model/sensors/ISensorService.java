/* Stand-in for the client's sensor model plug-in: the sensors of the server, a workbench service. */
package com.obmenix.isxc.sensors.model.sensors;

import com.obmenix.varlib.model.sensors.Sensor;

import java.util.List;

public interface ISensorService {
	/** The id of the device the sensor belongs to. */
	String getDeviceId(String sensorId);

	List<Sensor> getSensors(String deviceId);
}
