package com.cyvonia.np.io;

import java.io.DataOutput;
import java.io.IOException;

/**
 * 一条正在写入的BIFF记录，关闭时写入其所属的输出
 */
public interface IBIFFOutput {

	/** 以嵌套记录的方式写入本记录的数据 */
	BIFFWriter toWriter();

	/** 直接写入本记录的数据 */
	DataOutput data();

	/** 结束本记录 */
	void close() throws IOException;
}
