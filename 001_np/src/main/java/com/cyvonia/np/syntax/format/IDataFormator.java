/*
 * Supplies a java.text.Format for a parse context, and may fail with SyntaxException.
 */
package com.cyvonia.np.syntax.format;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.parser.IContext;

import java.text.Format;

public interface IDataFormator {
    
    Format getFormator(IContext context) throws SyntaxException;
}
