/*
 * Stand-in for the vendor's native library behind aver2WayAudio: the old-protocol DVR's two-way audio library.
 * A Robolectric shadow (registered in src/test/resources/robolectric.properties); each native
 * method that the app calls has its @Implementation here.
 */
package com.veltazo.j2cmodel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(aver2WayAudio.class)
public class Shadowaver2WayAudio {

	@Implementation
	protected void nativeSetup() {

	}
}
