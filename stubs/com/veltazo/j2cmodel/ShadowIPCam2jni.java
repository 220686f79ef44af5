/*
 * Stand-in for the vendor's native library behind IPCam2jni: the older IP camera module; only setup and close are called.
 * A Robolectric shadow (registered in src/test/resources/robolectric.properties); each native
 * method that the app calls has its @Implementation here.
 */
package com.veltazo.j2cmodel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IPCam2jni.class)
public class ShadowIPCam2jni {

	@Implementation
	protected String nativeSetup() {
		return "";
	}

	/** The app never opens a session through this module, so there is none to close. */
	@Implementation
	protected void IPCam_Close() {
	}
}
