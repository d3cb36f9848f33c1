/*
 * Exercises the rule language of GFIRuleContainer: rule texts are given under
 * GFIRuleExpr.<container>.<key>, Java rule classes under GFIRuleObj, and installConfiguredRules
 * installs them into the container getInstance returns for that name. run executes a rule by
 * filling the holder from createParamListHolder by position and passing it to executeRule. The
 * tests cover loops, branches, recursion, writes to entity fields, built-in functions, actions and
 * resources, rejected rule sets, thrown messages and argument conversion. Each test uses its own
 * container name.
 */
package zallarex.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Test;

import zallarex.entities.GFIBaseEntity;

public class GFIRuleContainerTest {

    public static class Item extends GFIBaseEntity {
        public int getEntityType() { return 1; }
    }

    /** A Java-coded rule installed through GFIRuleObj: int twice(int x). */
    public static class Twice extends GFIRule {
        /**
         * Declares the name twice, return type int and one int parameter x, the signature the soft
         * rule calls.
         */
        public Twice() throws GFIRuleException { super("twice", "int", params("x", "int")); }
        /**
         * Reads parameter 0 by position and unboxes it as an Integer.
         */
        public Object execute(ParamListHolder pH) { return (Integer)pH.getParamValueAt(0) * 2; }
    }

    /**
     * Takes name and type pairs in order, so ("a", "int", "b", "int") adds a:int then b:int; an
     * odd count reads past the end and throws ArrayIndexOutOfBoundsException.
     */
    static ParamList params(String... nameTypes) throws GFIRuleException {
        ParamList pl = new ParamList();
        for (int i = 0; i < nameTypes.length; i += 2) pl.addParam(nameTypes[i], nameTypes[i + 1]);
        return pl;
    }

    /** Installs the rule texts into the named container. */
    static GFIRuleContainer install(String name, String... rules) throws GFIRuleException {
        Properties p = new Properties();
        // The key is GFIRuleExpr.<container>.r0, r1 and so on; rules are later called by the names
        // their text declares, such as v, not by r0.
        for (int i = 0; i < rules.length; i++) p.setProperty("GFIRuleExpr." + name + ".r" + i, rules[i]);
        GFIRuleContainer c = GFIRuleContainer.getInstance(name);
        c.installConfiguredRules(p);
        return c;
    }

    static Object run(GFIRuleContainer c, String rule, Object... args) throws GFIRuleException {
        // The holder comes from the container for this rule; args are set by position, so they
        // must follow the declared parameter order.
        ParamListHolder h = c.createParamListHolder(rule);
        for (int i = 0; i < args.length; i++) h.setParamValueAt(i, args[i]);
        return c.executeRule(rule, h);
    }

    @Test
    public void installsAndRunsSoftAndJavaRules() throws Exception {
        Properties p = new Properties();
        // The Java rule is configured by class name; the soft rule below calls it as twice.
        p.setProperty("GFIRuleObj.softAndJava.twice", Twice.class.getName());
        // fact recurses down to 1, so fact(5) is 5*4*3*2*1 = 120, the last part of the expected
        // result.
        p.setProperty("GFIRuleExpr.softAndJava.fact", "long fact(int n) { if (n <= 1) { return 1L; } return n * fact(n - 1); }");
        // With n = 6 the loop adds 1, 3, 4 and 5: even i is skipped except 4, because of !(i ==
        // 4), so sum = 13; 13 is not above 100 but is at least 10, so size is mid; twice(13) = 26
        // added to version 1 gives 27.
        p.setProperty("GFIRuleExpr.softAndJava.run", "string run(int n, " + Item.class.getName() + " it) {"
            + " int sum = 0; int i = 0;"
            + " while (true) { i = i + 1; if (i > n) { break; } if (i % 2 == 0 && !(i == 4)) { continue; } sum = sum + i; }"
            + " string size;"
            + " if (sum > 100) { size = \"big\"; } else if (sum >= 10 || sum < 0) { size = \"mid\"; } else { size = \"small\"; }"
            + " it.EntityVersion = it.EntityVersion + twice(sum);"
            + " it.EntitySourceSystem = size;"
            + " return size + \":\" + sum + \":\" + fact(5); }");
        GFIRuleContainer c = GFIRuleContainer.getInstance("softAndJava");
        c.installConfiguredRules(p);
        Item item = new Item();
        item.setEntityVersion(1);

        assertEquals("mid:13:120", run(c, "run", 6, item));
        assertEquals(27, item.getEntityVersion());
        assertEquals("mid", item.getEntitySourceSystem());
    }

    @Test
    public void callsDefaultHardRules() throws Exception {
        // subString(s, 1, 3) on abcd gives bc, upper-cased to BC; the date part is rewritten from
        // yyyy-MM-dd to dd/MM/yyyy.
        GFIRuleContainer c = install("hardRules", "string h(string s) { print(\"hi \" + s);"
            + " return upperCase(subString(s, 1, 3)) + convertDateFormat(\"2020-01-03\", \"UTC\", \"yyyy-MM-dd\", \"dd/MM/yyyy\"); }");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The test expects print's output on System.out, so it is captured in buf while the rule
        // runs.
        System.setOut(new PrintStream(buf, true));
        try {
            assertEquals("BC03/01/2020", run(c, "h", "abcd"));
        } finally {
            // Restored in finally so a failing assertion doesn't leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        assertEquals("hi abcd", buf.toString().trim());
    }

    /**
     * An action, installed through GFIActionContainer and called from rule text as GFIAction.add.
     */
    public static class Add extends GFIAction {
        public Add() throws GFIRuleException { super("add", "int", params("a", "int", "b", "int")); }
        public Object execute(ParamListHolder pH) {
            return (Integer)pH.getParamValueAt(0) + (Integer)pH.getParamValueAt(1);
        }
    }

    /**
     * A resource, installed through GFIResourceContainer and called from rule text as
     * GFIResource.prefix.
     */
    public static class Prefix extends GFIResource {
        public Prefix() throws GFIRuleException { super("prefix", "string", params("s", "string")); }
        public Object execute(ParamListHolder pH) { return "R-" + pH.getParamValueAt(0); }
    }

    @Test
    public void callsActionsAndResources() throws Exception {
        GFIActionContainer.installAction(new Add());
        GFIResourceContainer.installResource(new Prefix());
        // add(3, 2) gives 5, "" + 5 makes the string 5, and prefix returns R-5.
        GFIRuleContainer c = install("actionsAndResources", "string a(int x) { return GFIResource.prefix(\"\" + GFIAction.add(x, 2)); }");
        assertEquals("R-5", run(c, "a", 3));
    }

    @Test
    public void badRulesKeepTheOldSetAndThrowReachesTheCaller() throws Exception {
        // The accepted set: v returns 1 and t throws a string built from its argument.
        GFIRuleContainer c = install("badRules", "int v() { return 1; }", "void t(string m) { throw \"bad \" + m; }");
        // Each text must make its whole install fail; the last one declares the local v twice in
        // one block.
        String[] bad = {
            "int v() { return 1 }",          // syntax
            "int v() { return 1 # 2; }",     // lexical
            "int v() { return \"x\"; }",     // type
            "int v() { if (true) { break; } return 1; }", // break outside a loop
            "int v() { int v = 1; int v = 2; return v; }",
        };
        for (String text : bad) {
            try {
                install("badRules", text);
                fail(text);
            } catch (GFIRuleException expected) {
            }
            // After each rejected install, c must still run the earlier v and return 1.
            assertEquals(text, 1, run(c, "v"));
        }
        try {
            // The thrown string, bad x, is expected as the message of the GFIRuleException the
            // caller gets.
            run(c, "t", "x");
            fail();
        } catch (GFIRuleException e) {
            assertEquals("bad x", e.getMessage());
        }
    }

    @Test
    public void floatVariablesTakeTwoWords() throws Exception {
        // a = 1.5 is kept in the float f and added to int b = 2, giving 3.5, returned as a double.
        GFIRuleContainer c = install("float", "double fl(float a, int b) { float f = a; return f + b; }");
        assertEquals(3.5, run(c, "fl", 1.5f, 2));
    }

    @Test
    public void callArgumentsAreConvertedToTheParameterType() throws Exception {
        // Double 3.9 passed to int x drops its fraction, giving 3; long 1 serves as subString's
        // start, giving bc; short 7 becomes int 7; float 0.5 becomes double 0.5.
        GFIRuleContainer c = install("conv", "int g(int x) { return x; }", "double h(double x) { return x; }",
            "string s(double d, long n, short k, float f) { return \"\" + g(d) + \",\" + subString(\"abcd\", n, 3) + \",\" + g(k) + \",\" + h(f); }");
        assertEquals("3,bc,7,0.5", run(c, "s", 3.9, 1L, (short)7, 0.5f));
        try {
            // A string argument for an int parameter has no conversion, so the install itself
            // fails with a message containing "Cannot convert".
            install("conv", "int g(int x) { return x; }", "int s() { return g(\"1\"); }");
            fail();
        } catch (GFIRuleException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Cannot convert"));
        }
    }
}
