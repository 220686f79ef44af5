/*
 * Stand-in for the vendor's native Md5 library: md5 computes a real MD5 digest through
 * java.security.MessageDigest. A Robolectric shadow (registered in robolectric.properties).
 */
package com.veltazo.j2cmodel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Md5.class)
public class ShadowMd5 {

	@Implementation
	protected void nativeSetup() {
	}

	/** The digest of the first nLen bytes of str (counts is not part of the digest). */
	@Implementation
	protected byte[] md5(String str, int nLen, String counts) throws NoSuchAlgorithmException {
		byte[] b = str.getBytes(StandardCharsets.ISO_8859_1);
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(b, 0, Math.min(nLen, b.length));
		return md.digest();
	}
}
