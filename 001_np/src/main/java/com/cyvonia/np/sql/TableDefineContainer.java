package com.cyvonia.np.sql;

import com.cyvonia.np.sql.def.table.TableDeclare;
import com.cyvonia.np.sql.def.table.TableDefine;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 表定义容器（表定义提供者）。
 * <p>
 * 表定义由XML资源载入，每个资源一张表：
 * </p>
 * <pre>
 * &lt;table name="np_tenant"&gt;
 *   &lt;field name="id" type="varchar(64)"/&gt;
 *   &lt;field name="state" type="varchar(20)"/&gt;
 * &lt;/table&gt;
 * </pre>
 */
public interface TableDefineContainer {

	/**
	 * 由XML解析一张表的声明，但不登记到容器中。
	 * 
	 * @param in XML输入流
	 * @param pkFieldInfo 记录标识字段，形如{@code "id:guid"}（字段名:类型）；表中已声明该字段时使用其声明的类型，否则按给定类型新增；为null时没有记录标识
	 * @return 表声明
	 * @throws IOException 读取失败
	 * @throws SAXException XML格式错误
	 * @throws ParserConfigurationException XML解析器不可用
	 */
	TableDeclare loadFromInputStream(InputStream in, String pkFieldInfo)
			throws IOException, SAXException, ParserConfigurationException;

	/**
	 * 登记表声明，同名的表被替换。
	 * 
	 * @param td 表声明
	 */
	void postTable(TableDeclare td);

	/**
	 * 按表名查找表定义，不区分大小写。
	 * 
	 * @param name 表名
	 * @return 表定义，没有时为null
	 */
	TableDefine findTable(String name);

}
