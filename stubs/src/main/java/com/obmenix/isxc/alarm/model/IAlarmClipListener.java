/* Stand-in for the client's alarm model plug-in: receives the parts of a clip the server sends. */
package com.obmenix.isxc.alarm.model;

public interface IAlarmClipListener {
	void pictureReceived(long pictureTime, byte[] picture);

	void signatureReceived(byte[] signature);

	void audioReceived(long time, byte[] audioData);

	void clipComplete();
}
