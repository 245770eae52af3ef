/*
 * Declares an empty class i; nTest passes one, in a singleton set, to n.b.
 */
package es.zensavia.transport.h;

public class i {
}
