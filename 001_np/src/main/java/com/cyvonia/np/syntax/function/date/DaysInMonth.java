/*
 * Gives the number of days in a given month of a year, computed with Calendar at run time or as
 * Oracle date arithmetic in SQL. Both toSQL and the nested Interpretor first call generateDateSQL,
 * which feeds the year, the month and a literal day 1 through Date's SQL generation. They then
 * hand that date text to a database-specific toSQL(dateStr, buffer). OracleInterpretor is the only
 * concrete interpretor here.
 */
package com.cyvonia.np.syntax.function.date;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.IFunction;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.IFunctionInterpretor;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DaysInMonth extends Function {

	private static final long serialVersionUID = 6879722402804779502L;

	public DaysInMonth() {
        this.parameters().add(new Parameter("year", 3, "年份"));
        this.parameters().add(new Parameter("month", 3, "月份"));
    }
	
	@Override
	public String category() {
		return "日期函数";
	}

	/**
	 * The casts are unchecked, so a non-Number argument raises ClassCastException; a null argument
	 * returns null.
	 */
	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		//年
		Number year = (Number)parameters.get(0).evaluate(context);
		if (year == null)
            return null;

		//月
		Number month = (Number)parameters.get(1).evaluate(context);
		if (month == null)
            return null;
		
		Calendar calendar = Calendar.getInstance();

        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM");
        
		try {
			// Parsing "2008/2" with the lenient yyyy/MM pattern gives 1 February 2008, whose
			// actual maximum day is 29. An out-of-range month rolls over, so 2008/13 means January
			// 2009 and gives 31. Fractional inputs are truncated by intValue first.
			calendar.setTime(simpleDate.parse(year.intValue() + "/" + month.intValue()));
		} catch (ParseException e) {
			throw new SyntaxException(e);
		}
        
        return calendar.getActualMaximum(Calendar.DATE);
    }

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		return 3;
	}

	@Override
	public String name() {
		return "DaysInMonth";
    }


	@Override
	public String title() {
		return "返回指定月份中的天数";
	}

	@Override
	public boolean support(Language lang) {
		if (lang == Language.EXCEL || lang == Language.JavaScript)
			return false;
		return true;
	}
	
	protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info) throws InterpretException {
		String dateStr = generateDateSQL(context, children, info);
		// 当前仅支持ORACLE
		new OracleInterpretor().toSQL(dateStr, buffer);
	}
	
	/**
	 * Subclasses supply only the database expression; the date text for the first of the month is
	 * built once here and passed in.
	 */
	public static abstract class Interpretor implements IFunctionInterpretor {

		@Override
		public void toSQL(IContext context, IFunction function, List<IASTNode> parameters, ISQLInfo info,
				StringBuilder buffer) throws InterpretException {
			String dateStr = generateDateSQL(context, parameters, info);
			
			toSQL(dateStr, buffer);
		}
		
		/**
		 * @param dateStr DATE(year, month, 1)
		 */
		protected abstract void toSQL(String dateStr, StringBuilder buffer);

	}
	
	public static class OracleInterpretor extends Interpretor {
		@Override
		protected void toSQL(String dateStr, StringBuilder buffer) {
			/* 
			 * SQL样例：
			 *  ADD_MONTHS(TRUNC(@DATE(YEAR, MONTH, 1), 'MM'), 1) - TRUNC(@DATE(YEAR, MONTH, 1), 'MM') 
			 * */
			buffer.append("ADD_MONTHS(");
			// Subtracting the first of the month from the first of the next month yields the day
			// count as a number in Oracle date arithmetic. For February 2008 this is 1 Mar minus 1
			// Feb, which is 29.
			buffer.append("TRUNC(").append(dateStr).append(", 'MM')");
			buffer.append(", 1)");
			buffer.append(" - ");
			buffer.append("TRUNC(").append(dateStr).append(", 'MM')");
		}
	}
	
	/**
	 * 生成该月1日的日期SQL
	 * @param children [2008, 1]
	 */
	private static String generateDateSQL(IContext context, List<IASTNode> children, 
			ISQLInfo info) throws InterpretException {
		StringBuilder dateBuf = new StringBuilder();
		// A Date instance is created only to reach its toSQL, which is protected but visible
		// within this package.
		com.cyvonia.np.syntax.function.date.Date date = new com.cyvonia.np.syntax.function.date.Date();
		// 构建DATE(2008, 1, 1)
		List<IASTNode> dateChildren = new ArrayList<IASTNode>();
		dateChildren.add(children.get(0));
		dateChildren.add(children.get(1));
		// The day is fixed at 1 so the generated date is the first of the month, and the
		// TRUNC(..., 'MM') in the Oracle expression also ensures this.
		dateChildren.add(new DataNode(null, 1));
		date.toSQL(context, dateChildren, dateBuf, info);
		return dateBuf.toString();
	}

}
