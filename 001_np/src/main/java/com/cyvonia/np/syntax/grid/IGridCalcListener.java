/*
 * Receives grid calculation error messages with their cause; implementations may throw
 * GridCalcException.
 */
package com.cyvonia.np.syntax.grid;

public interface IGridCalcListener {
	void handleError(String message, Throwable e) throws GridCalcException;
}
