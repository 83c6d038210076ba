/*
 * Supplies grid data; GridWorksheet returns its sheet item's data through it.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.grid.GridData;

public interface IGridDataProvider {
	GridData getGridData();
}
