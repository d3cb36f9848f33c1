/*
 * Checks that OR filter trees built from equal parts compare equal, share a hash code and report
 * themselves as non-leaf nodes. setUp builds two parallel trees shaped ((filter OR filter1) OR
 * filter2). One tree uses the plain filters and the other uses the c_ counterparts, which have the
 * same column, EQ operator and param but are separate objects. setUp runs before each test method,
 * so no test sees changes made by another.
 */
package com.ralbenia.rds.query.test;

import com.ralbenia.refservices.query.Column;
import com.ralbenia.refservices.query.Param;
import com.ralbenia.refservices.query.RDSArithmaticLeafQueryFilter;
import com.ralbenia.refservices.query.RDSOrQueryFilter;
import com.ralbenia.refservices.query.RDSQueryFilter;

import junit.framework.TestCase;

public class RDSOrQueryFilterTest extends TestCase {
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

		// The left subtree joins the first two leaves, so the outer OR has a composite child and
		// the comparisons reach a nested node.
		RDSQueryFilter qf_or_left = new RDSOrQueryFilter(filter, filter1);
		RDSQueryFilter c_qf_or_left = new RDSOrQueryFilter(c_filter, c_filter1);

		qf_or = new RDSOrQueryFilter(qf_or_left, filter2);
		c_qf_or = new RDSOrQueryFilter(c_qf_or_left, c_filter2);
	}

	public void testIsLeaf() {
		assertEquals(false, qf_or.isLeaf());
		assertEquals(false, c_qf_or.isLeaf());
	}

	public void testEqualsObject() {
		assertEquals(false, qf_or.equals(null));

		// Equality is expected because every node matches its counterpart in structure and
		// contents, though no tree node is shared.
		assertEquals(true, qf_or.equals(c_qf_or));
	}

	public void testHashCode() {
		// Since the trees are distinct objects, matching hash codes require a content-based hash
		// consistent with equals.
		assertEquals(qf_or.hashCode(), c_qf_or.hashCode());
	}

}
