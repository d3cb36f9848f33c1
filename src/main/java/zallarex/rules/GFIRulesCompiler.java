package zallarex.rules;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/** 
* GFIRules Compiler. A Rules compiler used to parse and compile the 
* rules specified as a String definition and create a GFICompiledRules
* instance which can then used the execute the compiled rule.
*/

public final class GFIRulesCompiler
{
  static Category cat = Category.getInstance(GFIRulesCompiler.class.getName());

  /**
  * Static block to init log4j.
  * To control logging create a log4j.properties file for setting the 
  * appropriate appenders and priority
  */
  static {
  // Configures log4j only when the root category has no appenders, so a configuration loaded from
  // log4j.properties is left alone; otherwise the default is console output at WARN.
  if (!cat.getRoot().getAllAppenders().hasMoreElements())
    {
        BasicConfigurator.configure();
        cat.getRoot().setPriority(Priority.WARN);
    }
  }

  /**
   * Maps a rule name to a RulesParser for soft rules still waiting to be compiled, or to a GFIRule
   * for hard rules; every reader tells the two apart with instanceof.
   */
  private HashMap compilerMap = new HashMap();

  /** 
  * Default constructor
  */
  public GFIRulesCompiler()
  {
  }

  /** 
  * Add default String rules. Hard String rules included with the API
  * @throws GFIRuleException
  */
  public final void addDefaultStringRules()
  throws GFIRuleException
  {
    GFIDefaultHardRules.addDefaultStringRules(this);
  }

  /** 
  * Add default Date rules. Hard Date rules included with the API
  * @throws GFIRuleException
  */
  public final void addDefaultDateRules()
  throws GFIRuleException
  {
    GFIDefaultHardRules.addDefaultDateRules(this);
  }

  /**
  * Add default Print rules. Hard Print based rule included with the 
  * GFI API
  * @throws GFIRuleException
  */
  public final void addDefaultPrintRules()
  throws GFIRuleException
  {
    GFIDefaultHardRules.addDefaultPrintRules(this);
  }

  /** 
  * Add the compiled rules specified in the GFICompiledRules instance
  * Note by specifying overwrite = true an already existing rule of the
  * same name can be replaced.
  * @param rules
  * @param overwrite
  * @throws GFIRuleException
  */
  public final synchronized void addCompiledRules(
    GFICompiledRules rules, final boolean overwrite)
  throws GFIRuleException
  {
    for(Iterator iter = rules.iterator(); iter.hasNext();)
    {
      GFIRule rule = (GFIRule)iter.next();
      if (rule instanceof GFISoftRule)
      {
        // Soft rules are re-added from their definition string because generateInstructions()
        // drops their statement list, so only a fresh parse can encode them again.
        addRule(((GFISoftRule)rule).getRuleDef(), overwrite);
      }
      else
      {
        addRule(rule, overwrite);
      }
    }
  }

  /** 
  * Add a hard/soft rule to be compiled. If overwrite is set to true then
  * an already existing rule of the same name can be overwritten.
  * @param rule
  * @param overwrite
  */
  public final synchronized void addRule(
    final GFIRule rule, final boolean overwrite)
    throws GFIRuleException
  {
    if (overwrite)
    {
      compilerMap.remove(rule.getName());
    }
    else
    {
      // Without overwrite, a duplicate name fails and leaves the existing entry in place.
      if (compilerMap.get(rule.getName()) != null)
      {
        throw new GFIRuleException(
        "Rule "+rule.getName()+" already exists. " +
        "Set overwrite to true for recompilation");
      }
    }
    compilerMap.put(rule.getName(), rule);
  }

  /** 
  * Compiles a rule specified as a String definition and add it to
  * the compilers list of rules to compile. Note if overwrite is set to
  * true then an already existing rule of the same name can be compiled
  * instead.
  * @param ruleDef
  * @param overwrite
  * @throws GFIRuleException
  */
  public final synchronized void addRule(
    final String ruleDef,
    final boolean overwrite)
    throws GFIRuleException
  {
    //parse but don't compile at this stage
    RulesParser p = null;
    try { p = new RulesParser(this, ruleDef);}
    catch(ParseException e)
    {
      e.printStackTrace(System.out);
      throw new GFIRuleException(e);
    }

    GFISoftRule rule = p.getRule();

    if (overwrite)
    {
      compilerMap.remove(rule.getName());
    }
    else
    {
      if (compilerMap.get(rule.getName()) != null)
      {
        throw new GFIRuleException("Rule "+rule.getName()+" already exists. " +
        "Set overwrite to true for recompilation");
      }
    }
    // The parser is stored rather than the rule, so compile() can call parseNow() on it later.
    compilerMap.put(rule.getName(), p);
  }

  /**
  * Compile all rules in the compiler
  * @return a GFICompiledRules instance that contains all compiled rules
  * @throws GFIRuleException
  */
  public final synchronized GFICompiledRules compile()
  throws GFIRuleException
  {
    // Starts at -1 so the first rule gets location 0. All rules get locations before any body is
    // parsed or encoded. The map is not changed during compile(), so every loop here visits the
    // rules in the same order.
    int i = -1;
    //set the location in the list first
    for(Iterator iter = compilerMap.values().iterator(); iter.hasNext();)
    {
      i++;
      Object obj = iter.next();
      if (obj instanceof RulesParser)
      {
        ((RulesParser)obj).getRule().setLocation(i);
      }
      else
      {
        ((GFIRule)obj).setLocation(i);
      }
    }

    //although its seems at this stage we have compiled the rules
    //we have not as the rule actuall contain no byetcode instructions
    //that the execute methid can read. So we have parsed
    //and created an AST that we now encode. See generateInstructions()
    //in the statements for this.
    for(Iterator iter = compilerMap.values().iterator(); iter.hasNext();)
    {
      Object obj = iter.next();
      if (obj instanceof RulesParser)
      {
        cat.debug("Compiling soft rule : "+((RulesParser)obj).getRule());
        // A parse failure in any rule aborts the whole compile, and no GFICompiledRules is
        // returned.
        try { ((RulesParser)obj).parseNow();}
        catch(ParseException ex)
        {
          ex.printStackTrace(System.out);
          throw new GFIRuleException(ex);
        }
        cat.debug("Done Compiling soft rule : "+((RulesParser)obj).getRule());
      }
    }

    //now lets start constructing the byte codes
    //again the byte codes aren't actually executed here
    //infact they don't have the AST at all as its set null
    //when generating the instructions after parsing
    //see parseNow() above and generateInstructions() in the
    //statement set

    //start encoding
    GFIVMConstPool vmConstPool = new GFIVMConstPool();
    // All soft rules encode into this one constant pool, which the returned GFICompiledRules then
    // holds.
    for(Iterator iter = compilerMap.values().iterator(); iter.hasNext();)
    {
      Object obj = iter.next();
      if (obj instanceof RulesParser)
      {
        ((RulesParser)obj).getRule().generateInstructions(vmConstPool);
      }
    }

    GFICompiledRules cr = new GFICompiledRules(vmConstPool);

    //encoding done, now set the ruleset
    for(Iterator iter = compilerMap.values().iterator(); iter.hasNext();)
    {
      Object obj = iter.next();
      if (obj instanceof RulesParser)
      {
        // Rules are added in the same order as the locations were set, so with three rules the
        // ones at locations 0, 1 and 2 are added first, second and third.
        cr.addRule(((RulesParser)obj).getRule());
      }
      else
      {
        cr.addRule((GFIRule)obj);
      }
    }

    return cr;
  }

  /**
  * Finds a rule of the given name within this compiler
  * @param ruleName
  * @throws GFIRuleException
  */
  synchronized GFIRule getRule(String ruleName)
  throws GFIRuleException
  {
    Object obj = compilerMap.get(ruleName);

    if (obj == null)
    {
      throw new GFIRuleException("No such rule : "+ruleName);
    }

    // Soft rules are unwrapped from their parser. A rule whose body is not parsed yet is still
    // returned.
    return obj instanceof RulesParser ? ((RulesParser)obj).getRule() : (GFIRule)obj;
  }
}
