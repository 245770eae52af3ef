/*
 * Declares an empty class k that has no fields, constructors or methods of its own.
 */
package es.zensavia.transport.h;

public class k {
}
