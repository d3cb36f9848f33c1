/*
 * Runs JMXChecking the way the command line does, capturing standard output to check its size and
 * status report lines. It also checks that checkStatus returns false for two environments whose
 * caches are not in a normal state. The instance must be given an environment with setEnv before
 * init builds its connection.
 */
package com.ralbenia.rds.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JMXCheckingTest {

    /** The UAT check of the stand-in RDS server's caches: sizes within bounds, all initialized. */
    @Test
    public void reportsSizesAndStatus() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is swapped for a buffer and restored in the finally block, so a throwing main
        // cannot leave later tests printing into the buffer.
        System.setOut(new PrintStream(out, true));
        try {
            JMXChecking.main(new String[] { "uat" });
        } finally {
            System.setOut(stdout);
        }
        String report = out.toString();
        // Each size line reads "NORMAL -> name [size], IN [lower,upper]", with one line per cache
        // and in this order.
        assertTrue(report, report.contains("NORMAL -> Products [3], IN [1,100000]\nNORMAL -> CMOProducts [3], IN [1,100000]"
            + "\nNORMAL -> Accounts [3], IN [1,-1]\nNORMAL -> SDI [2], IN [0,-1]\n"));
        assertTrue(report, report.contains("NORMAL -> Products\nNORMAL -> CMOProducts\nNORMAL -> Accounts\nNORMAL -> SDI\n"));
        assertTrue(report, report.contains("--PASSED--  Cache size checking passed\n--PASSED--  Cache status checking passed"));
    }

    /** A cache not initialized, or whose status can't be read, fails the status check. */
    @Test
    public void abnormalStatusFails() throws Exception {
        // Each environment name selects a configuration whose cache fails in its own way: one not
        // initialized, one whose status read fails.
        for (String env : new String[] { "NOCACHE", "BADNAME" }) {
            JMXChecking check = new JMXChecking();
            check.setEnv(env);
            check.init();
            assertFalse(env, check.checkStatus());
        }
    }
}
