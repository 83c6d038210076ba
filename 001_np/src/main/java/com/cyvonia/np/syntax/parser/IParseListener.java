/*
 * Callbacks for parse events: the start of a function by its identifier, each finished parameter,
 * the finished function node, then the start, each item and the end of a restrict section. Each
 * callback receives the context and may throw ParseException to stop parsing.
 */
package com.cyvonia.np.syntax.parser;

import com.cyvonia.np.syntax.ast.IASTNode;

import java.util.List;

/**
 * 语法监听器，用于监听语法树的生成。
 * <p>
 * 
 */
public interface IParseListener {

	void startFunction(IContext context, String identifier) throws ParseException;

	void finishParam(IContext context, IASTNode node) throws ParseException;

	void finishFunction(IContext context, IASTNode functionNode) throws ParseException;

	void startRestrict(IContext context, List<String> restrictContent) throws ParseException;

	void finishRestrictItem(IContext context, IASTNode node) throws ParseException;

	void finishRestrict(IContext context, IASTNode restrict) throws ParseException;

}
