/*
 * Declares h_2 as an empty subclass of TransportUtils that adds no members.
 */
package es.zensavia.transport;

public class h_2 extends TransportUtils {
}
