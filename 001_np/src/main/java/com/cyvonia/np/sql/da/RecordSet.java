/*
 * Cursor over rows already held in memory: next advances the position, and getFields pairs the
 * current row's values with their column definitions.
 */
package com.cyvonia.np.sql.da;

import com.cyvonia.np.sql.def.table.TableFieldDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 已全部读入内存的查询结果，初始位于第一行之前。
 */
public class RecordSet {

	private final List<TableFieldDefine> columns;
	private final List<Object[]> rows;
	private int current = -1;

	/**
	 * @param columns 输出列
	 * @param rows 各行的值，与输出列一一对应
	 */
	public RecordSet(List<TableFieldDefine> columns, List<Object[]> rows) {
		this.columns = columns;
		this.rows = rows;
	}

	/**
	 * 移到下一行。
	 * 
	 * @return 有下一行时为true
	 */
	public boolean next() {
		// current stops at rows.size(), so calls past the end keep returning false and the index
		// cannot overflow. With 2 rows, next returns true, true, false, false.
		if (current < rows.size()) {
			current++;
		}
		return current < rows.size();
	}

	/**
	 * @return 当前行的字段，按输出列顺序
	 */
	public List<RecordSetField> getFields() {
		// Calling this before the first next, or after next has returned false, throws.
		if (current < 0 || current >= rows.size()) {
			throw new IllegalStateException("No current record");
		}
		Object[] row = rows.get(current);
		List<RecordSetField> fields = new ArrayList<>(columns.size());
		for (int i = 0; i < columns.size(); i++) {
			fields.add(new RecordSetField(columns.get(i), row[i]));
		}
		return fields;
	}

}
