/*
 * Checks ArrayData arithmetic on arrays of doubles and of BigDecimals: determinant, matrix
 * product, inverse, element-wise add and subtract, equality, and the equalTo mask. square() fills
 * a 2x2 array, and results are compared with equals, so the base type and every element must
 * match.
 */
package com.cyvonia.np.syntax.data;

import com.cyvonia.np.syntax.SyntaxException;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class ArrayDataTest {

	private static ArrayData square(int baseType, Object a, Object b, Object c, Object d) {
		// The four values go to positions (0,0), (1,0), (0,1) and (1,1), in that order.
		ArrayData arr = new ArrayData(baseType, 2, 2);
		arr.set(0, 0, a);
		arr.set(1, 0, b);
		arr.set(0, 1, c);
		arr.set(1, 1, d);
		return arr;
	}

	@Test
	void arithmeticOnDoublesAndBigDecimals() throws SyntaxException {
		ArrayData d = square(3, 1.0, 2.0, 3.0, 4.0);
		// For 1, 2, 3, 4 the determinant is 1 * 4 - 2 * 3 = -2. The inverse is the
		// swapped-and-negated array divided by -2, which gives -2, 1, 1.5, -0.5.
		assertEquals(-2.0, ((Number) d.computeDeterm()).doubleValue(), 1e-9);
		assertEquals(square(3, 7.0, 10.0, 15.0, 22.0), d.mMultiply(d));
		assertEquals(square(3, -2.0, 1.0, 1.5, -0.5), d.inverse());
		assertEquals(new ArrayData(3, Arrays.asList(11.0, 22.0)),
				new ArrayData(3, Arrays.asList(10.0, 20.0)).add(new ArrayData(3, Arrays.asList(1.0, 2.0))));

		ArrayData big = new ArrayData(10, Arrays.asList(new BigDecimal("10"), new BigDecimal("20")));
		ArrayData small = new ArrayData(10, Arrays.asList(new BigDecimal("1"), new BigDecimal("2")));
		// BigDecimal subtraction stays exact and keeps the operand order, so the two directions
		// give opposite signs.
		assertEquals(Arrays.asList(new BigDecimal("9"), new BigDecimal("18")), big.subtract(small).toList());
		assertEquals(Arrays.asList(new BigDecimal("-9"), new BigDecimal("-18")), small.subtract(big).toList());

		// For 4, 2, 2, 2 the determinant is 8 - 4 = 4, giving 0.5, -0.5, -0.5 and 1. compareTo
		// ignores scale, which the division may change.
		ArrayData inv = square(10, new BigDecimal(4), new BigDecimal(2), new BigDecimal(2), new BigDecimal(2)).inverse();
		assertEquals(0, new BigDecimal("0.5").compareTo((BigDecimal) inv.get(0, 0)));
		assertEquals(0, new BigDecimal("-0.5").compareTo((BigDecimal) inv.get(1, 0)));
		assertEquals(0, BigDecimal.ONE.compareTo((BigDecimal) inv.get(1, 1)));

		// A one-element array inverts to its reciprocal, so -2 gives -0.5.
		assertEquals(-0.5, ((Number) new ArrayData(3, Arrays.asList(-2.0)).inverse().get(0)).doubleValue(), 1e-9);
		// quotients that do not terminate
		assertEquals(1 / 3.0, ((BigDecimal) new ArrayData(10, Arrays.asList(new BigDecimal(3))).inverse().get(0)).doubleValue(), 1e-12);
		// A plain BigDecimal divide of 1 by 3 would throw, since the quotient never ends, so
		// inverse must round to a finite number of digits.
		ArrayData third = square(10, new BigDecimal(3), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ONE).inverse();
		assertEquals(1 / 3.0, ((BigDecimal) third.get(0, 0)).doubleValue(), 1e-12);
		// A zero single element gives null, but a singular 2x2 array (1 * 4 - 2 * 2 = 0) throws
		// SyntaxException.
		assertNull(new ArrayData(3, Arrays.asList(0.0)).inverse());
		assertThrows(SyntaxException.class, () -> square(3, 1.0, 2.0, 2.0, 4.0).inverse());
	}

	@Test
	void oneDimensionalArraysCompareTheirElements() {
		// Equality compares element values, so an Integer 1 equals 1.0, and a null element equals
		// only a null.
		assertNotEquals(new ArrayData(3, Arrays.asList(1.0, 2.0)), new ArrayData(3, Arrays.asList(3.0, 4.0)));
		assertEquals(new ArrayData(3, Arrays.asList(1.0, 2.0)), new ArrayData(3, Arrays.asList(1, 2.0)));
		assertNotEquals(new ArrayData(6, Arrays.asList("a", null)), new ArrayData(6, Arrays.asList("a", "b")));
		assertEquals(new ArrayData(6, Arrays.asList("a", null)), new ArrayData(6, Arrays.asList("a", null)));
	}

	@Test
	void equalToFiltersEachElement() {
		// equalTo returns a 1 or 0 per element, and a null element gives 0.
		assertEquals(Arrays.asList(1, 0, 1), new ArrayData(3, Arrays.asList(1.0, 2.0, 1.0)).equalTo(1.0).toList());
		assertEquals(Arrays.asList(0, 1, 0), new ArrayData(6, Arrays.asList("a", "b", null)).equalTo("b").toList());
	}
}
