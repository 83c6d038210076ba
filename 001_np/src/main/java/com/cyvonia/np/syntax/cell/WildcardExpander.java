/*
 * Turns one expression that contains wildcard cell nodes into a list of concrete expressions, one
 * per resolved position. expand first collects each IWildcardable node of the expression together
 * with its row/column mode. calcNodeRanges then intersects the positions each node can take,
 * bounded by the expression's global wildcard ranges, into shared row, column and full-position
 * sets, and stores them as sorted lists in rowRange, colRange and wildRange. expandWildcards then
 * clones the expression's first child once per chosen row, column or pair and swaps every wildcard
 * node for its concrete replacement. Results pile up in expandedExprs, which is never cleared, so
 * a second expand call appends to the same list.
 */
package com.cyvonia.np.syntax.cell;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.Expression;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.IExpression;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 通配扩展类
 */
public class WildcardExpander {

    private IContext context;
    private IExpression expression;
    private List<IExpression> expandedExprs;

    /**
     * These three lists stay null when no node constrains that axis, or when an empty intersection
     * ends calcNodeRanges early. If all are null, expandWildcards produces nothing.
     */
    private List<Integer> rowRange;
    private List<Integer> colRange;
    private List<Position> wildRange;

    public WildcardExpander(IContext context, IExpression expression) {
        this.context = context;
        this.expression = expression;
        this.expandedExprs = new ArrayList<>();
    }

    public List<IExpression> getExpandedExprs() {
        return this.expandedExprs;
    }

    /**
     * 通配展开
     */
    public boolean expand() throws SyntaxException {
        // 获取所有通配中的通配节点
        List<WildcardNode> wildcardNodes = scanWildcards();
        // With no wildcard nodes the method returns false. Otherwise it returns true even if the
        // ranges intersect to nothing and no expression is added.
        if (wildcardNodes.isEmpty()) {
            return false;
        }

        // 计算通配节点对应的实际位置范围
        calcWildcardRanges(wildcardNodes);

        expandWildcards();

        return true;
    }

    /**
     * 查找所有通配节点
     */
    private List<WildcardNode> scanWildcards() throws SyntaxException {
        List<WildcardNode> wildcardNodes = new ArrayList<>();
        for (IASTNode n : expression) {
            if (n instanceof IWildcardable) {
                int mode = ((IWildcardable) n).getWildcardMode();
                // A wildcardable node with neither bit 16 (row) nor bit 32 (column) set is
                // reported as a syntax error at its token.
                if (mode == 0) {
                    throw new SyntaxException(n.getToken(), "通配节点未给定正确的通配模式。");
                }
                wildcardNodes.add(new WildcardNode((IWildcardable) n, mode));
            }
        }
        return wildcardNodes;
    }

    /**
     * 算出所有通配节点在指定的通配范围下的实际位置
     */
    private void calcWildcardRanges(List<WildcardNode> wildcardNodes) throws SyntaxException {
        // 找出表达式中定义的通配范围，最多有两组范围（一组行范围，一组列范围）
        WildcardRange[] ranges = getGlobalRanges(wildcardNodes);

        // 满足条件的实际位置
        calcNodeRanges(wildcardNodes, ranges[0], ranges[1]);
    }

    /**
     * 扫描各通配节点得到全局通配范围
     */
    private WildcardRange[] getGlobalRanges(List<WildcardNode> wildcardNodes) {
        WildcardRange rowRange = null;
        WildcardRange colRange = null;
        // The expression lists its global ranges row range first. When only column wildcards
        // occur, the first range is taken for columns instead. Example: nodes with modes 16 and 48
        // give mode 48, so with two ranges, range 0 bounds rows and range 1 bounds columns. Nodes
        // of mode 32 alone use range 0 for columns.
        if (!expression.getWildcardRanges().isEmpty()) {
            int mode = 0;
            for (WildcardNode n : wildcardNodes) {
                mode |= n.mode;
            }

            if ((mode & 0x10) != 0) {
                rowRange = expression.getWildcardRanges().get(0);

                // Columns get a bound only if a second range exists and some node wildcards
                // columns; otherwise colRange stays null, meaning no global column bound.
                if (expression.getWildcardRanges().size() >= 2 && (mode & 0x20) != 0) {
                    colRange = expression.getWildcardRanges().get(1);
                }
            } else if ((mode & 0x20) != 0) {
                colRange = expression.getWildcardRanges().get(0);
            }
        }

        return new WildcardRange[]{rowRange, colRange};
    }

    /**
     * @param globalRows    全局定义的行通配范围
     * @param globalCols    全局定义的列通配范围
     */
    private void calcNodeRanges(List<WildcardNode> wildcardNodes, WildcardRange globalRows, WildcardRange globalCols) throws SyntaxException {
        // A null list means no global bound on that axis and is handed to each node's
        // expandWildcards as null.
        List<Integer> rowList = (globalRows == null) ? null : globalRows.expand();
        List<Integer> colList = (globalCols == null) ? null : globalCols.expand();

        Set<Integer> rowSet = null;
        Set<Integer> colSet = null;
        Set<Position> wildSet = null;
        for (WildcardNode n : wildcardNodes) {
            // If any node yields no positions, nothing can satisfy all nodes, so the method
            // returns and leaves the result fields untouched.
            Set<Position> curRange = n.node.expandWildcards(context, rowList, colList);
            if (curRange.isEmpty()) {
                return;
            }

            // A node that wildcards both axes first drops positions whose row or column falls
            // outside sets fixed by earlier nodes. It then either seeds wildSet or intersects with
            // it, and narrows rowSet and colSet to what remains.
            if (n.isRowWildcard() && n.isColWildcard()) {
                // 全通配
                if (rowSet != null) {
                    // 已经有了行范围
                    retainByRows(curRange, rowSet);
                }
                if (colSet != null) {
                    // 已经有了列范围
                    retainByCols(curRange, colSet);
                }

                if (curRange.isEmpty()) {
                    return;
                }

                // 将全通配节点展开的范围与行列通配节点的范围的交集
                if (wildSet == null) {
                    wildSet = curRange;
                    if (rowSet == null) {
                        rowSet = setOfRows(wildSet);
                    }

                    if (colSet == null) {
                        colSet = setOfCols(wildSet);
                    }
                } else {
                    // Example: wildSet {(1,1),(2,2)} retained against curRange {(2,2),(3,3)}
                    // leaves {(2,2)}, so rowSet and colSet shrink to {2}.
                    wildSet.retainAll(curRange);
                    if (wildSet.isEmpty()) {
                        return;
                    }

                    Set<Integer> curRows = setOfRows(wildSet);
                    if (rowSet == null) {
                        rowSet = curRows;
                    } else {
                        rowSet.retainAll(curRows);
                        if (rowSet.isEmpty()) {
                            return;
                        }
                    }

                    Set<Integer> curCols = setOfCols(wildSet);
                    if (colSet == null) {
                        colSet = curCols;
                    } else {
                        colSet.retainAll(curCols);
                        if (colSet.isEmpty()) {
                            return;
                        }
                    }
                }
            } else if (n.isRowWildcard()) {
                // 行通配节点的范围与全通配节点范围的交集
                Set<Integer> curRows = setOfRows(curRange);
                // A row-only node contributes just the rows of its positions. Those rows then
                // prune wildSet so surviving pairs agree with every row node seen so far.
                if (rowSet == null) {
                    rowSet = curRows;
                } else {
                    rowSet.retainAll(curRows);
                    if (rowSet.isEmpty()) {
                        return;
                    }
                }

                if (wildSet != null) {
                    retainByRows(wildSet, rowSet);
                    if (wildSet.isEmpty()) {
                        return;
                    }
                }
            } else if (n.isColWildcard()) {
                // 列通配节点的范围与全通配节点范围的交集
                Set<Integer> curCols = setOfCols(curRange);
                // This mirrors the row-only branch for a column-only node: its columns narrow
                // colSet and then prune wildSet.
                if (colSet == null) {
                    colSet = curCols;
                } else {
                    colSet.retainAll(curCols);
                    if (colSet.isEmpty()) {
                        return;
                    }
                }

                if (wildSet != null) {
                    retainByCols(wildSet, colSet);
                    if (wildSet.isEmpty()) {
                        return;
                    }
                }
            }
        }

        // Sorting fixes the order in which expanded expressions are generated; a set still null
        // stays null.
        rowRange = listOf(rowSet);
        colRange = listOf(colSet);
        wildRange = listOfPositions(wildSet);
    }

    private Set<Integer> setOfCols(Set<Position> curRange) {
        Set<Integer> cols = new HashSet<>();
        for (Position p : curRange) {
            cols.add(p.col());
        }

        return cols;
    }

    /**
     * This removes through the iterator, so the caller's set is changed in place; the same holds
     * for retainByRows.
     */
    private void retainByCols(Set<Position> wildSet, Set<Integer> colSet) {
        Iterator<Position> i = wildSet.iterator();
        while (i.hasNext()) {
            Position p = i.next();
            if (!colSet.contains(p.col())) {
                i.remove();
            }
        }
    }

    private Set<Integer> setOfRows(Set<Position> curRange) {
        Set<Integer> rows = new HashSet<>();
        for (Position p : curRange) {
            rows.add(p.row());
        }

        return rows;
    }

    private void retainByRows(Set<Position> wildSet, Set<Integer> rowSet) {
        Iterator<Position> i = wildSet.iterator();
        while (i.hasNext()) {
            Position p = i.next();
            if (!rowSet.contains(p.row())) {
                i.remove();
            }
        }
    }

    private List<Integer> listOf(Set<Integer> set) {
        if (set == null) {
            return null;
        }

        List<Integer> list = new ArrayList<>(set);
        Collections.sort(list);
        return list;
    }

    private List<Position> listOfPositions(Set<Position> set) {
        if (set == null) {
            return null;
        }

        // Sorting relies on Position's natural ordering, which therefore sets the order of
        // position-based expansion.
        List<Position> list = new ArrayList<>(set);
        Collections.sort(list);
        return list;
    }

    private void expandWildcards() throws SyntaxException {
        // A full-position set takes priority, so when a node wildcards both axes only the
        // surviving pairs are expanded, not the cross product. Otherwise rows and columns from
        // separate row-only and column-only nodes combine as a cross product: rows [1,2] and cols
        // [5] give (1,5) and (2,5).
        if (wildRange != null) {
            expandByPositions(wildRange);
        } else if (rowRange != null && colRange != null) {
            expandByDual(rowRange, colRange);
        } else if (rowRange != null) {
            expandByRows(rowRange);
        } else if (colRange != null) {
            expandByCols(colRange);
        }
    }

    private void expandByPositions(List<Position> positions) throws SyntaxException {
        for (Position p: positions) {
            expandExpression(p.row(), p.col());
        }
    }

    private void expandByDual(List<Integer> rows, List<Integer> cols) throws SyntaxException {
        for (Integer row : rows) {
            for (Integer col : cols) {
                expandExpression(row, col);
            }
        }
    }

    private void expandByRows(List<Integer> rows) throws SyntaxException {
        for (Integer row : rows) {
            // -1 stands for the axis that is not wildcarded here; expandByCols uses it for the
            // row.
            expandExpression(row, -1);
        }
    }

    private void expandByCols(List<Integer> cols) throws SyntaxException {
        for (Integer col : cols) {
            expandExpression(-1, col);
        }
    }

    private void expandExpression(int row, int col) throws SyntaxException {
        try {
            // Each position gets its own clone of the expression's first child, wrapped in a new
            // Expression with a null first argument. setWildcardPos records the position on it.
            IASTNode root = (IASTNode) expression.getChild(0).clone();
            IExpression newExpr = new Expression(null, root);
            replaceNode(newExpr, row, col);
            newExpr.setWildcardPos(row, col);
            expandedExprs.add(newExpr);
        } catch (SyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * This walks children depth-first. A wildcardable child is replaced as a whole, and its own
     * subtree is not descended into.
     */
    private void replaceNode(IASTNode node, int row, int col) throws SyntaxException {
        for (int i = 0; i < node.childrenSize(); ++i) {
            IASTNode child = node.getChild(i);
            if (child instanceof IWildcardable) {
                IWildcardable wildNode = (IWildcardable) child;
                int mode = wildNode.getWildcardMode();
                // Each node gets only the axes it wildcards, and the other axis is passed as -1.
                // Example: a row-only node (mode 16) at (4, 7) receives row 4 and column -1.
                int newRow = ((mode & 0x10) == 0) ? -1 : row;
                int newCol = ((mode & 0x20) == 0) ? -1 : col;
                // replaceWildcard takes the column before the row.
                IASTNode newChild = wildNode.replaceWildcard(context, newCol, newRow);
                node.setChild(i, newChild);
            } else {
                replaceNode(child, row, col);
            }
        }
    }

    /**
     * This pairs a node with the mode read once during scanning, so later steps don't query
     * getWildcardMode again.
     */
    private static class WildcardNode {
        public final IWildcardable node;
        public final int mode;

        public WildcardNode(IWildcardable node, int mode) {
            this.node = node;
            this.mode = mode;
        }

        public boolean isColWildcard() {
            return (mode & 0x20) != 0;
        }

        public boolean isRowWildcard() {
            return (mode & 0x10) != 0;
        }

    }

}
