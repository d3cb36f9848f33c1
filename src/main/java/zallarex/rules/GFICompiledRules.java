/*
 * Holds the rules produced by one compilation together with their constant pool, indexed both by
 * name and by position. addRule feeds both indexes; getRuleAt serves positional access and getRule
 * serves lookup by name. setContainerForRules hands a container to each soft rule.
 */
package zallarex.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public final class GFICompiledRules
{
	
	// Category for logging
	static Category cat = 
		Category.getInstance(GFICompiledRules.class.getName());

	/**
	 * Configures basic WARN-level logging only if log4j has no root appenders yet.
	 */
	static
	{
		if (!Category.getRoot().getAllAppenders().hasMoreElements())
		{
			BasicConfigurator.configure();
			Category.getRoot().setPriority(Priority.WARN);		// Default takes only warnings/errors
		}
	}

	private GFIVMConstPool constPool;
	private final HashMap rulesMap = new HashMap();
	private final ArrayList rulesList = new ArrayList();
	
	GFICompiledRules(GFIVMConstPool constPool)
	{
		this.constPool = constPool;
	}

	final void setContainerForRules(GFIRuleContainer container)
	{
		for (int i=0; i<rulesList.size(); i++)
		{
			Object o = rulesList.get(i);
			if (o instanceof GFISoftRule)
			{
				((GFISoftRule)o).setContainer(container);
			}
		}
	}
	
	final void addRule(GFIRule rule)
	{
		// A repeated name replaces the map entry but adds a second list entry, so count and
		// iterator may see fewer rules than rulesList holds.
		rulesMap.put(rule.getName(), rule);
		rulesList.add(rule);
	}
	
	final Iterator iterator()
	{
		// Iteration follows HashMap order, not the order in which rules were added.
		return rulesMap.values().iterator();
	}

	final int count()
	{
		return rulesMap.values().size();
	}

	final GFIRule getRule(String name)
	{
		return (GFIRule) rulesMap.get(name);
	}
	
	final GFIRule getRuleAt(int location)
	{
		return (GFIRule) rulesList.get(location);
	}
	
	final GFIVMConstPool getConstPool()
	{
		return this.constPool;
	}
	
	final void printInfo()
	{
		constPool.printInfo();
		cat.debug("################## RULES LIST ##################");
		// Walks the list by position, so a rule whose name was repeated is printed too.
		for (int i=0; i<rulesList.size(); i++)
		{
			GFIRule rule = getRuleAt(i);
			if (rule instanceof GFISoftRule)
			{
				cat.debug("SOFT RULE " + rule + " @ index " + rule.getLocation());
			}
			else
			{
				cat.debug("HARD RULE " + rule + " @ index " + rule.getLocation());
			}
		}
		cat.debug("################## RULES LIST ##################");
		cat.debug("");
		
		// The second pass prints details only for soft rules, with a blank line after every rule.
		for (int i=0; i<rulesList.size(); i++)
		{
			GFIRule rule = getRuleAt(i);
			// Don't print Hard rules
			if (rule instanceof GFISoftRule)
			{
				((GFISoftRule)rule).printInfo();
			}
			cat.debug("");
		}
	}
}
