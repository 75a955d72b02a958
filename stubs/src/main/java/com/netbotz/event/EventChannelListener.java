/* Stand-in for the client's event library: marks a part that takes events from the server's event channel. */
package com.netbotz.event;

public interface EventChannelListener {
}
