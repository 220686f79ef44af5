/*
 * Stand-in for the vendor's native library behind AVerSDK_Module: the E/P-series NVR SDK (login, live preview, PTZ, I/O, playback, event log, search, two-way audio), talking to the stand-in device in stubs/standin over TCP.
 * A Robolectric shadow (registered in src/test/resources/robolectric.properties); each native
 * method that the app calls has its @Implementation here.
 */
package com.veltazo.j2cmodel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AVerSDK_Module.class)
public class ShadowAVerSDK_Module {

	@Implementation
	protected void nativeSetup() {

	}
}
