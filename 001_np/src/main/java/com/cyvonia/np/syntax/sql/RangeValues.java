/*
 * Holds an optional lower and an optional upper bound for a field filter. A range whose bounds are
 * both null counts as no filter in QuerySQLBuilder.
 */
package com.cyvonia.np.syntax.sql;

import com.cyvonia.np.syntax.DataType;

public final class RangeValues {

	public Object min;
	public Object max;

	public RangeValues() {
	}

	public RangeValues(Object min, Object max) {
		this.min = min;
		this.max = max;
	}

	public boolean isNull() {
		return this.min == null && this.max == null;
	}

	/**
	 * Renders as [min - max], with a single space in place of a missing bound.
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder("[");
		if (this.min == null) {
			buffer.append(' ');
		} else {
			buffer.append(DataType.formatValue(0, this.min));
		}
		buffer.append(" - ");
		if (this.max == null) {
			buffer.append(' ');
		} else {
			buffer.append(DataType.formatValue(0, this.max));
		}
		buffer.append(']');
		return buffer.toString();
	}
}
