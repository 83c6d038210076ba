/*
 * Base node for a range reference. It holds the worksheet, the Region and the option bits, plus a
 * sheet-name override that RenameSheetAdjustor sets. As in CellNode, sheetName() prefers the
 * override, and toFormula prints a quoted prefix only when bit 1 is set, then the region text.
 * Reading the actual values is left to subclasses through evaluateRaw(context).
 */
package com.cyvonia.np.syntax.cell;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.ASTNode;
import com.cyvonia.np.syntax.ast.ASTNodeType;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.util.StringUtils;

/**
 * 区域引用节点，值为数组。
 * <p>
 * 选项位：1 公式中写了页签前缀。
 */
public abstract class RegionNode extends ASTNode implements IRegionNode {

	private static final long serialVersionUID = -6093150771840276584L;

	protected IWorksheet workSheet;

	protected Region region;

	protected int options;

	/**
	 * 改名后的页签名称，为null时取页签自身的名称
	 */
	private String sheetName;

	public RegionNode(Token token, IWorksheet workSheet, Region region, int options) {
		super(token);
		this.workSheet = workSheet;
		this.region = region;
		this.options = options;
	}

	public RegionNode(Token token, IWorksheet workSheet, Region region) {
		this(token, workSheet, region, 0);
	}

	/**
	 * 引用所指的页签名称；未写前缀时即公式所在的页签
	 */
	public String sheetName() {
		return (sheetName != null || workSheet == null) ? sheetName : workSheet.name();
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	@Override
	public Region getCellRegion() {
		return region;
	}

	public void setCellRegion(Region region) {
		this.region = region;
	}

	/**
	 * 区域的值为数组
	 */
	@Override
	public int getType(IContext context) throws SyntaxException {
		return 11;
	}

	/**
	 * 读取以区域左上角为起点、xSize列ySize行的单元格(与Excel中SUMIF的求和区域相同)
	 */
	@Override
	public ArrayData evaluateRaw(IContext context, int xSize, int ySize) throws SyntaxException {
		// The resized region is set on a clone rather than on this node, and the clone's
		// evaluateRaw then reads it.
		RegionNode node = (RegionNode) clone();
		// Example: a region starting at C2 with xSize 2 and ySize 3 reads C2:D4, whatever its own
		// right and bottom are. The new Region is rectangular and has no absolute markers.
		node.region = new Region(region.left(), region.top(), region.left() + xSize - 1, region.top() + ySize - 1);
		return node.evaluateRaw(context);
	}

	@Override
	public ASTNodeType getNodeType() {
		return ASTNodeType.REGION;
	}

	/**
	 * 区域的值随数据变化，不能在优化时折叠为常量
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
		buffer.append(region);
	}

	@Override
	public void toString(StringBuilder buffer) {
		try {
			// toFormula here ignores context and info, so null is passed. On failure, only the
			// region text is written.
			toFormula(null, buffer, null);
		} catch (InterpretException e) {
			buffer.append(region);
		}
	}
}
