/*
 * Base node for a single-cell reference. It holds the worksheet, the Position and the option bits,
 * plus an optional sheet-name override that RenameSheetAdjustor sets. sheetName() prefers the
 * override and falls back to the worksheet's own name. toFormula writes the quoted sheet prefix
 * only when bit 1 is set and the name is non-empty, and then writes the position text.
 */
package com.cyvonia.np.syntax.cell;

import com.cyvonia.np.syntax.ast.ASTNode;
import com.cyvonia.np.syntax.ast.ASTNodeType;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.util.StringUtils;

/**
 * 单元格引用节点。
 * <p>
 * 选项位：1 公式中写了页签前缀，2 通配单元格。
 */
public abstract class CellNode extends ASTNode implements ICellNode {

	private static final long serialVersionUID = 5376412985830274467L;

	protected IWorksheet workSheet;

	protected Position position;

	protected int options;

	/**
	 * 改名后的页签名称，为null时取页签自身的名称
	 */
	private String sheetName;

	public CellNode(Token token, IWorksheet workSheet, Position position, int options) {
		super(token);
		this.workSheet = workSheet;
		this.position = position;
		this.options = options;
	}

	public CellNode(Token token, IWorksheet workSheet, Position position) {
		this(token, workSheet, position, 0);
	}

	/**
	 * 引用所指的页签名称；未写前缀时即公式所在的页签
	 */
	public String sheetName() {
		// Returns null when there is neither an override nor a worksheet, and the override wins
		// even when a worksheet is present.
		return (sheetName != null || workSheet == null) ? sheetName : workSheet.name();
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public IWorksheet getWorkSheet() {
		return workSheet;
	}

	public int getOptions() {
		return options;
	}

	public Position getCellPosition() {
		return position;
	}

	public void setCellPosition(Position position) {
		this.position = position;
	}

	@Override
	public ASTNodeType getNodeType() {
		return ASTNodeType.CELL;
	}

	/**
	 * 单元格的值随数据变化，不能在优化时折叠为常量
	 */
	@Override
	public boolean isStatic(IContext context) {
		return false;
	}

	@Override
	protected void toFormula(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		if ((options & 1) != 0 && !StringUtils.isEmpty(sheetName())) {
			Cells.printSheetName(sheetName(), buffer);
		}
		buffer.append(position);
	}

	@Override
	public void toString(StringBuilder buffer) {
		try {
			// This class's toFormula uses neither context nor info, so nulls are passed. If an
			// InterpretException still occurs, only the position text is appended.
			toFormula(null, buffer, null);
		} catch (InterpretException e) {
			buffer.append(position);
		}
	}
}
