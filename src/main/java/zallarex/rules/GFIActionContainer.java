/*
 * Process-wide registry of actions, keyed by name for lookup and by install order for indexed
 * access. installAction adds an action to both collections under one lock and tells the action its
 * index, so getActionAt(action.getLocation()) returns that same action. executeAction and
 * createParamListHolder look actions up by name. installConfiguredActions reads class names from a
 * resource bundle and installs an instance of each.
 */
package zallarex.rules;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public final class GFIActionContainer
{
	
	// Category for logging
	private static final Category cat = Category.getInstance(GFIActionContainer.class.getName());
	
	/**
	 * Name-to-action map; its monitor also guards actionsList in installAction.
	 */
	private static TreeMap installedActions;
	private static ArrayList actionsList;

	/**
	 * Sets up basic console logging at WARN only if nothing has configured log4j yet, so an
	 * existing setup is left alone.
	 */
	static
	{
		if (!Category.getRoot().getAllAppenders().hasMoreElements())
		{
			BasicConfigurator.configure();
			Category.getRoot().setPriority(Priority.WARN);		// Default takes only warnings/errors
		}
		installedActions = new TreeMap();
		actionsList = new ArrayList(0);
	}

	private GFIActionContainer()
	{
	}


	public static final Object executeAction(String actionName,
											 ParamListHolder pH)
			throws GFIRuleException
	{
		try
		{
			GFIAction action;
			synchronized(installedActions)
			{
				action = (GFIAction)installedActions.get(actionName);
			}
			// execute runs outside the lock, so different callers can run actions at the same
			// time; an unknown name leaves action null, and the resulting exception is wrapped by
			// the generic catch below.
			return action.execute(pH);
		}
		catch(GFIRuleException ex)
		{
			// Rule exceptions from the action pass through unchanged; any other exception is
			// printed and rewrapped with only its message.
			throw ex;
		}
		catch(Exception ex)
		{
			ex.printStackTrace(System.out);
			throw new GFIRuleException(ex.getMessage());
		}
	}

	public static final ParamListHolder createParamListHolder(String actionName)
	    throws GFIRuleException
	{
		return (getAction(actionName).createParamListHolder());
	}

	static final GFIAction getActionAt(int index)
	{
		return (GFIAction)actionsList.get(index);
	}

	static final GFIAction getAction(String actionName)
	    throws GFIRuleException
	{
		GFIAction action;
		synchronized(installedActions)
		{
			action = (GFIAction)installedActions.get(actionName);
		}
		if (action == null)
		{
			throw new GFIRuleException("No such action " + actionName);
		}
		else
		{
			return action;
		}
	}

	public static void installAction(GFIAction newAction)
		throws GFIRuleException
	{
		try
		{
			synchronized(installedActions)
			{
				// A duplicate name is rejected before either collection changes, so the map and
				// the list stay in step.
				if (installedActions.containsKey(newAction.getName()))
				{
					throw new GFIRuleException("Action Handler already Exists: " +
									newAction.getName());
				}
				cat.debug("Installing Action " + newAction.getName());
				installedActions.put(newAction.getName(), newAction);
				actionsList.add(newAction);				
				// The location is the list index just filled; for example, the third installed
				// action gets 2.
				newAction.setLocation(actionsList.size()-1);
			}
		}
		catch(GFIRuleException rEx)
		{
			rEx.printStackTrace(System.out);
			throw rEx;
		}
		catch(Exception ex)
		{
			ex.printStackTrace(System.out);
			throw new GFIRuleException("Unknown Exception while registering Action handler");
		}
	}

	
	public static boolean actionExists(String actionName)
	{
		boolean retValue = false;
		try
		{
			synchronized(installedActions)
			{
				retValue = installedActions.containsKey(actionName);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace(System.out);
		}
		return retValue;
	}


	/**
	* Constructs & installs GFIAction objects from the configuration specified
	* in the PropertyResourceBundle defined by <code>propFileName </code>.The
	* following entries are to be provided in the PropertyResourceBundle:
	* <li>GFIActionObj.[optional_varkey1] = [valid_fully_qualified_GFIAction_implemented_classname]
	* </li>
	* <li>GFIActionObj.[optional_varkey2] = [valid_fully_qualified_GFIAction_implemented_classname]
	* </li>
	*
	* @param propFileName
	* @throws GFIRuleException
	*/
	public static final void installConfiguredActions(String propFileName)
			throws GFIRuleException
	{
		try
		{
			PropertyResourceBundle actionConfig = (PropertyResourceBundle) ResourceBundle.getBundle(propFileName);
			Enumeration e = actionConfig.getKeys();
			while (e.hasMoreElements())
			{
				String actionKey = (String) e.nextElement();
				// Only keys with the GFIActionObj. prefix are used; any other keys in the bundle
				// are ignored.
				if (actionKey != null
						&& actionKey.startsWith("GFIActionObj."))
				{
					String actionClassName = (String) actionConfig.getObject(actionKey);
					// Each class needs an accessible no-argument constructor; actions installed
					// before a failure stay installed when the exception is wrapped below, and
					// install order follows the bundle's key enumeration.
					GFIAction newAction = (GFIAction) Class.forName(actionClassName).newInstance();
					GFIActionContainer.installAction(newAction);
				}
				
			}
		}
		catch(Exception ex)
		{
			throw new GFIRuleException(ex);	
		}
	}
}
