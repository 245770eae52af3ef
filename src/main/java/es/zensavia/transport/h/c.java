/*
 * Declares an empty class c; nTest passes one, in a singleton set, to n.a.
 */
package es.zensavia.transport.h;

public class c {
}
