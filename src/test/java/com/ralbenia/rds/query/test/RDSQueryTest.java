package com.ralbenia.rds.query.test;

import com.ralbenia.refservices.query.Column;
import com.ralbenia.refservices.query.Param;
import com.ralbenia.refservices.query.RDSArithmaticLeafQueryFilter;
import com.ralbenia.refservices.query.RDSOrQueryFilter;
import com.ralbenia.refservices.query.RDSQuery;
import com.ralbenia.refservices.query.RDSQueryFilter;

import java.util.List;

import junit.framework.TestCase;

/**
 * Checks equality, hash code and select-column names of a query that holds a from entity, an OR
 * filter tree, order-by columns and select columns. setUp fills two queries with equal but
 * separate filter trees and the same column arrays, so the tests compare content rather than
 * identity.
 */
public class RDSQueryTest extends TestCase {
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
	
	private RDSQueryFilter qf_or;
    private RDSQueryFilter c_qf_or;
    
    /**
     * These are initialized at declaration; JUnit 3 creates a new test-case instance for each test
     * method, so every test gets fresh queries.
     */
    private RDSQuery rq = new RDSQuery();
    private RDSQuery c_rq = new RDSQuery();

	protected void setUp() throws Exception {
		super.setUp();

		column = new Column("ColName");
		column1 = new Column("ColName1");
		column2 = new Column("ColName2");

		Param pm = new Param("name");
		Param pm1 = new Param("name1");
		Param pm2 = new Param("name2");

		filter = new RDSArithmaticLeafQueryFilter(column, RDSArithmaticLeafQueryFilter.EQ, pm);
		c_filter = new RDSArithmaticLeafQueryFilter(column, RDSArithmaticLeafQueryFilter.EQ, pm);

		filter1 = new RDSArithmaticLeafQueryFilter(column1, RDSArithmaticLeafQueryFilter.EQ, pm1);
		c_filter1 = new RDSArithmaticLeafQueryFilter(column1, RDSArithmaticLeafQueryFilter.EQ, pm1);

		filter2 = new RDSArithmaticLeafQueryFilter(column2, RDSArithmaticLeafQueryFilter.EQ, pm2);
		c_filter2 = new RDSArithmaticLeafQueryFilter(column2, RDSArithmaticLeafQueryFilter.EQ, pm2);

		RDSQueryFilter qf_or_left = new RDSOrQueryFilter(filter, filter1);
		RDSQueryFilter c_qf_or_left = new RDSOrQueryFilter(c_filter, c_filter1);

		qf_or = new RDSOrQueryFilter(qf_or_left, filter2);
		c_qf_or = new RDSOrQueryFilter(c_qf_or_left, c_filter2);
		
        // Both queries receive these same array objects, so only their filter trees are separate
        // instances; column appears in the order-by list but not in the select list.
        Column[] selectCols = { column1, column2 };
        Column[] orderByCols = { column1, column };

        rq.addFrom("Entity1");
        rq.setFilter(qf_or);
        rq.setOrderByColumns(orderByCols);
        rq.setSelectColumns(selectCols);
        
        c_rq.addFrom("Entity1");
        c_rq.setFilter(c_qf_or);
        c_rq.setOrderByColumns(orderByCols);
        c_rq.setSelectColumns(selectCols);

	}

	public void testHashCode() {
		assertEquals(rq.hashCode(), c_rq.hashCode());
	}

	public void testEqualsObject() {

		assertEquals(false, rq.equals(null));
		assertEquals(true, rq.equals(c_rq));
		
		// After a second addFrom on c_rq alone, the from entities of the two queries no longer
		// match, and equality is expected to fail.
		c_rq.addFrom("Entity2");
		assertEquals(false, rq.equals(c_rq));
	}
	
	public void testGetSelectColumnNames(){
		
		// selectCols is {column1, column2}, so the expected names are ColName1 and ColName2;
		// ColName, used only for ordering, is ruled out by the size check of 2.
		List names = rq.getSelectColumnNames();
		assertEquals(2, names.size()) ;
		assertTrue(names.contains("ColName1"));
		assertTrue(names.contains("ColName2"));
		
	}

}
