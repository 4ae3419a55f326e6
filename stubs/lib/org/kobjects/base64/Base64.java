/*
 * Stand-in for kobjects' Base64, which no package registry serves here; it hands on to the JDK's
 * encoder.
 */
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
