/*
 * Holds a single static method, g, which returns its String argument as given, so null stays null.
 */
package es.zensavia.transport;

/**
 * Stand-in for the call that hides this library's string literals: it hands its
 * argument back unchanged. The hidden strings are not decoded here.
 */
public final class m$h {

	public static String g(String text) {
		return text;
	}
}
