package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.cell.CellExcpetion;
import com.cyvonia.np.syntax.cell.CellNode;
import com.cyvonia.np.syntax.cell.IWorksheet;
import com.cyvonia.np.syntax.cell.Position;
import com.cyvonia.np.syntax.cell.WildcardCellNode;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.ScriptInfo;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符连接运算符
 */
public class LinkPlus extends BinaryOperator
    implements IASTNode, IOperator {

    private static final long serialVersionUID = 8078610454791533519L;
    
    /**
     * Set once the left cell has been expanded into a Plus chain. getType, validate and interpret
     * all call tryExpand, and this flag keeps them from expanding twice.
     */
    private boolean expanded = false;

    public LinkPlus(Token token) {
        super(token);
    }

    public LinkPlus() {
        super(null);
    }
    
    @Override
    public String sign() {
        return "&";
    }

    @Override
    public int level() {
        return 2;
    }

    @Override
    protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
        // Expansion must happen before the type query. The result type comes from the right
        // operand alone.
        tryExpand(context);
        return rightOperand.getType(context);
    }

    @Override
    public Object evaluate(IContext context) throws SyntaxException {
        // Builds a new Plus over the current operands on every call, so after expansion this sums
        // all collected cells.
        return new Plus(null, leftOperand, rightOperand).evaluate(context);
    }

    @Override
    public int validate(IContext context) throws SyntaxException {
        tryExpand(context);
        return super.validate(context);
    }

    @Override
    public void interpret(IContext context, StringBuilder buffer, Language lang, Object info) throws InterpretException {
        tryExpand(context);
        if (lang == Language.SQL) {
            toSQL(context, buffer, (ISQLInfo)info);
        }else if (lang == Language.JavaScript) {
            toJavaScript(context, buffer, (ScriptInfo)info);
        }else if (lang == Language.FORMULA || lang == Language.EXPLAIN) {
            // LinkPlus实际就是Plus
            if (leftOperand instanceof WildcardCellNode) {
                leftOperand.interpret(context, buffer, lang, info);
                buffer.append(sign());                    
                rightOperand.interpret(context, buffer, lang, info);
            }else if (!expanded) {
                // Operands that are not cells were never expanded: written as left & right.
                super.interpret(context, buffer, lang, info);
            }else {
                // Writes "(", then each CellNode child of the left operand followed by "+", then
                // the right operand and ")". Children that are not cells are not written.
                buffer.append("(");
                for (IASTNode child : leftOperand) {
                    if (child instanceof CellNode) {
                        child.interpret(context, buffer, lang, info);
                        buffer.append("+");
                    }
                }
                rightOperand.interpret(context, buffer, lang, info);
                buffer.append(")");
            }
        }else {
            super.interpret(context, buffer, lang, info);
        }
    }

    @Override
    protected void toJavaScript(IContext context, StringBuilder buffer, ScriptInfo info) throws InterpretException {
        new Plus(null, leftOperand, rightOperand).interpret(context, buffer, Language.JavaScript, info);
    }

    @Override
    protected void toSQL(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
        buffer.append("(");
        new Plus(null, leftOperand, rightOperand).interpret(context, buffer, Language.SQL, info);
        buffer.append(")");
    }

    /**
     * Left-folds the list into nested Plus nodes, so [a, b, c] becomes (a + b) + c. A single node
     * is returned as is, and an empty list gives null.
     */
    private IASTNode buildPlusNode(List<IASTNode> nodes) {
        IASTNode node = null;
        for (IASTNode p : nodes) {
            if (node == null) {
                node = p;
            }else {
                node = new Plus(null, node, p);
            }
        }
        return node;
    }
    
    /**
     * Runs only when not yet expanded and the left operand is a CellNode that is not a
     * WildcardCellNode. In that case the right operand must also be a CellNode, or the cast fails.
     * The left operand is replaced by the sum of every cell in the rectangle between the two
     * corners, except the right corner, which stays the right operand. Example: left at row 1 col
     * 1 and right at row 2 col 2 gives left = (r1c1 + r1c2) + r2c1.
     */
    public void tryExpand(IContext context) {
        if (!(expanded || !(leftOperand instanceof CellNode) || leftOperand instanceof WildcardCellNode)) {
            List<IASTNode> nodes = new ArrayList<IASTNode>();
            CellNode leftCellNode = (CellNode)leftOperand;
            CellNode rightCellNode = (CellNode)rightOperand;
            IWorksheet workSheet = leftCellNode.getWorkSheet();
            for (int r = leftCellNode.getCellPosition().row(); r <= rightCellNode.getCellPosition().row(); r++) {
                for (int c = leftCellNode.getCellPosition().col(); c <= rightCellNode.getCellPosition().col(); c++) {
                    if (!(r == rightCellNode.getCellPosition().row() && c == rightCellNode.getCellPosition().col())) {
                        try {
                            // Position takes the column first, then the row.
                            IASTNode node = workSheet.findCell(context, token, new Position(c, r), 0);
                            // A cell is left out of the sum if it is not found or its type differs
                            // from the left cell's. Lookup errors are printed and that cell is
                            // skipped.
                            if (node != null && node.getType(context) == leftCellNode.getType(context)) {
                                nodes.add(node);
                            }
                        }catch(CellExcpetion e) {
                            e.printStackTrace();
                        }catch(SyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            leftOperand = buildPlusNode(nodes);
            expanded = true;
        }
    }

}
