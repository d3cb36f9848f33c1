/*
 * Checks that ClientSecurityData copies the system properties whose keys start with "rds." when it
 * is built, and that values added later through setProperty sit beside them under their own keys.
 */
package com.ralbenia.refservices.common.test;

import com.ralbenia.refservices.common.ClientSecurityData;

import junit.framework.TestCase;

public class ClientSecurityDataTest extends TestCase {


    public ClientSecurityDataTest() {
    }

    /**
     * Run setUp for TestCase
     *
     * @throws Exception
     */
    public void setUp() throws Exception {

    }// end method

    /**
     * The following test case is to test ClientSecurityData objects
     *
     */
    public void testClientSecData() throws Exception {

        // These must be set before the constructor runs, since it copies matching system
        // properties only once; they stay set in the JVM after the test.
        System.setProperty("rds.test","test");
        System.setProperty("rds.test1","test1");
        System.setProperty("rds.test2","test2");

        ClientSecurityData data = new ClientSecurityData();
        // Keys without the rds. prefix don't clash with the copied ones, so "test" and "rds.test"
        // are separate entries holding "testx" and "test".
        data.setProperty("test","testx");
        data.setProperty("test1","testy");
        data.setProperty("test2","testz");

        assertTrue("rds.test env property not equal to  test",
            data.getProperty("rds.test").equals("test"));
        assertTrue("rds.test1 env property not equal to  test",
            data.getProperty("rds.test1").equals("test1"));
        assertTrue("rds.test2 env property not equal to  test2",
            data.getProperty("rds.test2").equals("test2"));

        assertTrue("test property not equal to  testx ",
            data.getProperty("test").equals("testx"));
        assertTrue("test1 property not equal to  testy ",
            data.getProperty("test1").equals("testy"));
        assertTrue("test2 property not equal to  testz ",
            data.getProperty("test2").equals("testz"));

    }   // end of test
}
