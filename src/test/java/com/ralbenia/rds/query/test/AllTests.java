/*
 * Gathers the five query test classes into one JUnit 3 suite, so a runner can execute them all
 * through the static suite() method.
 */
package com.ralbenia.rds.query.test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

	public static Test suite() {
		// The suite name only labels the results in runner output.
		TestSuite suite = new TestSuite("Test for com.ralbenia.rds.query.test");
		//$JUnit-BEGIN$
		suite.addTestSuite(RDSOrQueryFilterTest.class);
		suite.addTestSuite(RDSArithmaticLeafQueryFilterTest.class);
		suite.addTestSuite(RDSAndQueryFilterTest.class);
		suite.addTestSuite(RDSQueryTest.class);
		suite.addTestSuite(RDSQueryParserTest.class);
		//$JUnit-END$
		return suite;
	}

}
