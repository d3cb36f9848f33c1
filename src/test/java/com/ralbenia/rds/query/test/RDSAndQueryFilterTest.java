/*
 * Checks that AND filter trees built from equal parts compare equal, share a hash code and report
 * themselves as non-leaf nodes. setUp builds two parallel trees shaped ((filter AND filter1) AND
 * filter2). One tree uses the plain filters and the other uses the c_ counterparts, and each test
 * compares the two. JUnit 3 runs setUp before every test method, so each test starts with freshly
 * built trees.
 */
package com.ralbenia.rds.query.test;

import com.ralbenia.refservices.query.Column;
import com.ralbenia.refservices.query.Param;
import com.ralbenia.refservices.query.RDSAndQueryFilter;
import com.ralbenia.refservices.query.RDSArithmaticLeafQueryFilter;
import com.ralbenia.refservices.query.RDSQueryFilter;

import junit.framework.TestCase;

public class RDSAndQueryFilterTest extends TestCase {

    private Column column;
    private Column column1;
    private Column column2;

    private RDSArithmaticLeafQueryFilter filter;
    private RDSArithmaticLeafQueryFilter filter1;
    private RDSArithmaticLeafQueryFilter filter2;
    
    // the counter part
    private RDSArithmaticLeafQueryFilter c_filter;
    private RDSArithmaticLeafQueryFilter c_filter1;
    private RDSArithmaticLeafQueryFilter c_filter2;
    
    private RDSQueryFilter qf_and;
    private RDSQueryFilter c_qf_and;
    
    protected void setUp() throws Exception {
        super.setUp();
        
        column = new Column("ColName");
        column1 = new Column("ColName1");
        column2 = new Column("ColName2");
        
        Param pm = new Param("name");
        Param pm1 = new Param("name1");
        Param pm2 = new Param("name2");
        
        
        // Each filter and its counterpart share the same column, operator EQ and param, but are
        // distinct objects, so equality cannot rest on shared instances.
        filter =  new RDSArithmaticLeafQueryFilter(column, RDSArithmaticLeafQueryFilter.EQ, pm);
        c_filter = new RDSArithmaticLeafQueryFilter(column, RDSArithmaticLeafQueryFilter.EQ, pm);

        filter1 =  new RDSArithmaticLeafQueryFilter(column1, RDSArithmaticLeafQueryFilter.EQ, pm1);
        c_filter1 = new RDSArithmaticLeafQueryFilter(column1, RDSArithmaticLeafQueryFilter.EQ, pm1);
        
        filter2 =  new RDSArithmaticLeafQueryFilter(column2, RDSArithmaticLeafQueryFilter.EQ, pm2);
        c_filter2 = new RDSArithmaticLeafQueryFilter(column2, RDSArithmaticLeafQueryFilter.EQ, pm2);
        
                
        // The left subtree pairs the first two leaves, so the outer node nests one AND inside
        // another and the comparisons cover a composite child, not just leaves.
        RDSQueryFilter  qf_and_left = new RDSAndQueryFilter(filter, filter1);
        RDSQueryFilter  c_qf_and_left = new RDSAndQueryFilter(c_filter, c_filter1);
                
        qf_and = new RDSAndQueryFilter(qf_and_left, filter2);
        c_qf_and = new RDSAndQueryFilter(c_qf_and_left, c_filter2);
    }

	public void testHashCode() {
		// The two trees are distinct objects, so this passes only if the hash code is computed
		// from content rather than from identity.
		assertEquals(qf_and.hashCode(), c_qf_and.hashCode());
	}

	public void testIsLeaf() {
		assertEquals(false, qf_and.isLeaf());
		assertEquals(false, c_qf_and.isLeaf());
	}

	public void testEqualsObject() {

		// test null
		assertEquals(false, qf_and.equals(null));
		
		// The counterpart tree matches this one node by node in column, EQ operator and param, so
		// it is expected to be equal even though no tree node is shared.
		assertEquals(true, qf_and.equals(c_qf_and));	
	}

}
