/*
 * Keeps one container per name, each owning a compiled rule set that executeRule and the lookup
 * methods read under a read lock and that setRuntimeRulesContext replaces under a write lock. The
 * install methods build a fresh GFIRulesCompiler and add the default string, date and print rules.
 * They then add every Java rule class and every rule expression whose property key carries this
 * container's name, compile them, and swap the result in whole. An install that fails before
 * compile() returns leaves the previous rule set in place.
 */
package zallarex.rules;

import zallarex.properties.GFIProperties;
import zallarex.threads.RWLock;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public final class GFIRuleContainer {

    static Category cat =
    Category.getInstance(GFIRuleContainer.class.getName());

    static {
        // Configure the logging classes
        if (! Category.getRoot().getAllAppenders().hasMoreElements()) {
            // Same console fallback as in GFIResourceContainer; whichever class loads first
            // configures it, and the other then finds appenders and skips it.
            BasicConfigurator.configure();
            cat.getRoot().setPriority(Priority.WARN);
        }
    }

    private static final HashMap instances;

    /**
     * Synchronized on the class, so two first calls with the same name still yield one shared
     * instance; entries are never removed.
     */
    public static final synchronized GFIRuleContainer getInstance(String name) {
        GFIRuleContainer cont = (GFIRuleContainer)instances.get(name);
        if(cont == null) {
            cont = new GFIRuleContainer(name);
            instances.put(name, cont);
        }
        return cont;
    }

    private final RWLock lock;
    private GFICompiledRules ctxt;
    private String name;

    private GFIRuleContainer(String _name) {
        this.name = _name;
        this.lock = new RWLock(RWLock.EQUAL);
        // Until a context is set, rules are looked up in this initial compiled set built over a
        // new constant pool.
        this.ctxt = new GFICompiledRules(new GFIVMConstPool());
    }

    final String getName() {
        return name;
    }

    public final void setRuntimeRulesContext(GFICompiledRules _ctxt) {
        try {
            this.lock.writeLock();
            this.ctxt = _ctxt;
            // The new set is given its owning container and logged while the write lock is still
            // held.
            this.ctxt.setContainerForRules(this);
            printInfo();
        } finally {
            this.lock.releaseLock();
        }
    }

    final GFIVMConstPool getConstPool() {
        return ctxt.getConstPool();
    }

    public final GFICompiledRules getRuntimeRulesContext() {
        try {
            this.lock.readLock();
            // The finally block releases the read lock after the reference is read, so callers go
            // on using the returned set after the lock is gone.
            return this.ctxt;
        } finally {
            this.lock.releaseLock();
        }
    }

    public final Object executeRule(String name, ParamListHolder pH) throws GFIRuleException {
        try {
            this.lock.readLock();
            // The read lock stays held for the whole rule execution. If getRule gives null, the
            // resulting NullPointerException is wrapped below as UNKNOWN EXCEPTION, unlike
            // createParamListHolder, which checks for null.
            return ctxt.getRule(name).execute(pH);
        } catch (GFIRuleException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            ex2.printStackTrace(System.out);
            throw new GFIRuleException("UNKNOWN EXCEPTION : "+ex2.getMessage());
        } finally {
            this.lock.releaseLock();
        }
    }

    public final ParamListHolder createParamListHolder(String ruleName) throws GFIRuleException {
        try {
            this.lock.readLock();
            GFIRule rule = ctxt.getRule(ruleName);
            if(rule == null) throw new GFIRuleException("No such rule "+ruleName);
            return rule.createParamListHolder();
        } finally {
            this.lock.releaseLock();
        }
    }

    public final boolean ruleExists(String name) {
        try {
            this.lock.readLock();
            return ctxt.getRule(name) != null ? true : false;
        } finally {
            this.lock.releaseLock();
        }
    }

    public final String[] getRuleNames() {
        try {
            this.lock.readLock();
            int count = ctxt.count();
            String[] names = new String[count];
            int i = 0;
            // The array size comes from count(), so this relies on the iterator yielding exactly
            // that many rules.
            for(Iterator iter = ctxt.iterator(); iter.hasNext(); i++) {
                names[i] = ((GFIRule)iter.next()).getName();
            }
            return names;
        } finally {
            this.lock.releaseLock();
        }
    }

    /**
     * No lock is taken; location is an index into the current compiled set.
     */
    final GFIRule getRuleAt(int location) {
        return ctxt.getRuleAt(location);
    }

    public final void installConfiguredRules(String propFileName) throws GFIRuleException {
        ResourceBundle ruleConfig = (PropertyResourceBundle)PropertyResourceBundle.getBundle(propFileName);
        Properties p = new Properties();
        for(Enumeration e = ruleConfig.getKeys(); e.hasMoreElements();) {
            String resourceKey = (String)e.nextElement();
            p.put(resourceKey, (String)ruleConfig.getObject(resourceKey));
        }
        installConfiguredRules(p);
    }

    public final void installConfiguredRules(GFIProperties prop) throws GFIRuleException {
        Properties p = prop.getProperties();
        installConfiguredRules(p);
    }

    public final void installConfiguredRules(Properties p) throws GFIRuleException {
        try {
            // A new compiler on each call means the compiled set holds only the defaults and what
            // these properties list; rules from an earlier install are not kept.
            GFIRulesCompiler compiler = new GFIRulesCompiler();
            // Add the default GFIRule Handlers for specific data types
            compiler.addDefaultStringRules();
            compiler.addDefaultDateRules();
            compiler.addDefaultPrintRules();
            // Add java coded rule handlers
            for (Enumeration e = p.propertyNames() ; e.hasMoreElements() ;) {
                String ruleKey = (String)e.nextElement();
                // Keys must start with GFIRuleObj., the container name and a dot: for a container
                // named pricing, GFIRuleObj.pricing.discount matches but
                // GFIRuleObj.pricingX.discount does not.
                if(ruleKey != null && ruleKey.startsWith("GFIRuleObj."+this.name+".")) {
                    String ruleClassName = p.getProperty(ruleKey);
                    GFIRule newRule = (GFIRule)Class.forName(ruleClassName).newInstance();
                    compiler.addRule(newRule, false);
                }
            }
            // Add the GFIExpression rule handlers
            for (Enumeration e = p.propertyNames() ; e.hasMoreElements() ;) {
                // A second pass over the keys, so every Java rule is added before any expression
                // rule, whatever order the properties enumerate in.
                String ruleKey = (String)e.nextElement();
                if(ruleKey != null && ruleKey.startsWith("GFIRuleExpr."+this.name+".")) {
                    String ruleDef = p.getProperty(ruleKey);
                    compiler.addRule(ruleDef, false);
                }
            }
            // Set the runtime Rules Context
            setRuntimeRulesContext(compiler.compile());
        } catch (Exception ex) {
            // Any failure, including reflection and compile errors, is wrapped in a
            // GFIRuleException.
            throw new GFIRuleException(ex);
        }
    }

    public final void installRulesFromGFIProperties(GFIProperties prop, String rootNS) throws GFIRuleException {
        try {
            // Only the properties returned for rootNS are searched; the same key prefixes are then
            // matched against their keys.
            Properties p = prop.getNSProperties(rootNS);
            GFIRulesCompiler compiler = new GFIRulesCompiler();
            // Add the default GFIRule Handlers for specific data types
            compiler.addDefaultStringRules();
            compiler.addDefaultDateRules();
            compiler.addDefaultPrintRules();
            // Add java coded rule handlers
            for (Enumeration e = p.propertyNames() ; e.hasMoreElements() ;) {
                String ruleKey = (String)e.nextElement();
                if(ruleKey != null && ruleKey.startsWith("GFIRuleObj."+this.name+".")) {
                    String ruleClassName = p.getProperty(ruleKey);
                    GFIRule newRule = (GFIRule)Class.forName(ruleClassName).newInstance();
                    // Unlike installConfiguredRules, rules here are passed to addRule with true as
                    // the second argument.
                    compiler.addRule(newRule, true);
                }
            }
            // Add the GFIExpression rule handlers
            for (Enumeration e = p.propertyNames() ; e.hasMoreElements() ;) {
                String ruleKey = (String)e.nextElement();
                if(ruleKey != null && ruleKey.startsWith("GFIRuleExpr."+this.name+".")) {
                    String ruleDef = p.getProperty(ruleKey);
                    compiler.addRule(ruleDef, true);
                }
            }
            // Set the runtime Rules Context
            setRuntimeRulesContext(compiler.compile());
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new GFIRuleException(ex);
        }
    }

    /**
     * Called from setRuntimeRulesContext, so it runs under the write lock, with the compiled set's
     * own debug output between the banners.
     */
    private void printInfo() {
        cat.debug("<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>");
        cat.debug("GFIRuleContainer Instance : "+this.name);
        cat.debug("<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>");
        ctxt.printInfo();
        cat.debug("<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>");
    }

    static {
        instances = new HashMap();
    }

}
