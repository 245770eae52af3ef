/*
 * Checks that n.l returns 1 when n was given a set only through a, returns 2 when given a set only
 * through b, and throws IllegalArgumentException when neither was called.
 */
package es.zensavia.transport.h;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class nTest {

	@Test
	void lTellsContentsFromTransfers() {
		n contentsOnly = new n();
		contentsOnly.a(Collections.singleton(new c()));
		assertEquals(1, contentsOnly.l());

		n transfersOnly = new n();
		transfersOnly.b(Collections.singleton(new i()));
		assertEquals(2, transfersOnly.l());

		assertThrows(IllegalArgumentException.class, () -> new n().l());
	}
}
