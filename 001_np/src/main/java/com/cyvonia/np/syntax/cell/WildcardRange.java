/*
 * Describes one wildcard range along a single axis as an ordered list that mixes single positions,
 * PosRange spans, cell ids and CellIdRange spans; model decides whether entries print as rows (16)
 * or columns. insert and delete shift the numeric entries when positions are added or removed
 * before or inside them, and leave cell-id entries alone. expand turns the numeric entries into a
 * sorted list without duplicates, which WildcardExpander uses as a global bound. toString and
 * toTitle render the list in braces.
 */
package com.cyvonia.np.syntax.cell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 通过范围或通配符描述位置
 */
public class WildcardRange implements Cloneable, Serializable {

    private static final long serialVersionUID = 6284245103259867750L;

    // 一般为空间坐标(PosRange)
    // 如果带有通配符则为单元格id(CellIdRange)
    private List<Object> values = new ArrayList<>();
    //行或者列
    private int model;

    public boolean add(int position) {
        return values.add(position);
    }

    public PosRange add(int startPos, int endPos) {
        PosRange range = new PosRange(startPos, endPos);
        values.add(range);
        return range;
    }

    public boolean add(String cellId) {
        return values.add(cellId);
    }

    public CellIdRange add(String startCellId, String endCellId) {
        // The range captures model at the moment it is added, while single cell ids read model at
        // print time. So setModel must come first for CellIdRange entries to print the right axis.
        CellIdRange range = new CellIdRange(startCellId, endCellId, model);
        values.add(range);
        return range;
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Object get(int index) {
        return values.get(index);
    }

    /**
     * @param start 起始位置
     * @param count 个数
     * @return true表示有位置被修改
     */
    public boolean insert(int start, int count) {
        // Example: inserting 2 at start 5 turns 7 into 9 and 5~8 into 7~10, widens 3~6 to 3~8
        // because 5 falls inside it, and leaves 4 and 2~4 unchanged.
        boolean modified = false;
        ListIterator<Object> i = values.listIterator();
        while (i.hasNext()) {
            Object value = i.next();
            if (value instanceof Integer) {
                int pos = ((Integer) value).intValue();
                if (start <= pos) {
                    i.set(pos + count);
                    modified = true;
                }
            } else if (value instanceof PosRange) {
                PosRange range = (PosRange) value;
                if (start <= range.start) {
                    // PosRange is immutable, so each shifted span is stored as a new object
                    // through the iterator's set.
                    i.set(new PosRange(range.start + count, range.end + count));
                    modified = true;
                } else if (start <= range.end) {
                    i.set(new PosRange(range.start, range.end + count));
                    modified = true;
                }
            }
        }

        return modified;
    }

    /**
     * @param start 起始位置
     * @param count 个数
     */
    public boolean delete(int start, int count) {
        // An Integer entry at or after start is shifted down by count when it lies at or beyond
        // start + count; otherwise it is removed. Ranges are shifted, trimmed or removed in the
        // same way, and cell id entries are never touched.
        boolean modified = false;
        ListIterator<Object> i = values.listIterator();
        while (i.hasNext()) {
            Object value = i.next();
            if (value instanceof Integer) {
                int pos = ((Integer) value).intValue();
                if (start <= pos) {
                    if (start + count <= pos) {
                        i.set(pos - count);
                    } else {
                        i.remove();
                    }
                    modified = true;
                }
            } else if (value instanceof PosRange) {
                // Example with start 3 and count 4, which removes 3 to 6: 5~10 becomes 3~6, 5~6 is
                // removed, and 1~8 becomes 1~4. With start 5 and count 10, 4~6 is trimmed to 4~4.
                PosRange range = (PosRange) value;
                if (start <= range.start) {
                    if (start + count <= range.end) {
                        i.set(new PosRange(Math.max(start, range.start - count), range.end - count));
                    } else {
                        i.remove();
                    }
                    modified = true;
                } else if (start <= range.end) {
                    if (start + count <= range.end) {
                        i.set(new PosRange(range.start, range.end - count));
                    } else {
                        i.set(new PosRange(range.start, start - 1));
                    }
                    modified = true;
                }
            }
        }

        return modified;
    }


    // 展开成一个数字列表
    public List<Integer> expand() {
        // Cell-id entries contribute nothing, so a range holding only cell ids expands to an empty
        // list.
        List<Integer> positions = new ArrayList<>();
        for (Object value : values) {
            if (value instanceof Integer) {
                positions.add((Integer) value);
            } else if (value instanceof PosRange) {
                PosRange range = (PosRange) value;
                // Both ends are inclusive, and a span whose start exceeds its end adds nothing.
                for (int v = range.start; v <= range.end; v++) {
                    positions.add(v);
                }
            }
        }

        Collections.sort(positions);

        // After sorting, equal values sit next to each other, so comparing with the last kept
        // value drops repeats: entries 3 and 2~4 give [2, 3, 4].
        Integer prev = null;
        for (Iterator<Integer> i = positions.iterator(); i.hasNext(); ) {
            Integer cur = i.next();
            if (cur.equals(prev)) {
                i.remove();
            } else {
                prev = cur;
            }
        }

        return positions;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        toString(buffer);
        return buffer.toString();
    }

    /**
     * Example: entries 3 and 5~7 plus a cell id under model 16 print as "{3, 5~7, " followed by
     * the id with ".r" and then "}".
     */
    public void toString(StringBuilder buffer) {
        buffer.append('{');
        boolean started = false;
        for (Object value : values) {
            if (started) {
                buffer.append(", ");
            } else {
                started = true;
            }
            if (value instanceof String) {
                buffer.append(value).append(".").append(model == 16 ? "r" : "c");
            } else {
                buffer.append(value);
            }
        }
        buffer.append('}');
    }

    /**
     * This is the same as toString except that each entry is followed by the axis word 行 or 列,
     * chosen from model.
     */
    public void toTitle(StringBuilder buffer) {
        buffer.append('{');
        boolean started = false;
        for (Object value : values) {
            if (started) {
                buffer.append(", ");
            } else {
                started = true;
            }
            if (value instanceof String) {
                buffer.append(value).append(".").append(model == 16 ? "r" : "c");
            } else {
                buffer.append(value);
            }
            buffer.append(model == 16 ? "行" : "列");
        }
        buffer.append('}');
    }

    @Override
    public WildcardRange clone() {
        WildcardRange range;
        try {
            range = (WildcardRange) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // The value list is copied, so adding to or shifting the clone leaves the source's list
        // unchanged. The entries themselves are shared, and each entry type here is an Integer, a
        // String or a class with only final fields.
        range.values = new ArrayList<>(values);
        return range;
    }

    // 空间坐标
    public static final class PosRange {
        public final int start;
        public final int end;

        public PosRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public String toString() {
            return start + "~" + end;
        }
    }

    /**
     * 从一个单元格到另一个单元格所组合成的范围, 如
     *
     * <pre>
     *      [b5.Dims.r~c5.Dims.r]
     * </pre>
     */
    public static final class CellIdRange {
        public final String startCellId;
        public final String endCellId;
        /**
         * This keeps its own copy of the axis, so later setModel calls on the owning range do not
         * change how this span prints.
         */
        private final int model;

        public CellIdRange(String startCellId, String endCellId, int model) {
            this.startCellId = startCellId;
            this.endCellId = endCellId;
            this.model = model;
        }

        @Override
        public String toString() {
            String modelStr = (model == 16) ? "r" : "c";
            return startCellId + "." + modelStr + "~" + endCellId + "." + modelStr;
        }
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }
}
