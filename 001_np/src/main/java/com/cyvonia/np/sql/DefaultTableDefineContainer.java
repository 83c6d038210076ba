/*
 * Keeps table declarations in a concurrent map keyed by lower-cased name and builds them from
 * one-table XML documents. loadFromInputStream only parses, so its result must be passed to
 * postTable before findTable can return it.
 */
package com.cyvonia.np.sql;

import com.cyvonia.np.sql.def.table.TableDeclare;
import com.cyvonia.np.sql.def.table.TableDefine;
import com.cyvonia.np.sql.type.DataType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 默认的表定义容器，按表名（不区分大小写）保存表声明。
 */
public class DefaultTableDefineContainer implements TableDefineContainer {

	private final Map<String, TableDeclare> tables = new ConcurrentHashMap<>();

	@Override
	public TableDeclare loadFromInputStream(InputStream in, String pkFieldInfo)
			throws IOException, SAXException, ParserConfigurationException {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		// The root must be a table element with a non-empty name; anything else is rejected as a
		// SAXException.
		if (!"table".equals(root.getTagName()) || root.getAttribute("name").isEmpty()) {
			throw new SAXException("Expected <table name=\"...\">, found <" + root.getTagName() + ">");
		}
		TableDeclare td = new TableDeclare(root.getAttribute("name"));
		// getElementsByTagName returns all descendants in document order, so field order follows
		// the XML, and nested field elements are included.
		NodeList fields = root.getElementsByTagName("field");
		for (int i = 0; i < fields.getLength(); i++) {
			Element field = (Element) fields.item(i);
			td.newField(field.getAttribute("name"), DataType.parse(field.getAttribute("type")));
		}
		if (pkFieldInfo != null) {
			// Split at the first colon: "id:guid" gives the name "id", trimmed, and the type text
			// "guid".
			int p = pkFieldInfo.indexOf(':');
			if (p < 0) {
				throw new IllegalArgumentException("pkFieldInfo is not name:type: " + pkFieldInfo);
			}
			td.setRecid(pkFieldInfo.substring(0, p).trim(), DataType.parse(pkFieldInfo.substring(p + 1)));
		}
		return td;
	}

	@Override
	public void postTable(TableDeclare td) {
		// Locale.ROOT keeps case mapping independent of the default locale, so keys match the
		// lower-casing done in findTable. A second table with the same name replaces the first.
		tables.put(td.getName().toLowerCase(Locale.ROOT), td);
	}

	@Override
	public TableDefine findTable(String name) {
		return tables.get(name.toLowerCase(Locale.ROOT));
	}

}
