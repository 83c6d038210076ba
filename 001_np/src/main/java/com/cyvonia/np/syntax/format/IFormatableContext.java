package com.cyvonia.np.syntax.format;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 可以获取默认的格式对象的上下文类实现该接口
 *
 */
public interface IFormatableContext extends IContext {

    /**
     * 获取节点默认的格式对象
     *
     * @param node 要获取格式对象的节点
     * @return 节点默认的格式对象
     * @throws SyntaxException
     */
    IDataFormator getDefaultFormator(IASTNode node) throws SyntaxException;
}
