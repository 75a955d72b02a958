/* Stand-in for the client's clip player library: told how far the loading of a clip has got. */
package com.obmenix.isxc.clipplayer.player;

public interface IProgressCallback {
}
