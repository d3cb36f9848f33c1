package zallarex.rules;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

final class GFIDefaultHardRules
{
  private static final Category cat = Category.getInstance(GFIDefaultHardRules.class.getName());

  static
  {
    // Do some basic initialization if nothing is setup for the root
    if (!Category.getRoot().getAllAppenders().hasMoreElements())
    {
      BasicConfigurator.configure();
      Category.getRoot().setPriority(Priority.WARN);
    }
  }

  private final static ParamList pl1 = new ParamList();
  private final static ParamList pl2 = new ParamList();
  private final static ParamList pl3 = new ParamList();
  private final static ParamList pl4 = new ParamList();
  private final static ParamList pl5 = new ParamList();
  private final static ParamList pl6 = new ParamList();
  private final static ParamList pl7 = new ParamList();
  private final static ParamList pl8 = new ParamList();
  private final static ParamList pl9 = new ParamList();
  private final static ParamList pl10 = new ParamList();
  private final static ParamList pl11 = new ParamList();
  private final static ParamList pl12 = new ParamList();
  private final static ParamList pl13 = new ParamList();
  private final static ParamList pl14 = new ParamList();
  private final static ParamList pl15 = new ParamList();
  private final static ParamList pl16 = new ParamList();
  private final static ParamList pl17 = new ParamList();
  private final static ParamList pl18 = new ParamList();
  private final static ParamList pl19 = new ParamList();
  private final static ParamList pl20 = new ParamList();
  private final static ParamList pl21 = new ParamList();
  private final static ParamList pl22 = new ParamList();
  private final static ParamList pl23 = new ParamList();
  private final static ParamList pl24 = new ParamList();
  private final static ParamList pl25 = new ParamList();
  private final static ParamList pl26 = new ParamList();
  private final static ParamList pl27 = new ParamList();
  private final static ParamList pl28 = new ParamList();
  private final static ParamList pl29 = new ParamList();
  private final static ParamList pl30 = new ParamList();
  private final static Character DEFAULT_CHAR = new Character('\u0000');
  private final static Integer DEFAULT_INT = new Integer(-1);

  static
  {
    try
    {
      pl1.addParam(new Param("str", "string"));
      pl1.addParam(new Param("index", "int"));
      pl2.addParam(new Param("str1", "string"));
      pl2.addParam(new Param("str2", "string"));
      pl3.addParam(new Param("str1", "string"));
      pl3.addParam(new Param("str2", "string"));
      pl4.addParam(new Param("str", "string"));
      pl5.addParam(new Param("str1", "string"));
      pl5.addParam(new Param("str2", "string"));
      pl6.addParam(new Param("str", "string"));
      pl7.addParam(new Param("str", "string"));
      pl8.addParam(new Param("str", "string"));
      pl8.addParam(new Param("begin", "int"));
      pl8.addParam(new Param("end", "int"));
      pl9.addParam(new Param("str", "string"));
      pl9.addParam(new Param("cha", "char"));
      pl9.addParam(new Param("num", "int"));
      pl10.addParam(new Param("str", "string"));
      pl10.addParam(new Param("num", "int"));
      pl10.addParam(new Param("cha", "char"));
      pl11.addParam(new Param("str", "string"));
      pl12.addParam(new Param("str", "string"));
      pl13.addParam(new Param("str", "string"));
      pl14.addParam(new Param("str", "string"));
      pl15.addParam(new Param("str", "string"));
      pl17.addParam(new Param("format", "string"));
      pl18.addParam(new Param("format", "string"));
      pl18.addParam(new Param("zone", "string"));
      pl19.addParam(new Param("date", "string"));
      pl19.addParam(new Param("format", "string"));
      pl19.addParam(new Param("fromZone", "string"));
      pl19.addParam(new Param("toZone", "string"));
      pl20.addParam(new Param("date", "string"));
      pl20.addParam(new Param("zone", "string"));
      pl20.addParam(new Param("fromFormat", "string"));
      pl20.addParam(new Param("toFormat", "string"));
      pl21.addParam(new Param("date1", "string"));
      pl21.addParam(new Param("date2", "string"));
      pl21.addParam(new Param("format", "string"));
      pl21.addParam(new Param("zone", "string"));
      pl22.addParam(new Param("date1", "string"));
      pl22.addParam(new Param("date2", "string"));
      pl22.addParam(new Param("format", "string"));
      pl22.addParam(new Param("zone", "string"));
      pl23.addParam(new Param("date1", "string"));
      pl23.addParam(new Param("date2", "string"));
      pl23.addParam(new Param("format", "string"));
      pl23.addParam(new Param("zone", "string"));
      pl25.addParam(new Param("str", "string"));
      pl26.addParam(new Param("str", "string"));
      pl27.addParam(new Param("str", "string"));
      pl28.addParam(new Param("str", "string"));

      pl29.addParam("value", "double");
      pl29.addParam("roundTo", "int");
      pl29.addParam("groupingSize", "int");

      pl30.addParam("date1", "string");
      pl30.addParam("date2", "string");
      pl30.addParam("dateFormat", "string");
      pl30.addParam("datePart", "string");

      HARD_RULE1 = new CharAtRule();
      HARD_RULE2 = new EndsWithRule();
      HARD_RULE3 = new EqualsIgnoreCaseRule();
      HARD_RULE4 = new LengthRule();
      HARD_RULE5 = new StartsWithRule();
      HARD_RULE6 = new UpperCaseRule();
      HARD_RULE7 = new LowerCaseRule();
      HARD_RULE8 = new SubStringRule();
      HARD_RULE9 = new TokenizeGetRule();
      REPLACE_CHAR_AT_HARD_RULE = new ReplaceCharAtRule();
      CONVERT_STRING_TO_INT = new ConvertStringToInt();
      CONVERT_STRING_TO_DOUBLE = new ConvertStringToDouble();
      CONVERT_STRING_TO_LONG = new ConvertStringToLong();
      CONVERT_DOUBLE_TO_STRING = new ConvertDoubleToString();
      TRIM_HARD_RULE = new TrimRule();
      PRINT_HARD_RULE = new PrintRule();
      FATAL_HARD_RULE = new FatalRule();
      ERROR_HARD_RULE = new ErrorRule();
      WARN_HARD_RULE = new WarnRule();
      INFO_HARD_RULE = new InfoRule();
      DEBUG_HARD_RULE = new DebugRule();
      GET_LOCAL_TIME_ZONE_RULE = new GetLocalTimeZoneRule();
      GET_CURRENT_DATE_RULE = new GetCurrentDateRule();
      GET_CURRENT_DATE_AT_ZONE_RULE = new GetCurrentDateAtZoneRule();
      CONVERT_DATE_ZONE_RULE = new ConvertDateZoneRule();
      CONVERT_DATE_FORMAT_RULE = new ConvertDateFormatRule();
      DATE_EQUAL_HARD_RULE = new DateEqualRule();
      DATE_BEFORE_HARD_RULE = new DateBeforeRule();
      DATE_AFTER_HARD_RULE = new DateAfterRule();
      DATE_DIFF_HARD_RULE = new DateDiffRule();
    }
    catch (Exception ex)
    {
      ex.printStackTrace(System.out);
    }
  }

  static CharAtRule HARD_RULE1;
  static EndsWithRule HARD_RULE2;
  static EqualsIgnoreCaseRule HARD_RULE3;
  static LengthRule HARD_RULE4;
  static StartsWithRule HARD_RULE5;
  static UpperCaseRule HARD_RULE6;
  static LowerCaseRule HARD_RULE7;
  static SubStringRule HARD_RULE8;
  static TokenizeGetRule HARD_RULE9;
  static ReplaceCharAtRule REPLACE_CHAR_AT_HARD_RULE;
  static ConvertStringToInt CONVERT_STRING_TO_INT;
  static ConvertStringToDouble CONVERT_STRING_TO_DOUBLE;
  static ConvertStringToLong CONVERT_STRING_TO_LONG;
  static ConvertDoubleToString CONVERT_DOUBLE_TO_STRING;
  static TrimRule TRIM_HARD_RULE;
  static PrintRule PRINT_HARD_RULE;
  static FatalRule FATAL_HARD_RULE;
  static ErrorRule ERROR_HARD_RULE;
  static WarnRule WARN_HARD_RULE;
  static InfoRule INFO_HARD_RULE;
  static DebugRule DEBUG_HARD_RULE;
  static GetLocalTimeZoneRule GET_LOCAL_TIME_ZONE_RULE;
  static GetCurrentDateRule GET_CURRENT_DATE_RULE;
  static GetCurrentDateAtZoneRule GET_CURRENT_DATE_AT_ZONE_RULE;
  static ConvertDateZoneRule CONVERT_DATE_ZONE_RULE;
  static ConvertDateFormatRule CONVERT_DATE_FORMAT_RULE;
  static DateEqualRule DATE_EQUAL_HARD_RULE;
  static DateBeforeRule DATE_BEFORE_HARD_RULE;
  static DateAfterRule DATE_AFTER_HARD_RULE;
  static DateDiffRule DATE_DIFF_HARD_RULE;

  final static void addDefaultStringRules(GFIRulesCompiler compiler) throws GFIRuleException
  {
    compiler.addRule(HARD_RULE1, true);
    compiler.addRule(HARD_RULE2, true);
    compiler.addRule(HARD_RULE3, true);
    compiler.addRule(HARD_RULE4, true);
    compiler.addRule(HARD_RULE5, true);
    compiler.addRule(HARD_RULE6, true);
    compiler.addRule(HARD_RULE7, true);
    compiler.addRule(HARD_RULE8, true);
    compiler.addRule(HARD_RULE9, true);
    compiler.addRule(REPLACE_CHAR_AT_HARD_RULE, true);
    compiler.addRule(CONVERT_STRING_TO_INT, true);
    compiler.addRule(CONVERT_STRING_TO_DOUBLE, true);
    compiler.addRule(CONVERT_STRING_TO_LONG, true);
    compiler.addRule(CONVERT_DOUBLE_TO_STRING, true);
    compiler.addRule(TRIM_HARD_RULE, true);
  }

  final static void addDefaultDateRules(GFIRulesCompiler compiler) throws GFIRuleException
  {
    compiler.addRule(GET_LOCAL_TIME_ZONE_RULE, true);
    compiler.addRule(GET_CURRENT_DATE_RULE, true);
    compiler.addRule(GET_CURRENT_DATE_AT_ZONE_RULE, true);
    compiler.addRule(CONVERT_DATE_ZONE_RULE, true);
    compiler.addRule(CONVERT_DATE_FORMAT_RULE, true);
    compiler.addRule(DATE_EQUAL_HARD_RULE, true);
    compiler.addRule(DATE_BEFORE_HARD_RULE, true);
    compiler.addRule(DATE_AFTER_HARD_RULE, true);
    compiler.addRule(DATE_DIFF_HARD_RULE, true);
  }

  final static void addDefaultPrintRules(GFIRulesCompiler compiler) throws GFIRuleException
  {
    compiler.addRule(PRINT_HARD_RULE, true);
    compiler.addRule(FATAL_HARD_RULE, true);
    compiler.addRule(ERROR_HARD_RULE, true);
    compiler.addRule(WARN_HARD_RULE, true);
    compiler.addRule(INFO_HARD_RULE, true);
    compiler.addRule(DEBUG_HARD_RULE, true);
  }

  private final static class CharAtRule extends GFIRule
  {
    private CharAtRule() throws GFIRuleException
    {
      super("charAt", "char", pl1);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      String s;
      int i;

      s = (String) params.getParamValueAt(0);
      i = ((Integer) params.getParamValueAt(1)).intValue();
      try
      {
        return new Character(s.charAt(i));
      }
      catch (Exception ex)
      {
      }
      return DEFAULT_CHAR;
    }
  }

  private final static class EndsWithRule extends GFIRule
  {
    private EndsWithRule() throws GFIRuleException
    {
      super("endsWith", "boolean", pl2);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      String s1;
      String s2;

      s1 = (String) params.getParamValueAt(0);
      s2 = (String) params.getParamValueAt(1);
      try
      {
        return new Boolean(s1.endsWith(s2));
      }
      catch (Exception ex)
      {
      }

      return Boolean.FALSE;
    }
  }

  private final static class EqualsIgnoreCaseRule extends GFIRule
  {
    private EqualsIgnoreCaseRule() throws GFIRuleException
    {
      super("equalsIgnoreCase", "boolean", pl3);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      String s1;
      String s2;

      s1 = (String) params.getParamValueAt(0);
      s2 = (String) params.getParamValueAt(1);
      try
      {
        return new Boolean(s1.equalsIgnoreCase(s2));
      }
      catch (Exception ex)
      {
      }

      return Boolean.FALSE;
    }
  }

  private final static class LengthRule extends GFIRule
  {
    private LengthRule() throws GFIRuleException
    {
      super("length", "int", pl4);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      String s1;

      s1 = (String) params.getParamValueAt(0);
      try
      {
        return new Integer(s1.length());
      }
      catch (Exception ex)
      {
      }

      return DEFAULT_INT;
    }
  }

  private final static class StartsWithRule extends GFIRule
  {
    private StartsWithRule() throws GFIRuleException
    {
      super("startsWith", "boolean", pl5);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      String s1;
      String s2;

      s1 = (String) params.getParamValueAt(0);
      s2 = (String) params.getParamValueAt(1);
      try
      {
        return new Boolean(s1.startsWith(s2));
      }
      catch (Exception ex)
      {
      }

      return Boolean.FALSE;
    }
  }

  private final static class LowerCaseRule extends GFIRule
  {
    private LowerCaseRule() throws GFIRuleException
    {
      super("lowerCase", "string", pl6);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      String s1;

      s1 = (String) params.getParamValueAt(0);
      try
      {
        return s1.toLowerCase();
      }
      catch (Exception ex)
      {
        return null;
      }
    }
  }

  private final static class UpperCaseRule extends GFIRule
  {
    private UpperCaseRule() throws GFIRuleException
    {
      super("upperCase", "string", pl7);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      String s1;

      s1 = (String) params.getParamValueAt(0);
      try
      {
        return s1.toUpperCase();
      }
      catch (Exception ex)
      {
        return null;
      }
    }
  }

  private final static class SubStringRule extends GFIRule
  {
    private SubStringRule() throws GFIRuleException
    {
      super("subString", "string", pl8);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      String s1;
      int begin;
      int end;

      s1 = (String) params.getParamValueAt(0);
      begin = ((Integer) params.getParamValueAt(1)).intValue();
      end = ((Integer) params.getParamValueAt(2)).intValue();
      try
      {
        return s1.substring(begin, end);
      }
      catch (Exception ex)
      {
      }

      return null;
    }
  }

  private final static class TokenizeGetRule extends GFIRule
  {
    private TokenizeGetRule() throws GFIRuleException
    {
      super("tokenizeGet", "string", pl9);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      String s1;
      char c1;
      int num;

      s1 = (String) params.getParamValueAt(0);
      c1 = ((Character) params.getParamValueAt(1)).charValue();
      num = ((Integer) params.getParamValueAt(2)).intValue();
      try
      {
        StringTokenizer st = new StringTokenizer(s1, String.valueOf(c1));

        while (st.hasMoreTokens())
        {
          if (num == 0)
          {
            return st.nextToken();
          }
          else
          {
            st.nextToken();
            num--;
          }
        }
        return null;
      }
      catch (Exception ex)
      {
      }
      return null;
    }
  }

  private final static class ReplaceCharAtRule extends GFIRule
  {
    private ReplaceCharAtRule() throws GFIRuleException
    {
      super("replaceCharAt", "string", pl10);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      String s1;
      int num;
      char c1;

      s1 = (String) params.getParamValueAt(0);
      num = ((Integer) params.getParamValueAt(1)).intValue();
      c1 = ((Character) params.getParamValueAt(2)).charValue();
      try
      {
        StringBuffer buf = new StringBuffer(s1);

        buf.setCharAt(num, c1);
        return buf.toString();
      }
      catch (Exception ex)
      {
        return s1;
      }
    }
  }

  private final static class ConvertStringToInt extends GFIRule
  {
    private ConvertStringToInt() throws GFIRuleException
    {
      super("convertStringToInt", "int", pl25);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      try
      {
        return new Integer((String) params.getParamValueAt(0));
      }
      catch (Exception ex)
      {
        // handled below
      }
      throw new GFIRuleException("Cannot convert " + params.getParamValueAt(0) + " to an int.");
    }
  }

  private final static class ConvertStringToDouble extends GFIRule
  {
    private ConvertStringToDouble() throws GFIRuleException
    {
      super("convertStringToDouble", "double", pl26);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      try
      {
        return new Double((String) params.getParamValueAt(0));
      }
      catch (Exception ex)
      {
        // handled below
      }
      throw new GFIRuleException("Cannot convert " + params.getParamValueAt(0) + " to a double.");
    }
  }

  private final static class ConvertStringToLong extends GFIRule
  {
    private ConvertStringToLong() throws GFIRuleException
    {
      super("convertStringToLong", "long", pl27);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      try
      {
        return new Long((String) params.getParamValueAt(0));
      }
      catch (Exception ex)
      {
        // handled below
      }
      throw new GFIRuleException("Cannot convert " + params.getParamValueAt(0) + " to a long.");
    }
  }

  private final static class ConvertDoubleToString extends GFIRule
  {
    private static final HashMap instances = new HashMap();

    public ConvertDoubleToString() throws GFIRuleException
    {
      super("convertDoubleToString", "string", pl29);
    }

    public Object execute(ParamListHolder params) throws GFIRuleException
    {
      Double value = (Double) params.getParamValueAt(0);
      int roundTo = ((Integer) params.getParamValueAt(1)).intValue();
      int groupingSize = ((Integer) params.getParamValueAt(2)).intValue();
      DecimalFormat format = getIt(roundTo, groupingSize);

      synchronized (format)
      {
        return format.format(value);
      }
    }

    private static final synchronized DecimalFormat getIt(int roundTo, int groupingSize)
    {
      String key = new StringBuffer().append(roundTo).append(":").append(groupingSize).toString();

      DecimalFormat format = (DecimalFormat) instances.get(key);
      if (format == null)
      {
        format = (DecimalFormat) DecimalFormat.getInstance();
        format.setMaximumFractionDigits(roundTo);
        format.setGroupingSize(groupingSize);
        instances.put(key, format);
      }
      return format;
    }
  }

  private final static class TrimRule extends GFIRule
  {
    private TrimRule() throws GFIRuleException
    {
      super("trim", "string", pl28);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      String str = (String) params.getParamValueAt(0);

      if (str == null)
      {
        return null;
      }
      else
      {
        return str.trim();
      }
    }
  }

  private final static class PrintRule extends GFIRule
  {
    private PrintRule() throws GFIRuleException
    {
      super("print", "void", pl11);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      System.out.println(params.getParamValueAt(0));
      return null;
    }
  }

  final static class FatalRule extends GFIRule
  {
    private FatalRule() throws GFIRuleException
    {
      super("fatal", "void", pl12);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      cat.fatal(params.getParamValueAt(0));
      return null;
    }
  }

  final static class ErrorRule extends GFIRule
  {
    private ErrorRule() throws GFIRuleException
    {
      super("error", "void", pl13);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      cat.error(params.getParamValueAt(0));
      return null;
    }
  }

  final static class WarnRule extends GFIRule
  {
    private WarnRule() throws GFIRuleException
    {
      super("warn", "void", pl14);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      cat.warn(params.getParamValueAt(0));
      return null;
    }
  }

  private final static class InfoRule extends GFIRule
  {
    private InfoRule() throws GFIRuleException
    {
      super("info", "void", pl14);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      cat.info(params.getParamValueAt(0));
      return null;
    }
  }

  final static class DebugRule extends GFIRule
  {
    private DebugRule() throws GFIRuleException
    {
      super("debug", "void", pl15);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      cat.debug(params.getParamValueAt(0));
      return null;
    }
  }

  private final static class GetLocalTimeZoneRule extends GFIRule
  {
    private GetLocalTimeZoneRule() throws GFIRuleException
    {
      super("getLocalTimeZone", "string", pl16);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      return TimeZone.getDefault().getID();
    }

  }

  private final static class GetCurrentDateRule extends GFIRule
  {
    private GetCurrentDateRule() throws GFIRuleException
    {
      super("getCurrentDate", "string", pl17);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      SimpleDateFormat f = getFormatter((String) params.getParamValueAt(0));

      synchronized (f)
      {
        f.setTimeZone(TimeZone.getDefault());
        return f.format(Calendar.getInstance().getTime());
      }
    }
  }

  private final static class GetCurrentDateAtZoneRule extends GFIRule
  {
    private GetCurrentDateAtZoneRule() throws GFIRuleException
    {
      super("getCurrentDateAtZone", "string", pl18);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      SimpleDateFormat f = getFormatter((String) params.getParamValueAt(0));
      TimeZone zone = TimeZone.getTimeZone((String) params.getParamValueAt(1));

      synchronized (f)
      {
        f.setTimeZone(zone);
        return f.format(Calendar.getInstance(zone).getTime());
      }
    }
  }

  private final static class ConvertDateZoneRule extends GFIRule
  {
    private ConvertDateZoneRule() throws GFIRuleException
    {
      super("convertDateZone", "string", pl19);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      SimpleDateFormat f = getFormatter((String) params.getParamValueAt(1)); // the format for the given time

      synchronized (f)
      {
        f.setTimeZone(TimeZone.getTimeZone((String) params.getParamValueAt(2))); // the time zone for the given time
        Date d;
        try
        {
          d = f.parse((String) params.getParamValueAt(0)); // get the given time (still in the given timezone)
        }
        catch (ParseException e)
        {
          throw new GFIRuleException("Invalid Date Format (" + params.getParamValueAt(1) + ") : " + params.getParamValueAt(0));
        }
        f.setTimeZone(TimeZone.getTimeZone((String) params.getParamValueAt(3))); // convert the time zone of the given time
        return f.format(d); // the given time gets displayed in a different time zone
      }
    }
  }

  private final static class ConvertDateFormatRule extends GFIRule
  {
    private ConvertDateFormatRule() throws GFIRuleException
    {
      super("convertDateFormat", "string", pl20);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      Date d;
      SimpleDateFormat f;
      String date = (String) params.getParamValueAt(0);
      TimeZone zone = TimeZone.getTimeZone((String) params.getParamValueAt(1));

      f = getFormatter((String) params.getParamValueAt(2));
      synchronized (f)
      {
        f.setTimeZone(zone);
        try
        {
          d = f.parse((String) params.getParamValueAt(0));
        }
        catch (ParseException e)
        {
          throw new GFIRuleException("Invalid Date Format (" + params.getParamValueAt(2) + ") : " + date);
        }
      }

      f = getFormatter((String) params.getParamValueAt(3));
      synchronized (f)
      {
        f.setTimeZone(zone);
        return f.format(d);
      }
    }
  }

  private final static class DateEqualRule extends GFIRule
  {
    private DateEqualRule() throws GFIRuleException
    {
      super("dateEqual", "boolean", pl21);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      SimpleDateFormat f = getFormatter((String) params.getParamValueAt(2));

      synchronized (f)
      {
        Date d1, d2;

        f.setTimeZone(TimeZone.getTimeZone((String) params.getParamValueAt(3)));
        try
        {
          d1 = f.parse((String) params.getParamValueAt(0));
        }
        catch (ParseException e)
        {
          throw new GFIRuleException("Invalid Date Format (" + params.getParamValueAt(2) + ") : " + params.getParamValueAt(0));
        }
        try
        {
          d2 = f.parse((String) params.getParamValueAt(1));
        }
        catch (ParseException e)
        {
          throw new GFIRuleException("Invalid Date Format (" + params.getParamValueAt(2) + ") : " + params.getParamValueAt(1));
        }
        return (d1.equals(d2) ? Boolean.TRUE : Boolean.FALSE);
      }
    }

  }

  private final static class DateBeforeRule extends GFIRule
  {
    private DateBeforeRule() throws GFIRuleException
    {
      super("dateBefore", "boolean", pl22);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      SimpleDateFormat f = getFormatter((String) params.getParamValueAt(2));

      synchronized (f)
      {
        Date d1, d2;

        f.setTimeZone(TimeZone.getTimeZone((String) params.getParamValueAt(3)));
        try
        {
          d1 = f.parse((String) params.getParamValueAt(0));
        }
        catch (ParseException e)
        {
          throw new GFIRuleException("Invalid Date Format (" + params.getParamValueAt(2) + ") : " + params.getParamValueAt(0));
        }
        try
        {
          d2 = f.parse((String) params.getParamValueAt(1));
        }
        catch (ParseException e)
        {
          throw new GFIRuleException("Invalid Date Format (" + params.getParamValueAt(2) + ") : " + params.getParamValueAt(1));
        }
        return (d1.before(d2) ? Boolean.TRUE : Boolean.FALSE);
      }
    }
  }

  private final static class DateAfterRule extends GFIRule
  {
    private DateAfterRule() throws GFIRuleException
    {
      super("dateAfter", "boolean", pl22);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      SimpleDateFormat f = getFormatter((String) params.getParamValueAt(2));

      synchronized (f)
      {
        Date d1, d2;

        f.setTimeZone(TimeZone.getTimeZone((String) params.getParamValueAt(3)));
        try
        {
          d1 = f.parse((String) params.getParamValueAt(0));
        }
        catch (ParseException e)
        {
          throw new GFIRuleException("Invalid Date Format (" + params.getParamValueAt(2) + ") : " + params.getParamValueAt(0));
        }
        try
        {
          d2 = f.parse((String) params.getParamValueAt(1));
        }
        catch (ParseException e)
        {
          throw new GFIRuleException("Invalid Date Format (" + params.getParamValueAt(2) + ") : " + params.getParamValueAt(1));
        }
        return (d1.after(d2) ? Boolean.TRUE : Boolean.FALSE);
      }
    }
  }

  private final static class DateDiffRule extends GFIRule
  {
    private DateDiffRule() throws GFIRuleException
    {
      super("dateDiff", "long", pl30);
    }

    public final Object execute(ParamListHolder params) throws GFIRuleException
    {
      SimpleDateFormat f = getFormatter((String) params.getParamValueAt(2));

      synchronized (f)
      {
        long time1, time2;

        try
        {
          time1 = f.parse((String) params.getParamValueAt(0)).getTime();
        }
        catch (ParseException e)
        {
          throw new GFIRuleException("Invalid Date Format (" + params.getParamValueAt(2) + ") : " + params.getParamValueAt(0));
        }
        try
        {
          time2 = f.parse((String) params.getParamValueAt(1)).getTime();
        }
        catch (ParseException e)
        {
          throw new GFIRuleException("Invalid Date Format (" + params.getParamValueAt(2) + ") : " + params.getParamValueAt(1));
        }
        String datePart = (String) params.getParamValueAt(3);

        if (datePart.equals("MILLISECOND"))
        {
          return new Long((time1 - time2));
        }
        else if (datePart.equals("SECOND"))
        {
          return new Long((time1 - time2) / SECOND);
        }
        else if (datePart.equals("MINUTE"))
        {
          return new Long((time1 - time2) / MINUTE);
        }
        else if (datePart.equals("HOUR"))
        {
          return new Long((time1 - time2) / HOUR);
        }
        else if (datePart.equals("DATE"))
        {
          return new Long((time1 - time2) / DATE);
        }
        else if (datePart.equals("YEAR"))
        {
          return new Long((time1 - time2) / YEAR);
        }
        else
        //default
        {
          throw new GFIRuleException("Invalid Date Part : " + datePart);
        }
      }
    }
  }

  private static final long MILLISECOND = 1l;
  private static final long SECOND = 1000l;
  private static final long MINUTE = 60000l;
  private static final long HOUR = 3600000l;
  private static final long DATE = 86400000l;
  private static final long YEAR = 86400000l * 365l;

  // speed up to cache SimpleDateFormat instances
  private final static HashMap formats = new HashMap();
  public final static synchronized SimpleDateFormat getFormatter(String format)
  {
    SimpleDateFormat f = (SimpleDateFormat) formats.get(format);
    if (f == null)
    {
      f = new SimpleDateFormat(format);
      formats.put(format, f);
    }
    return f;
  }
}
