/*
 * Prints a fixed message and ignores its argument when called.
 */
package com.galrolor;

public class MyMethods {

	public static void verifyFirstSearchedHeading(String testToCheck) {
		System.out.println("Inside custom method");
	}

}
