package com.cyvonia.np.syntax.cell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WildcardRangeTest {

	@Test
	void deleteShiftsTrimsAndRemoves() {
		WildcardRange r = new WildcardRange();
		r.add(2);
		r.add(5);
		r.add(4, 5);
		r.add(2, 4);
		r.add(5, 8);
		r.add(3);
		// rows 3 and 4 removed: row 5 becomes 3, the band's own row 3 goes
		assertTrue(r.delete(3, 2));
		assertEquals("{2, 3, 3~3, 2~2, 3~6}", r.toString());
	}
}
