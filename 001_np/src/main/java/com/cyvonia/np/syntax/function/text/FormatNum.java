/*
 * Implements FormatNum, which formats a number as text with a chosen count of decimals, rounded
 * half-up, and optional thousands grouping. getDecimal and getThousand read the optional second
 * and third arguments, with defaults 2 and TRUE, for both evalute and toSQL. appendDecimals adds
 * the decimal zeros to a DecimalFormat pattern or to a TO_CHAR mask alike. Spreadsheet output maps
 * to FIXED, and SQL output is generated only for the three database branches in toSQL.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * FormatNum将数值按指定的小数位数（四舍五入）和是否使用千分位格式化为文本，同Excel的FIXED。<br>
 * 小数位数缺省为2，缺省使用千分位。
 */
public final class FormatNum extends Function {

    private static final long serialVersionUID = -5506519410926301278L;

    public FormatNum() {
        this.parameters().add(new Parameter("value", 3, "数值"));
        this.parameters().add(new Parameter("decimal", 3, "小数位数", true));
        this.parameters().add(new Parameter("thousand", 1, "是否使用千分位", true));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object value = parameters.get(0).evaluate(context);
        Object decimal = getDecimal(context, parameters);
        Object thousand = getThousand(context, parameters);
        // All three arguments are read before any check. A null in any of them gives null, and a
        // wrong-typed decimal or thousand argument throws even when the value is null.
        if (value == null || decimal == null || thousand == null) {
            return null;
        }
        if (!(value instanceof Number)) {
            throw new SyntaxException(parameters.get(0).getToken(), "FormatNum()的第1个参数必须为数值类型");
        }
        // A non-BigDecimal number passes through BigDecimal.valueOf of its double, so 2.675 is
        // formatted from the decimal 2.675 and rounds to 2.68.
        BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value
                : BigDecimal.valueOf(((Number) value).doubleValue());
        StringBuilder pattern = new StringBuilder((Boolean) thousand ? "#,##0" : "0");
        appendDecimals(pattern, (Integer) decimal);
        // Locale.ROOT fixes '.' and ',' as the separators whatever the default locale is. With the
        // defaults, 1234567.891 becomes "1,234,567.89" through the pattern "#,##0.00".
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }

    private static void appendDecimals(StringBuilder pattern, int decimal) {
        if (decimal > 0) {
            pattern.append('.');
        }
        for (int i = 0; i < decimal; i++) {
            pattern.append('0');
        }
    }

    private static Integer getDecimal(IContext context, List<IASTNode> parameters) throws SyntaxException {
        if (parameters.size() < 2) {
            return 2;
        }
        Object decimal = parameters.get(1).evaluate(context);
        if (decimal == null) {
            return null;
        }
        // intValue truncates toward zero, so 2.9 means 2 decimals and -0.5 counts as 0.
        if (!(decimal instanceof Number) || ((Number) decimal).intValue() < 0) {
            throw new SyntaxException(parameters.get(1).getToken(), "FormatNum()的小数位数必须为非负数值");
        }
        return ((Number) decimal).intValue();
    }

    private static Boolean getThousand(IContext context, List<IASTNode> parameters) throws SyntaxException {
        if (parameters.size() < 3) {
            return Boolean.TRUE;
        }
        Object thousand = parameters.get(2).evaluate(context);
        // An omitted third argument means TRUE, but one that evaluates to null is returned as null
        // and makes the whole result null.
        if (thousand != null && !(thousand instanceof Boolean)) {
            throw new SyntaxException(parameters.get(2).getToken(), "FormatNum()的第3个参数必须为布尔类型");
        }
        return (Boolean) thousand;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "FormatNum";
    }

    @Override
    public String title() {
        return "将数值按指定小数位数和千分位格式化为文本";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // The decimal and thousand arguments are constants here, so the mask is built from their values.
        Integer decimal;
        Boolean thousand;
        // The optional arguments are evaluated here with the given context. A null among them
        // cannot become SQL, so it is rejected.
        try {
            decimal = getDecimal(context, children);
            thousand = getThousand(context, children);
        } catch (SyntaxException e) {
            throw new InterpretException(e);
        }
        if (decimal == null || thousand == null) {
            throw new InterpretException("FormatNum函数的小数位数和千分位参数不能为空。");
        }
        if (info.isDatabase("ORACLE", "DM", "KINGBASE")) {
            // For decimal 2 with grouping the mask is "FM999,999,999,999,990.00". The 0 before the
            // point keeps a leading zero for values below one.
            StringBuilder mask = new StringBuilder(thousand ? "FM999,999,999,999,990" : "FM999999999999990");
            appendDecimals(mask, decimal);
            buffer.append("TO_CHAR(");
            children.get(0).interpret(context, buffer, Language.SQL, info);
            buffer.append(", '").append(mask).append("')");
        } else if (info.isDatabase("MYSQL")) {
            // FORMAT(x, d) in this branch always groups digits with commas. Without grouping,
            // REPLACE strips the commas, as in REPLACE(FORMAT(x, 2), ',', '').
            buffer.append(thousand ? "FORMAT(" : "REPLACE(FORMAT(");
            children.get(0).interpret(context, buffer, Language.SQL, info);
            buffer.append(", ").append(decimal).append(thousand ? ")" : "), ',', '')");
        } else if (info.isDatabase("MSSQL")) {
            buffer.append("FORMAT(");
            children.get(0).interpret(context, buffer, Language.SQL, info);
            // The format string is N followed by the decimals when grouping and F otherwise, for
            // example FORMAT(x, 'N2').
            buffer.append(", '").append(thousand ? 'N' : 'F').append(decimal).append("')");
        } else {
            throw new InterpretException("FormatNum函数不支持向" + info.getDatabase().getTitle() + "转化。");
        }
    }

    @Override
    protected void toExcel(IContext context, List<IASTNode> parameters, StringBuilder buffer, Object info)
            throws InterpretException {
        // Excel's FIXED takes "no commas" as its third argument, the opposite of thousand.
        buffer.append("FIXED(");
        parameters.get(0).interpret(context, buffer, Language.EXCEL, info);
        // Arguments omitted here are omitted in FIXED too, whose own defaults are also two
        // decimals with grouping.
        if (parameters.size() > 1) {
            buffer.append(',');
            parameters.get(1).interpret(context, buffer, Language.EXCEL, info);
        }
        if (parameters.size() > 2) {
            buffer.append(",NOT(");
            parameters.get(2).interpret(context, buffer, Language.EXCEL, info);
            buffer.append(')');
        }
        buffer.append(')');
    }

}
