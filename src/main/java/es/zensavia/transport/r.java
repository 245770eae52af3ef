package es.zensavia.transport;

public class r extends TransportUtils {
}
