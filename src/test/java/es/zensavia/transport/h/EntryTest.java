/*
 * Checks that Entry.equals returns false, without throwing, when given a String.
 */
package es.zensavia.transport.h;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class EntryTest {

	@Test
	void equalsIsFalseForAnotherClass() {
		assertFalse(new Entry("name", "value", "type", 1).equals("name"));
	}
}
