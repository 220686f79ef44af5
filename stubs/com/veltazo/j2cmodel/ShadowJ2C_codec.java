/*
 * Stand-in for the vendor's native library behind J2C_codec: the video codec and the recording file store of the old-protocol DVR path.
 * A Robolectric shadow (registered in src/test/resources/robolectric.properties); each native
 * method that the app calls has its @Implementation here.
 */
package com.veltazo.j2cmodel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(J2C_codec.class)
public class ShadowJ2C_codec {

	@Implementation
	protected void nativeSetup() {

	}
}
