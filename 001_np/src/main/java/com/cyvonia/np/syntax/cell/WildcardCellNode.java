/*
 * Base AST node for a cell reference whose row, column or both are wildcards. It copies per-axis
 * offsets and multipliers from a CompatiblePosition and keeps a list of restriction nodes. In
 * FORMULA form it writes bracketed text with the coordinates, then each restriction. It reports
 * its wildcard axes as a bit mode, which WildcardExpander reads to decide how to expand it.
 */
package com.cyvonia.np.syntax.cell;

import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class WildcardCellNode extends CellNode implements IWildcardable {
    private static final long serialVersionUID = 2274786927475557061L;
	/**
	 * getRestrictions returns this same list, not a copy, so entries added by callers are what
	 * printRestrictions later prints.
	 */
	protected List<IASTNode> restrictions;
	
	protected int colOffset;
	protected int rowOffset;
	protected double colMultiply;
	protected double rowMultiply;

	public WildcardCellNode(Token token, IWorksheet workSheet, CompatiblePosition position, int options) {
		// Only the base Position goes to CellNode, and bit 2 is always set on the options passed
		// up, whatever the caller gives.
		super(token, workSheet, position.getPosition(), 2 | options);
		
		colOffset = position.getColOffset();
		rowOffset = position.getRowOffset();
		colMultiply = position.getColMultiply();
		rowMultiply = position.getRowMultiply();
		
		this.restrictions = new ArrayList<>();
	}

	public int getColOffset() {
		return colOffset;
	}

	public int getRowOffset() {
		return rowOffset;
	}

	public double getColMultiply() {
		return colMultiply;
	}

	public double getRowMultiply() {
		return rowMultiply;
	}

	public List<IASTNode> getRestrictions() {
		return restrictions;
	}

	@Override
	public boolean support(Language lang) {
		return lang == Language.EXPLAIN || lang == Language.FORMULA;
	}

	@Override
	protected void toFormula(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		// Bit 1 of options asks for a sheet-name prefix, which is printed only when the sheet name
		// is non-empty.
		if ((options & 1) != 0 && !StringUtils.isEmpty(sheetName())) {
			Cells.printSheetName(sheetName(), buffer);
		}
		// Example: a row wildcard with multiplier 2 and offset -1 and a fixed column 3 traces to
		// "[**2 - 1, 3]". The wildcard star is followed by printMultiply's own "*2".
		buffer.append('[');
		if (position.isRowWildcard()) {
			buffer.append('*');
			//判断是否带有乘除
			printMultiply(buffer, rowMultiply);
			//判断是否带有加减
			printOffset(buffer, rowOffset);
		} else {
			buffer.append(position.row());
		}
		if (position.isColWildcard()) {
			// When bit 4 of the position's own options is set, a column wildcard prints nothing at
			// all, not even the ", " separator.
			if ((position.options() & 4) == 0) {
				buffer.append(", ").append('*');
				//判断是否带有乘除
				printMultiply(buffer, colMultiply);
				//判断是否带有加减
				printOffset(buffer, colOffset);
			}
		} else {
			buffer.append(", ").append(position.col());
		}
		printRestrictions(context, buffer);
		buffer.append(']');
	}

	/**
	 * Zero prints nothing, and a negative offset prints as a subtraction of its absolute value: -3
	 * gives " - 3".
	 */
	protected void printOffset(StringBuilder buffer, int offset) {
		if (offset > 0) {
			buffer.append(" + ").append(offset);
		} else if (offset < 0) {
			buffer.append(" - ").append(Math.abs(offset));
		}
	}

	/**
	 * Multipliers above 1 print as "*n" with the fraction dropped, and those between 0 and 1 print
	 * as "/n" with the truncated reciprocal: 0.25 gives "/4". A value of 1, zero or a negative
	 * prints nothing.
	 */
	protected void printMultiply(StringBuilder buffer, double multiply) {
		if (multiply > 1) {
			buffer.append("*").append((int) multiply);
		} else if (multiply < 1 && multiply > 0) {
			buffer.append("/").append((int) (1.0 / multiply));
		}
	}

	/**
	 * Each restriction is preceded by ", " and rendered through its own interpret in FORMULA
	 * language with null info, so an empty list adds nothing.
	 */
	protected void printRestrictions(IContext context, StringBuilder buffer) throws InterpretException {
		for (IASTNode restriction : restrictions) {
			buffer.append(", ");
			restriction.interpret(context, buffer, Language.FORMULA, null);
		}
	}

	/**
	 * When both axes are wildcards the mode is 48. Zero means neither axis is a wildcard, and
	 * WildcardExpander.scanWildcards rejects that with a SyntaxException.
	 */
	@Override
	public int getWildcardMode() {
		// 16：行通配，32：列通配
		return ((position.isRowWildcard() ? 16 : 0) | (position.isColWildcard() ? 32 : 0));
	}
}
