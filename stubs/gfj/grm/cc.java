/*
 * Stand-in for the layer that hides this library's resource streams: it passes
 * the bytes of the wrapped stream through unchanged. Nothing is decoded here.
 */
package gfj.grm;

import java.io.FilterInputStream;
import java.io.InputStream;

public class cc extends FilterInputStream {

	public cc(InputStream in) {
		super(in);
	}
}
