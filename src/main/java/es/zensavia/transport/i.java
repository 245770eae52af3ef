/*
 * Declares i as an empty subclass of TransportUtils that adds no members.
 */
package es.zensavia.transport;

public class i extends TransportUtils {
}
