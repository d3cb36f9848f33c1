/*
 * Checks equality, hash code and leaf status of single comparison filters. setUp builds two
 * filters from separate but same-named Column and Param objects. testEqualsObject then changes
 * filter1 one field at a time and checks the equality result after each change.
 */
package com.ralbenia.rds.query.test;

import com.ralbenia.refservices.query.Column;
import com.ralbenia.refservices.query.Param;
import com.ralbenia.refservices.query.RDSArithmaticLeafQueryFilter;

import junit.framework.TestCase;

public class RDSArithmaticLeafQueryFilterTest extends TestCase {
	private Column column;
	private Column column1;
	private Column column_diff;
	
	private RDSArithmaticLeafQueryFilter filter;
	private RDSArithmaticLeafQueryFilter filter1;
	
	
	protected void setUp() throws Exception {
		super.setUp();
		column = new Column("colName");
		// column1 has the same name as column, so filter and filter1 differ only in object
		// identity; column_diff is held back for the last equality step.
		column1 = new Column("colName");
		column_diff = new Column("colDiff");
		
		Param pm = new Param("name1");
		Param pm1 = new Param("name1");
		
		filter =  new RDSArithmaticLeafQueryFilter(column, RDSArithmaticLeafQueryFilter.EQ, pm);
		filter1 =  new RDSArithmaticLeafQueryFilter(column1, RDSArithmaticLeafQueryFilter.EQ, pm1);
	}

	public void testHashCode() {
		assertEquals(filter.hashCode(), filter1.hashCode());
	}

	public void testIsLeaf() {
		assertEquals(true, filter.isLeaf());
		assertEquals(true, filter1.isLeaf());
	}

	public void testEqualsObject() {
		
		// test null
		assertEquals(false, filter.equals(null));
		
		//test same object
		assertEquals(true, filter.equals(filter));
		
		// test objects with the same field values
		assertEquals(true, filter.equals(filter1));
		
		// test a plain string value in place of the param
		filter1.setValue("name1");
		
		// The test expects a String equal to the Param's name to count as equal to that Param
		// value.
		assertEquals(true, filter.equals(filter1));
		
		// With operator GE against EQ, the filters must no longer be equal.
		filter1.setOperator(RDSArithmaticLeafQueryFilter.GE);
		assertEquals(false, filter.equals(filter1));
		
		Param pm_diff = new Param("diff");
		// The operator goes back to EQ, so the next inequality comes from the value alone.
		filter1.setOperator(RDSArithmaticLeafQueryFilter.EQ);
		filter1.setValue(pm_diff);
		assertEquals(false, filter.equals(filter1));
		
		// At this point both the value and the column differ from filter.
		filter1.setColumn(column_diff);
		assertEquals(false, filter.equals(filter1));

	}


}
