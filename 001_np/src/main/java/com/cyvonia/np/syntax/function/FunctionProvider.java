/*
 * Holds a set of script functions that can be found by name or alias regardless of case, and
 * builds the shared function sets the rest of the program draws on. Each provider keeps a list in
 * registration order for iteration and printing, and a map from upper-cased name and alias to the
 * function for lookup. add and remove keep the two in step, and add rejects any name or alias
 * already taken. The static initializer fills a general set of math, text, date, logic and info
 * functions, then smaller matrix, statistics, lookup, info, Excel and reference sets, and an
 * external set loaded through ServiceLoader. find hands out a clone of any function that
 * implements IMultiInstance, and the shared instance otherwise.
 */
package com.cyvonia.np.syntax.function;

import com.cyvonia.np.sql.IConnectionProvider;
import com.cyvonia.np.syntax.ScriptFunctionProvider;
import com.cyvonia.np.syntax.SyntaxRuntimeException;
import com.cyvonia.np.syntax.env.GetEnv;
import com.cyvonia.np.syntax.function.date.Date;
import com.cyvonia.np.syntax.function.date.DateAdd;
import com.cyvonia.np.syntax.function.date.DateDiff;
import com.cyvonia.np.syntax.function.date.DateValue;
import com.cyvonia.np.syntax.function.date.DaysInMonth;
import com.cyvonia.np.syntax.function.date.EDate;
import com.cyvonia.np.syntax.function.date.EoMonth;
import com.cyvonia.np.syntax.function.date.FormatDate;
import com.cyvonia.np.syntax.function.date.Hour;
import com.cyvonia.np.syntax.function.date.Minute;
import com.cyvonia.np.syntax.function.date.Month;
import com.cyvonia.np.syntax.function.date.MonthDay;
import com.cyvonia.np.syntax.function.date.Now;
import com.cyvonia.np.syntax.function.date.Second;
import com.cyvonia.np.syntax.function.date.Today;
import com.cyvonia.np.syntax.function.date.WeekDay;
import com.cyvonia.np.syntax.function.date.Year;
import com.cyvonia.np.syntax.function.date.YearDay;
import com.cyvonia.np.syntax.function.excel.ExcelSum;
import com.cyvonia.np.syntax.function.info.IDC;
import com.cyvonia.np.syntax.function.info.IDCL;
import com.cyvonia.np.syntax.function.info.IDCard18;
import com.cyvonia.np.syntax.function.info.IDCardDate;
import com.cyvonia.np.syntax.function.info.IsError;
import com.cyvonia.np.syntax.function.info.IsIDCard;
import com.cyvonia.np.syntax.function.info.IsNumber;
import com.cyvonia.np.syntax.function.info.IsText;
import com.cyvonia.np.syntax.function.logic.AND;
import com.cyvonia.np.syntax.function.logic.FALSE;
import com.cyvonia.np.syntax.function.logic.IFError;
import com.cyvonia.np.syntax.function.logic.IfNull;
import com.cyvonia.np.syntax.function.logic.IfThen;
import com.cyvonia.np.syntax.function.logic.IsNotNull;
import com.cyvonia.np.syntax.function.logic.IsNull;
import com.cyvonia.np.syntax.function.logic.NOT;
import com.cyvonia.np.syntax.function.logic.OR;
import com.cyvonia.np.syntax.function.logic.TRUE;
import com.cyvonia.np.syntax.function.lookup.HLookUp;
import com.cyvonia.np.syntax.function.lookup.HRegionLookUp;
import com.cyvonia.np.syntax.function.lookup.INDEX;
import com.cyvonia.np.syntax.function.lookup.LookUp;
import com.cyvonia.np.syntax.function.lookup.Match;
import com.cyvonia.np.syntax.function.lookup.VLookUp;
import com.cyvonia.np.syntax.function.lookup.VRegionLookUp;
import com.cyvonia.np.syntax.function.math.ABS;
import com.cyvonia.np.syntax.function.math.EXP;
import com.cyvonia.np.syntax.function.math.Int;
import com.cyvonia.np.syntax.function.math.Ln;
import com.cyvonia.np.syntax.function.math.Log;
import com.cyvonia.np.syntax.function.math.Log10;
import com.cyvonia.np.syntax.function.math.Mod;
import com.cyvonia.np.syntax.function.math.Power;
import com.cyvonia.np.syntax.function.math.Quotient;
import com.cyvonia.np.syntax.function.math.Rand;
import com.cyvonia.np.syntax.function.math.Round;
import com.cyvonia.np.syntax.function.math.RoundDown;
import com.cyvonia.np.syntax.function.math.RoundUp;
import com.cyvonia.np.syntax.function.math.Sqrt;
import com.cyvonia.np.syntax.function.matrix.MDeterm;
import com.cyvonia.np.syntax.function.matrix.MInverse;
import com.cyvonia.np.syntax.function.matrix.MMULT;
import com.cyvonia.np.syntax.function.matrix.MTranspose;
import com.cyvonia.np.syntax.function.matrix.SumProduct;
import com.cyvonia.np.syntax.function.reference.NewSerial;
import com.cyvonia.np.syntax.function.sql.QuerySQL;
import com.cyvonia.np.syntax.function.stat.Avg;
import com.cyvonia.np.syntax.function.stat.AvgIF;
import com.cyvonia.np.syntax.function.stat.Count;
import com.cyvonia.np.syntax.function.stat.CountA;
import com.cyvonia.np.syntax.function.stat.CountIF;
import com.cyvonia.np.syntax.function.stat.First;
import com.cyvonia.np.syntax.function.stat.Last;
import com.cyvonia.np.syntax.function.stat.Max;
import com.cyvonia.np.syntax.function.stat.Min;
import com.cyvonia.np.syntax.function.stat.Sum;
import com.cyvonia.np.syntax.function.stat.SumIF;
import com.cyvonia.np.syntax.function.stat.SumIFS;
import com.cyvonia.np.syntax.function.text.CharRange;
import com.cyvonia.np.syntax.function.text.ChineseDigitUnit;
import com.cyvonia.np.syntax.function.text.ChineseStr;
import com.cyvonia.np.syntax.function.text.Concatenate;
import com.cyvonia.np.syntax.function.text.ExistChinese;
import com.cyvonia.np.syntax.function.text.FormatNum;
import com.cyvonia.np.syntax.function.text.IsDigit;
import com.cyvonia.np.syntax.function.text.LDollar;
import com.cyvonia.np.syntax.function.text.Left;
import com.cyvonia.np.syntax.function.text.LeftPad;
import com.cyvonia.np.syntax.function.text.LeftTrim;
import com.cyvonia.np.syntax.function.text.Len;
import com.cyvonia.np.syntax.function.text.Length;
import com.cyvonia.np.syntax.function.text.Lower;
import com.cyvonia.np.syntax.function.text.MDollar;
import com.cyvonia.np.syntax.function.text.Mid;
import com.cyvonia.np.syntax.function.text.Pos;
import com.cyvonia.np.syntax.function.text.Position;
import com.cyvonia.np.syntax.function.text.RDollar;
import com.cyvonia.np.syntax.function.text.Replace;
import com.cyvonia.np.syntax.function.text.ReplaceAll;
import com.cyvonia.np.syntax.function.text.Rept;
import com.cyvonia.np.syntax.function.text.Right;
import com.cyvonia.np.syntax.function.text.RightPad;
import com.cyvonia.np.syntax.function.text.RightTrim;
import com.cyvonia.np.syntax.function.text.Str;
import com.cyvonia.np.syntax.function.text.Substr;
import com.cyvonia.np.syntax.function.text.Text;
import com.cyvonia.np.syntax.function.text.Trim;
import com.cyvonia.np.syntax.function.text.Upper;
import com.cyvonia.np.syntax.function.text.Uuid;
import com.cyvonia.np.syntax.function.text.Val;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Serves both as an IFunctionProvider for lookups and as an Iterable for listing; the list and the
 * map must always describe the same functions, which is why every change goes through add or
 * remove.
 */
public class FunctionProvider implements IFunctionProvider, Iterable<IFunction> {

    /**
     * List of functions.
     */
    private List<IFunction> functions = new ArrayList<>();

    /**
     * Functions keyed by upper-case name and upper-case aliases.
     */
    private Map<String, IFunction> finder = new HashMap<>();
    
    /**
     * 全局函数清单。
     */
    public static final FunctionProvider GLOBAL_PROVIDER = new FunctionProvider();
    
    /**
     * 矩阵函数清单。
     */
    public static final FunctionProvider MATRIX_PROVIDER;
    
    /**
     * 统计函数清单。
     */
    public static final FunctionProvider STAT_PROVIDER;
    
    /**
     * 查找引用函数清单。
     */
    public static final FunctionProvider LOOKUP_PROVIDER;
    
    /**
     * 信息查询函数清单。
     */
    public static final FunctionProvider INFO_PROVIDER;
    
    /**
     * EXCEL函数清单。
     */
    public static final FunctionProvider EXCEL_PROVIDER;
    
    /**
     * 引用函数清单。
     */
    public static final FunctionProvider REFERENCE_PROVIDER;
    
    /**
     * 扩展函数清单。
     */
    public static final FunctionProvider EXTERNAL_PROVIDER;
    
    /**
     * 脚本函数。
     */
    public static final ScriptFunctionProvider SCRIPT_PROVIDER;
    
	/**
	 * Each call returns a new, separate provider holding a single QuerySQL bound to the given
	 * connection provider; none of the static providers below contain it, so SQL querying is
	 * available only where a caller builds and consults such a provider.
	 */
	public static FunctionProvider createSQLProvider(IConnectionProvider connProvider) {
		FunctionProvider provider = new FunctionProvider();
		provider.add(new QuerySQL(connProvider));
		return provider;
	}
    
    static {
		//全局函数清单
        GLOBAL_PROVIDER.add(new ABS());
        // Every add in this block runs the name and alias conflict check against the same
        // provider, so a duplicate among these functions throws during class initialization; the
        // JVM then raises ExceptionInInitializerError and the class cannot be used.
        GLOBAL_PROVIDER.add(new Round());
        GLOBAL_PROVIDER.add(new RoundUp());
        GLOBAL_PROVIDER.add(new RoundDown());
        GLOBAL_PROVIDER.add(new Int());
        GLOBAL_PROVIDER.add(new Mod());
        GLOBAL_PROVIDER.add(new Quotient());
        GLOBAL_PROVIDER.add(new Sqrt());
        GLOBAL_PROVIDER.add(new Rand());
        GLOBAL_PROVIDER.add(new Ln());
        GLOBAL_PROVIDER.add(new Log10());
        GLOBAL_PROVIDER.add(new Log());
        GLOBAL_PROVIDER.add(new Power());
        GLOBAL_PROVIDER.add(new EXP());
        
        GLOBAL_PROVIDER.add(new ChineseDigitUnit());
        GLOBAL_PROVIDER.add(new ChineseStr());
        GLOBAL_PROVIDER.add(new ExistChinese());
        
        GLOBAL_PROVIDER.add(new Left());
        GLOBAL_PROVIDER.add(new Right());
        GLOBAL_PROVIDER.add(new Mid());
        GLOBAL_PROVIDER.add(new Substr());
		GLOBAL_PROVIDER.add(new Trim());
		GLOBAL_PROVIDER.add(new LeftTrim());
		GLOBAL_PROVIDER.add(new RightTrim());
        GLOBAL_PROVIDER.add(new Position());
        GLOBAL_PROVIDER.add(new Upper());
        GLOBAL_PROVIDER.add(new Lower());
        GLOBAL_PROVIDER.add(new Str());
        GLOBAL_PROVIDER.add(new Val());
        GLOBAL_PROVIDER.add(new Text());
        GLOBAL_PROVIDER.add(new FormatNum());
        GLOBAL_PROVIDER.add(new Length());
        GLOBAL_PROVIDER.add(new Concatenate());
        
        GLOBAL_PROVIDER.add(new LeftPad());
        GLOBAL_PROVIDER.add(new RightPad());
        GLOBAL_PROVIDER.add(new Replace());
        GLOBAL_PROVIDER.add(new ReplaceAll());
        GLOBAL_PROVIDER.add(new Rept());
        GLOBAL_PROVIDER.add(new IsDigit());
        GLOBAL_PROVIDER.add(new LDollar());
        GLOBAL_PROVIDER.add(new RDollar());
        GLOBAL_PROVIDER.add(new MDollar());
        GLOBAL_PROVIDER.add(new Pos());
        GLOBAL_PROVIDER.add(new Len());
        GLOBAL_PROVIDER.add(new CharRange());
        GLOBAL_PROVIDER.add(new Uuid());
        
        GLOBAL_PROVIDER.add(new Date());
        GLOBAL_PROVIDER.add(new DateValue());
        GLOBAL_PROVIDER.add(new Now());
        GLOBAL_PROVIDER.add(new Today());
        GLOBAL_PROVIDER.add(new Year());
        GLOBAL_PROVIDER.add(new Month());
        GLOBAL_PROVIDER.add(new DateAdd());
        GLOBAL_PROVIDER.add(new DateDiff());
        GLOBAL_PROVIDER.add(new FormatDate());
        GLOBAL_PROVIDER.add(new DaysInMonth());
        GLOBAL_PROVIDER.add(new MonthDay());
        GLOBAL_PROVIDER.add(new WeekDay());
        GLOBAL_PROVIDER.add(new YearDay());
        GLOBAL_PROVIDER.add(new EDate());
        GLOBAL_PROVIDER.add(new EoMonth());
        GLOBAL_PROVIDER.add(new Hour());
        GLOBAL_PROVIDER.add(new Minute());
        GLOBAL_PROVIDER.add(new Second());
        
        GLOBAL_PROVIDER.add(new IfThen());
		GLOBAL_PROVIDER.add(new IfNull());
        GLOBAL_PROVIDER.add(new IsNull());
        GLOBAL_PROVIDER.add(new IsNotNull());
        GLOBAL_PROVIDER.add(new AND());
        GLOBAL_PROVIDER.add(new OR());
        GLOBAL_PROVIDER.add(new NOT());
        GLOBAL_PROVIDER.add(new IFError());
        GLOBAL_PROVIDER.add(new TRUE());
        GLOBAL_PROVIDER.add(new FALSE());
        
        //信息函数
        GLOBAL_PROVIDER.add(new IDC());
        GLOBAL_PROVIDER.add(new IDCL());
        GLOBAL_PROVIDER.add(new IDCard18());
        GLOBAL_PROVIDER.add(new IDCardDate());
        GLOBAL_PROVIDER.add(new IsError());
        GLOBAL_PROVIDER.add(new IsIDCard());
        GLOBAL_PROVIDER.add(new IsNumber());
        GLOBAL_PROVIDER.add(new IsText());
        GLOBAL_PROVIDER.add(new GetEnv());
        
        //矩阵函数
        MATRIX_PROVIDER = new FunctionProvider();
        // Each group provider starts with its own empty list and map, so a name may appear in two
        // providers without conflict; add rejects duplicates only within one provider.
        MATRIX_PROVIDER.add(new MDeterm());
        MATRIX_PROVIDER.add(new MInverse());
        MATRIX_PROVIDER.add(new MMULT());
        MATRIX_PROVIDER.add(new MTranspose());
        MATRIX_PROVIDER.add(new SumProduct());
        
        //统计函数
        STAT_PROVIDER = new FunctionProvider();
        STAT_PROVIDER.add(new Sum());
        STAT_PROVIDER.add(new Max());
        STAT_PROVIDER.add(new Min());
        STAT_PROVIDER.add(new Count());
        STAT_PROVIDER.add(new Avg());
        STAT_PROVIDER.add(new First());
        STAT_PROVIDER.add(new Last());
        STAT_PROVIDER.add(new SumIF());
		STAT_PROVIDER.add(new SumIFS());
		STAT_PROVIDER.add(new AvgIF());
		STAT_PROVIDER.add(new CountIF());
        STAT_PROVIDER.add(new CountA());
        
        //查找引用函数
        LOOKUP_PROVIDER = new FunctionProvider();
        LOOKUP_PROVIDER.add(new LookUp());
        LOOKUP_PROVIDER.add(new VLookUp());
        LOOKUP_PROVIDER.add(new HLookUp());
        LOOKUP_PROVIDER.add(new VRegionLookUp());
        LOOKUP_PROVIDER.add(new HRegionLookUp());
        LOOKUP_PROVIDER.add(new INDEX());
        LOOKUP_PROVIDER.add(new Match());
        
        //信息查询函数
        INFO_PROVIDER = new FunctionProvider();
        // IsError, IsNumber and IsText were also added to GLOBAL_PROVIDER; new instances are made
        // here, and the same names do not clash because INFO_PROVIDER has its own map.
        INFO_PROVIDER.add(new IsError());
        INFO_PROVIDER.add(new IsNumber());
        INFO_PROVIDER.add(new IsText());
        
        //EXCEL统计函数
        EXCEL_PROVIDER = new FunctionProvider();
        EXCEL_PROVIDER.add(new ExcelSum());
        
        //引用函数
        REFERENCE_PROVIDER = new FunctionProvider();
        REFERENCE_PROVIDER.add(new NewSerial());
        
        //扩展函数
        EXTERNAL_PROVIDER = new FunctionProvider();
        // These static finals have no initializer, so each must be assigned exactly once in this
        // block before any use.
        SCRIPT_PROVIDER = new ScriptFunctionProvider();
        // Must run after EXTERNAL_PROVIDER is assigned on the line above, since
        // loadExternalFunction adds straight into that field; called earlier it would dereference
        // null.
        loadExternalFunction();
    }
    
    /**
     * 通过ServiceLoader加载扩展函数到扩展函数清单。
     */
    private static void loadExternalFunction() {
    		// ServiceLoader finds Function implementations declared as services on the class path
    		// and creates each one as the loop reaches it; each goes through add, so two
    		// extensions sharing a name or alias throw during class initialization, while clashes
    		// with the global functions are not checked because this is a different provider.
    		ServiceLoader<Function> loader = ServiceLoader.load(Function.class);
    		for(Function function : loader) {
    			EXTERNAL_PROVIDER.add(function);
    		}
    }

    /**
     * 添加函数，函数名称或别名（不区分大小写）已存在时抛出异常。
     */
    public void add(IFunction function) {
        // All keys are checked before anything is stored, so a rejected function leaves both the
        // list and the map untouched; for example, with a function named "Abc" registered, adding
        // one named "abc" finds "ABC" and throws SyntaxRuntimeException.
        if (finder.containsKey(function.name().toUpperCase()))
            throw new SyntaxRuntimeException("函数名称存在冲突：" + function.name());
		// A null aliases array means the function is known only by its name.
		if (function.aliases() != null) {
			for (String alias : function.aliases()) {
				if (finder.containsKey(alias.toUpperCase())) {
					throw new SyntaxRuntimeException("函数别名存在冲突：" + alias);
				}
			}
		}

        // Stored only after every check passed; the map gets one entry per key, all pointing to
        // the same instance, so a function named "Abc" with alias "xyz" is reachable under "ABC"
        // and "XYZ".
        functions.add(function);
        finder.put(function.name().toUpperCase(), function);
		if (function.aliases() != null) {
			for (String alias : function.aliases()) {
				finder.put(alias.toUpperCase(), function);
			}
		}
    }

    /**
     * 移除函数及其别名。
     */
    public void remove(IFunction function) {
        // Keys are removed by the names and aliases the passed function reports, so whatever is
        // stored under them is dropped; functions.remove then drops the first list element equal
        // to the argument.
        finder.remove(function.name().toUpperCase());
		if (function.aliases() != null) {
			for (String alias : function.aliases()) {
				finder.remove(alias.toUpperCase());
			}
		}
        functions.remove(function);
    }
    
    /**
     * @see IFunctionProvider#find(IContext, String)
     */
    public IFunction find(IContext context, String funcName) throws FunctionException {
        // The requested name is upper-cased just as add upper-cased the keys, so "sum", "Sum" and
        // "SUM" match the same entry; an unknown name yields null rather than an exception.
        IFunction func = finder.get(funcName.toUpperCase());
        if (func == null)
            return null;

        // An IMultiInstance function is handed out as a fresh clone, so the registered instance
        // acts as a template and each caller gets its own copy; every other function is returned
        // as the single shared instance.
        if (func instanceof IMultiInstance) {
            return (IFunction) ((IMultiInstance) func).clone();
        }
        else {
            return func;
        }
    }

    /**
     * 检查是否存在指定名称的函数。
     * 
     * @param funcName  函数名称。
     * @return  若存在则返回true，否则返回false。
     */
    public boolean exists(String funcName) {
        // Matches names and aliases alike and, unlike find, never clones.
        return finder.containsKey(funcName.toUpperCase());
    }

    /**
     * @see Iterable#iterator()
     */
	public Iterator<IFunction> iterator() {
        // The wrapper blocks remove, which would otherwise drop a function from the list while
        // leaving its keys in the map.
        return new Itr(functions.iterator());
    }

    /**
     * Output a string with names of the functions in this provider.
     */
    public String toString() {
        // For functions named "A" then "B" the result is "[A, B]"; an empty provider gives "[]";
        // only primary names appear, in registration order, never aliases.
        StringBuilder buffer = new StringBuilder();
        buffer.append('[');
        // Puts the separator before every name except the first.
        boolean started = false;
        for (IFunction func: functions) {
            if (started)
                buffer.append(", ");
            else
                started = true;
            buffer.append(func.name());
        }
        buffer.append(']');

        return buffer.toString();
    }

    
    /**
     * 只读迭代器，不支持remove。
     */
    private static final class Itr implements Iterator<IFunction> {
		private Iterator<IFunction> i;

		public Itr(Iterator<IFunction> i) {
			this.i = i;
		}

		public boolean hasNext() {
			return i.hasNext();
		}

		public IFunction next() {
			return i.next();
		}

		/**
		 * Always throws, keeping the list and map consistent as iterator() requires.
		 */
		public void remove() {
			throw new UnsupportedOperationException();
		}
    }
    
}
