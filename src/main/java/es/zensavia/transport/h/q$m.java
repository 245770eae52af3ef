/*
 * Holds a single static method, v, which returns its String argument as given, so null stays null.
 */
package es.zensavia.transport.h;

/**
 * Stand-in for the call that hides this library's string literals: it hands its
 * argument back unchanged. The hidden strings are not decoded here.
 */
public final class q$m {

	public static String v(String text) {
		return text;
	}
}
