/*
 * Declares m as an empty subclass of TransportUtils that adds no members.
 */
package es.zensavia.transport;

public class m extends TransportUtils {
}
