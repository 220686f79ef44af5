/*
 * Stand-in for the vendor's native library behind AverIPCam2jni: the IP camera SDK (login, streaming, decoding to a BMP, search reply parsing), talking to the stand-in device in stubs/standin.
 * A Robolectric shadow (registered in src/test/resources/robolectric.properties); each native
 * method that the app calls has its @Implementation here.
 */
package com.veltazo.j2cmodel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AverIPCam2jni.class)
public class ShadowAverIPCam2jni {

	@Implementation
	protected String nativeSetup() {
		return "";
	}
}
