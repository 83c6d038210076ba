package com.cyvonia.np.syntax.format;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 标准节点，实现本接口说明本节点可以设置对应的格式对象。
 *
 */
public interface IFormatable {

    /** 用于计算结果的展示 */
    IDataFormator getDataFormator(IContext context) throws SyntaxException;
}
