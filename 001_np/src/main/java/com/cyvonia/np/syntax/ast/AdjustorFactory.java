/*
 * Static factory that builds IASTAdjustor objects for sheet edits: inserting or deleting columns
 * or rows from a start index for a count, and renaming a sheet. The results are meant for
 * IASTNode.adjust, which applies one adjustor to every node of a tree.
 */
package com.cyvonia.np.syntax.ast;

import com.cyvonia.np.syntax.ast.adjust.DeleteColsAdjustor;
import com.cyvonia.np.syntax.ast.adjust.DeleteRowsAdjustor;
import com.cyvonia.np.syntax.ast.adjust.InsertColsAdjustor;
import com.cyvonia.np.syntax.ast.adjust.InsertRowsAdjustor;
import com.cyvonia.np.syntax.ast.adjust.RenameSheetAdjustor;

public class AdjustorFactory {

	/**
	 * The private constructor keeps the class from being instantiated; only its static methods are
	 * used.
	 */
	private AdjustorFactory() {
	}

	public static IASTAdjustor insertCols(String sheetName, int start, int count) {
		// Arguments pass unchanged to the adjustor; no check on start or count is made here.
		return new InsertColsAdjustor(sheetName, start, count);
	}

	public static IASTAdjustor insertRows(String sheetName, int start, int count) {
		return new InsertRowsAdjustor(sheetName, start, count);
	}

	public static IASTAdjustor deleteCols(String sheetName, int start, int count) {
		return new DeleteColsAdjustor(sheetName, start, count);
	}

	public static IASTAdjustor deleteRows(String sheetName, int start, int count) {
		return new DeleteRowsAdjustor(sheetName, start, count);
	}

	public static IASTAdjustor renameSheet(String oldSheetName, String newSheetName) {
		return new RenameSheetAdjustor(oldSheetName, newSheetName);
	}

}
