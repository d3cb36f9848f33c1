/*
 * Unit tests for RDSQueryParser that feed SQL-like strings through init and getRDSQuery, then
 * compare the parsed RDSQuery with one built by hand through addFrom, setFilter,
 * setOrderByColumns, setSelectColumns and setParameters. Expected WHERE clauses are trees of
 * RDSArithmaticLeafQueryFilter leaves joined by RDSAndQueryFilter and RDSOrQueryFilter nodes. A
 * leaf's operand is a Param, ParamList, ParamParam or nested RDSQuery. Within testGetQuery one
 * parser instance is reused, with init called before each getRDSQuery. A ParseException fails the
 * test with the parser's message, and a mismatch fails when equals returns false.
 */
package com.ralbenia.rds.query.test;

import com.ralbenia.refservices.query.Column;
import com.ralbenia.refservices.query.Param;
import com.ralbenia.refservices.query.ParamList;
import com.ralbenia.refservices.query.ParamParam;
import com.ralbenia.refservices.query.ParseException;
import com.ralbenia.refservices.query.Query;
import com.ralbenia.refservices.query.RDSAndQueryFilter;
import com.ralbenia.refservices.query.RDSArithmaticLeafQueryFilter;
import com.ralbenia.refservices.query.RDSOrQueryFilter;
import com.ralbenia.refservices.query.RDSQuery;
import com.ralbenia.refservices.query.RDSQueryFilter;
import com.ralbenia.refservices.query.RDSQueryParser;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Runs under JUnit 3, so every public method whose name starts with test is run, with setUp called
 * before each one; the Column fields are therefore rebuilt for every test.
 */
public class RDSQueryParserTest extends TestCase {

	/**
	 * Each test method assigns a fresh parser here; testGetQuery then re-initialises that same
	 * instance for every case instead of creating new ones.
	 */
	private RDSQueryParser rdsqp;
	/**
	 * A parenthesised AND under a top-level OR, plus a two-entity FROM and an ORDER BY. It is
	 * expected as OR(Col11 = e1_col1, AND(Col11 = e1_col11, Col12 = col121)), with the quotes
	 * removed from each value.
	 */
	private String sql = "SELECT Col11,Col12 FROM Entity1,Entity2 WHERE Col11 = \"e1_col1\" OR ( Col11 = \"e1_col11\" AND Col12=\"col121\") ORDER BY Col12 ";
	/**
	 * The four wildcard statements differ only in where the star sits in the FROM name. Each is
	 * expected back with that name exactly as written, no filter and no order-by columns.
	 */
	private String sql_wildcard_star = "SELECT Col11,Col12 FROM *";
	private String sql_wildcard_leftstar = "SELECT Col11,Col12 FROM *a ";
	private String sql_wildcard_rightstar = "SELECT Col11,Col12 FROM a* ";
	private String sql_wildcard_middlestar = "SELECT Col11,Col12 FROM a*b ";
	/**
	 * Each of these statements differs only in its operator. Below, each is paired with the
	 * operator constant the parser is expected to produce.
	 */
	private final String sql_NE = "SELECT * FROM Entity1,Entity2  WHERE Col12 != \"col12Value\"";
	private final String sql_LT = "SELECT * FROM Entity1,Entity2  WHERE Col12 < \"col12Value\"";
	private final String sql_GT = "SELECT * FROM Entity1,Entity2  WHERE Col12 > \"col12Value\"";
	private final String sql_LE = "SELECT * FROM Entity1,Entity2  WHERE Col12 <= \"col12Value\"";
	private final String sql_GE = "SELECT * FROM Entity1,Entity2  WHERE Col12 >= \"col12Value\"";
	private final String sql_LIKE = "SELECT * FROM Entity1,Entity2  WHERE Col12 LIKE \"%col12Value\"";
	private final String sql_BETWEEN = "SELECT * FROM Entity1,Entity2  WHERE Col12 BETWEEN  \"col12Value\" AND \"col12Value2\" ";
	private final String sql_IN = "SELECT * FROM Entity1,Entity2  WHERE Col12 IN ( \"col12Value\", \"col12Value2\",\"col12Value3\") ";
	private final String sql_NOTIN = "SELECT * FROM Entity1,Entity2  WHERE Col12 NOT IN ( \"col12Value\", \"col12Value2\",\"col12Value3\") ";
	/**
	 * An unquoted number with no spaces around =, expected as Param("2"), the same string form a
	 * quoted value gets.
	 */
	private final String sql_int = "SELECT * FROM Entity1,Entity2  WHERE Col12=2";
	/**
	 * Ends in spaces and a tab, so whitespace after the last FROM entity must be accepted.
	 */
	private final String sql_noWhere = "SELECT C1, C2   FROM Cache1, Cache2 \t";
	/**
	 * The AND inside BETWEEN 2 AND 6 belongs to the range, so the expected tree has one logical
	 * AND only: EQ on C3 and BETWEEN on C4.
	 */
	private final String sql_and_between = "SELECT C1,C2 FROM Cache WHERE C3=\"3\" AND C4 BETWEEN 2 AND 6";

	/**
	 * C3=3 is unquoted yet expected as Param("3"), and the parentheses make the OR the right child
	 * of the AND.
	 */
	private final String sql_and_between_quote = "SELECT C1 FROM Cache WHERE C3=3 AND ( C4=4 OR C5 BETWEEN 2 AND 6)";
	/**
	 * IN followed by a parenthesised SELECT; the expected IN leaf holds a whole RDSQuery as its
	 * operand instead of a ParamList.
	 */
	private final String sql_sub = "SELECT C1 FROM Cache1 WHERE C3 IN (SELECT C3 FROM Cache2 WHERE C2=2) AND C4=4";
	/**
	 * Dotted names in WHERE, such as Sub1.a, are expected as single Column objects that carry the
	 * full dotted name.
	 */
	private final String sql_where_dot1 = "SELECT C1 FROM Cache WHERE Sub1.a = 3 AND Sub2.b = \"am\" ";
	
	private String sql2 = "PreCompiledSelect orderViaFiI ( @param,@param2,@param3 ) { select * from Entity1 where Col11 = @param and Col12=@param2 and Col13=@param3} ";
	private Column column;
	private Column column1;
	private Column column2;

	/**
	 * The expected select list for SELECT * is a single ALL_COLUMNS entry, not an empty array.
	 */
	Column[] com_selectCols = { Column.ALL_COLUMNS };

	/**
	 * Operand values shared by the operator cases. pm_v1 is the right-hand side of each
	 * single-value comparison, and pm_v1 to pm_v3 fill the BETWEEN, IN and NOT IN lists in source
	 * order.
	 */
	Param pm_v1 = new Param("col12Value");
	Param pm_v2 = new Param("col12Value2");
	Param pm_v3 = new Param("col12Value3");

	/**
	 * Col11, Col12 and Col13 match the column names written in sql and sql2.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		column = new Column("Col11");
		column1 = new Column("Col12");
		column2 = new Column("Col13");
	}

	/**
	 * Parses sql2 and compares it with a hand-built query that has Entity1 as its only source,
	 * SELECT * and no ORDER BY.
	 */
	public void testGetRDSQuery() {
		RDSQuery rdsq = null;
		rdsqp = new RDSQueryParser();
		rdsqp.init(sql2);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
			// Prints the parsed query for inspection; the printout does not affect the outcome.
			System.out.println(rdsq);
		} catch (ParseException e) {

			// Turning the ParseException into fail stops the test before it compares against a
			// null rdsq.
			Assert.fail(e.getMessage());
		}

		// Parameter names in declaration order, without the @ prefix that sql2 uses.
		List params = new ArrayList();
		params.add("param");
		params.add("param2");
		params.add("param3");

		ParamParam pp = new ParamParam("param");
		ParamParam pp2 = new ParamParam("param2");
		ParamParam pp3 = new ParamParam("param3");
		
		RDSArithmaticLeafQueryFilter filter = new RDSArithmaticLeafQueryFilter(
				this.column, RDSArithmaticLeafQueryFilter.EQ, pp);
		RDSArithmaticLeafQueryFilter filter2 = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.EQ, pp2);
		RDSArithmaticLeafQueryFilter filter3 = new RDSArithmaticLeafQueryFilter(
				this.column2, RDSArithmaticLeafQueryFilter.EQ, pp3);
		// Three ANDed terms are expected left-nested as AND(AND(Col11, Col12), Col13), following
		// the chain from left to right.
		RDSAndQueryFilter rds_and = new RDSAndQueryFilter(filter, filter2);
		RDSAndQueryFilter rds_and_all = new RDSAndQueryFilter(rds_and, filter3);

		Column[] orderByCols = {};

		RDSQuery c_rq = new RDSQuery();
		c_rq.addFrom("Entity1");		
		c_rq.setFilter(rds_and_all);
		c_rq.setOrderByColumns(orderByCols);
		c_rq.setSelectColumns(com_selectCols);
		c_rq.setParameters(params);
		
		
		// equals is called on the expected object, so its implementation decides the match; rdsq
		// is the parser's result.
		Assert.assertEquals(true, c_rq.equals(rdsq));
	}

	/**
	 * Runs one parse-and-compare case per statement field in turn, reusing the same parser and
	 * Column fields throughout.
	 */
	public void testGetQuery() {

		RDSQuery rdsq = null;
		RDSQuery rq = new RDSQuery();

		rdsqp = new RDSQueryParser();
		rdsqp.init(sql);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		// construct a query.

		Param pm = new Param("e1_col1");
		Param pm1 = new Param("e1_col11");
		Param pm2 = new Param("col121");

		RDSArithmaticLeafQueryFilter filter = new RDSArithmaticLeafQueryFilter(
				this.column, RDSArithmaticLeafQueryFilter.EQ, pm);
		RDSArithmaticLeafQueryFilter filter1 = new RDSArithmaticLeafQueryFilter(
				this.column, RDSArithmaticLeafQueryFilter.EQ, pm1);
		RDSArithmaticLeafQueryFilter filter2 = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.EQ, pm2);
		// The parenthesised part of sql forms this AND, which becomes the right child of the
		// top-level OR so that the group is kept as one unit.
		RDSQueryFilter qf_and = new RDSAndQueryFilter(filter1, filter2);

		// (Col11 = e1_col1 ) OR (Col11 = e1_col11 AND Col12 =col121)
		RDSQueryFilter qf_or = new RDSOrQueryFilter(filter, qf_and);

		// The select and order-by lists follow the column order written in sql: Col11 then Col12
		// for the select, and Col12 alone for the order.
		Column[] selectCols = { this.column, this.column1 };
		Column[] orderByCols = { this.column1 };

		rq.addFrom("Entity1");
		rq.addFrom("Entity2");
		

		rq.setFilter(qf_or);
		rq.setOrderByColumns(orderByCols);
		rq.setSelectColumns(selectCols);
		rq
				.setParameters(new ArrayList());
		// sql has no @ references, so the parsed parameter list is expected to be an empty list.
		Assert.assertEquals(true, rq.equals(rdsq));

		// test the difference.
		rq.setFilter(qf_and);
		// Putting the inner AND in place of the OR must break equality, which shows that equals
		// compares the filter tree and not only the select and FROM parts.
		Assert.assertEquals(false, rq.equals(rdsq));
		// test wildcard
		rdsqp.init(sql_wildcard_star);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		orderByCols = new Column[] {};
		// Only the FROM name changes between the wildcard cases, and the star is expected to stay
		// in the entity name as written.
		RDSQuery rq_wildcard = new RDSQuery();
		rq_wildcard.addFrom("*");

		// There is no WHERE clause, so the expected filter is null and the order-by list is empty.
		rq_wildcard.setFilter(null);
		rq_wildcard.setOrderByColumns(new Column[] {});
		rq_wildcard.setSelectColumns(selectCols);
		rq_wildcard.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_wildcard.equals(rdsq));

		// test wildcard leftstar...
		rdsqp.init(sql_wildcard_leftstar);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		orderByCols = new Column[] {};
		RDSQuery rq_leftstar = new RDSQuery();
		rq_leftstar.addFrom("*a");

		rq_leftstar.setFilter(null);
		rq_leftstar.setOrderByColumns(new Column[] {});
		rq_leftstar.setSelectColumns(selectCols);
		rq_leftstar.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_leftstar.equals(rdsq));

		// test wildcard rightstar...
		rdsqp.init(sql_wildcard_rightstar);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		orderByCols = new Column[] {};
		RDSQuery rq_rightstar = new RDSQuery();
		rq_rightstar.addFrom("a*");

		rq_rightstar.setFilter(null);
		rq_rightstar.setOrderByColumns(new Column[] {});
		rq_rightstar.setSelectColumns(selectCols);
		rq_rightstar.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_rightstar.equals(rdsq));

		// test wildcard middlestar...
		rdsqp.init(sql_wildcard_middlestar);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		orderByCols = new Column[] {};
		RDSQuery rq_midstar = new RDSQuery();
		rq_midstar.addFrom("a*b");

		rq_midstar.setFilter(null);
		rq_midstar.setOrderByColumns(new Column[] {});
		rq_midstar.setSelectColumns(selectCols);
		rq_midstar.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_midstar.equals(rdsq));

		// test !=
		rdsqp.init(sql_NE);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		// != is expected as operator NE. In the cases that follow, <, >, <=, >=, LIKE,
		// BETWEEN, IN and NOT IN map to LT, GT, LE, GE, LIKE, BETWEEN, IN and NIN.
		RDSArithmaticLeafQueryFilter filter_NE = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.NE, pm_v1);

		orderByCols = new Column[] {};
		// Two FROM entities are expected in the order written, Entity1 then Entity2.
		RDSQuery rq_NE = new RDSQuery();
		rq_NE.addFrom("Entity1");
		rq_NE.addFrom("Entity2");		

		rq_NE.setFilter(filter_NE);
		rq_NE.setOrderByColumns(orderByCols);
		rq_NE.setSelectColumns(com_selectCols);
		rq_NE.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_NE.equals(rdsq));

		// test <
		rdsqp.init(sql_LT);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		RDSArithmaticLeafQueryFilter filter_LT = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.LT, pm_v1);
		// orderByCols still holds the empty array set before the != case, and each operator case
		// that follows reuses it.
		RDSQuery rq_LT = new RDSQuery();
		rq_LT.addFrom("Entity1");
		rq_LT.addFrom("Entity2");		

		rq_LT.setFilter(filter_LT);
		rq_LT.setOrderByColumns(orderByCols);
		rq_LT.setSelectColumns(com_selectCols);
		rq_LT.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_LT.equals(rdsq));

		// test >
		rdsqp.init(sql_GT);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		RDSArithmaticLeafQueryFilter filter_GT = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.GT, pm_v1);
		RDSQuery rq_GT = new RDSQuery();
		rq_GT.addFrom("Entity1");
		rq_GT.addFrom("Entity2");
		

		rq_GT.setFilter(filter_GT);
		rq_GT.setOrderByColumns(orderByCols);
		rq_GT.setSelectColumns(com_selectCols);
		rq_GT.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_GT.equals(rdsq));

		// test <=
		rdsqp.init(sql_LE);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		RDSArithmaticLeafQueryFilter filter_LE = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.LE, pm_v1);
		RDSQuery rq_LE = new RDSQuery();
		rq_LE.addFrom("Entity1");
		rq_LE.addFrom("Entity2");
		

		rq_LE.setFilter(filter_LE);
		rq_LE.setOrderByColumns(orderByCols);
		rq_LE.setSelectColumns(com_selectCols);
		rq_LE.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_LE.equals(rdsq));

		// test >=
		rdsqp.init(sql_GE);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		RDSArithmaticLeafQueryFilter filter_GE = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.GE, pm_v1);
		RDSQuery rq_GE = new RDSQuery();
		rq_GE.addFrom("Entity1");
		rq_GE.addFrom("Entity2");
		

		rq_GE.setFilter(filter_GE);
		rq_GE.setOrderByColumns(orderByCols);
		rq_GE.setSelectColumns(com_selectCols);
		rq_GE.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_GE.equals(rdsq));

		// test like
		rdsqp.init(sql_LIKE);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		// The % stays inside the LIKE value, so the pattern is expected to pass through as plain
		// text.
		Param p_like = new Param("%col12Value");
		RDSArithmaticLeafQueryFilter filter_LIKE = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.LIKE, p_like);
		RDSQuery rq_LIKE = new RDSQuery();
		rq_LIKE.addFrom("Entity1");
		rq_LIKE.addFrom("Entity2");
		

		rq_LIKE.setFilter(filter_LIKE);
		rq_LIKE.setOrderByColumns(orderByCols);
		rq_LIKE.setSelectColumns(com_selectCols);
		rq_LIKE.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_LIKE.equals(rdsq));

		// test BETWEEN
		rdsqp.init(sql_BETWEEN);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		// BETWEEN puts both bounds into one ParamList, lower bound first, as the operand of a
		// single leaf.
		ParamList pl_bt = new ParamList();
		pl_bt.add(pm_v1);
		pl_bt.add(pm_v2);

		RDSArithmaticLeafQueryFilter filter_BETWEEN = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.BETWEEN, pl_bt);
		RDSQuery rq_BETWEEN = new RDSQuery();
		rq_BETWEEN.addFrom("Entity1");
		rq_BETWEEN.addFrom("Entity2");
		

		rq_BETWEEN.setFilter(filter_BETWEEN);
		rq_BETWEEN.setOrderByColumns(orderByCols);
		rq_BETWEEN.setSelectColumns(com_selectCols);
		rq_BETWEEN.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_BETWEEN.equals(rdsq));

		// test IN
		rdsqp.init(sql_IN);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		// IN collects each listed value into a ParamList in the order written. The spaces after
		// the commas are not expected to appear in the values.
		ParamList pl_in = new ParamList();
		pl_in.add(pm_v1);
		pl_in.add(pm_v2);
		pl_in.add(pm_v3);

		RDSArithmaticLeafQueryFilter filter_IN = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.IN, pl_in);
		RDSQuery rq_IN = new RDSQuery();
		rq_IN.addFrom("Entity1");
		rq_IN.addFrom("Entity2");
		

		rq_IN.setFilter(filter_IN);
		rq_IN.setOrderByColumns(orderByCols);
		rq_IN.setSelectColumns(com_selectCols);
		rq_IN.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_IN.equals(rdsq));

		// test NOTIN
		rdsqp.init(sql_NOTIN);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		ParamList pl_nin = new ParamList();
		pl_nin.add(pm_v1);
		pl_nin.add(pm_v2);
		pl_nin.add(pm_v3);

		// NOT IN uses its own code (NIN) with the same list shape as IN, rather than a negated IN
		// node.
		RDSArithmaticLeafQueryFilter filter_NI = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.NIN, pl_nin);
		RDSQuery rq_NI = new RDSQuery();
		rq_NI.addFrom("Entity1");
		rq_NI.addFrom("Entity2");
		

		rq_NI.setFilter(filter_NI);
		rq_NI.setOrderByColumns(orderByCols);
		rq_NI.setSelectColumns(com_selectCols);
		rq_NI.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_NI.equals(rdsq));

		// test integer .
		rdsqp.init(sql_int);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		// The integer literal is expected as the string "2", not as a numeric Param.
		Param prm = new Param("2");

		RDSArithmaticLeafQueryFilter filter_int = new RDSArithmaticLeafQueryFilter(
				this.column1, RDSArithmaticLeafQueryFilter.EQ, prm);

		RDSQuery rq_int = new RDSQuery();
		rq_int.addFrom("Entity1");
		rq_int.addFrom("Entity2");
		

		rq_int.setFilter(filter_int);
		rq_int.setOrderByColumns(orderByCols);
		rq_int.setSelectColumns(com_selectCols);
		rq_int.setParameters(new ArrayList());

		Assert.assertEquals(true, rq_int.equals(rdsq));

		// test no where..
		Column C1 = new Column("C1");
		Column C2 = new Column("C2");
		Column C3 = new Column("C3");
		Column C4 = new Column("C4");
		Column C5 = new Column("C5");

		rdsqp.init(sql_noWhere);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		RDSQuery rq_noWhere = new RDSQuery();
		Column[] select_noWhere = { C1, C2 };
		rq_noWhere.addFrom("Cache1");
		rq_noWhere.addFrom("Cache2");		

		// This case expects null for filter, order-by and parameters, while the wildcard cases
		// used null, an empty array and an empty list for the same missing clauses. Both forms are
		// expected to match the parser's result.
		rq_noWhere.setFilter(null);
		rq_noWhere.setOrderByColumns(null);
		rq_noWhere.setSelectColumns(select_noWhere);
		rq_noWhere.setParameters(null);

		Assert.assertEquals(true, rq_noWhere.equals(rdsq));

		// test sql_and_between ..
		rdsqp.init(sql_and_between);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		// The unquoted bounds 2 and 6 are expected as string Params, just like the quoted "3" on
		// C3.
		ParamList betweenList = new ParamList();
		betweenList.add(new Param("2"));
		betweenList.add(new Param("6"));

		RDSArithmaticLeafQueryFilter filter_eq = new RDSArithmaticLeafQueryFilter(
				C3, RDSArithmaticLeafQueryFilter.EQ, new Param("3"));
		RDSArithmaticLeafQueryFilter filter_between = new RDSArithmaticLeafQueryFilter(
				C4, RDSArithmaticLeafQueryFilter.BETWEEN, betweenList);

		// A single AND joins the EQ leaf and the BETWEEN leaf, confirming that the AND inside the
		// range was not read as a logical operator.
		RDSAndQueryFilter filter_and_between = new RDSAndQueryFilter(
				filter_eq, filter_between);

		RDSQuery rq_and_between = new RDSQuery();
		Column[] select_and_between = { C1, C2 };
		rq_and_between.addFrom("Cache");		
		rq_and_between.setFilter(filter_and_between);
		rq_and_between.setOrderByColumns(null);
		rq_and_between.setSelectColumns(select_and_between);
		rq_and_between.setParameters(null);

		Assert.assertEquals(true, rq_and_between.equals(rdsq));

		// test an AND query with an OR query

		rdsqp.init(sql_and_between_quote);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		ParamList betweenList2 = new ParamList();
		betweenList2.add(new Param("2"));
		betweenList2.add(new Param("6"));

		RDSArithmaticLeafQueryFilter filter_eq_quote = new RDSArithmaticLeafQueryFilter(
				C3, RDSArithmaticLeafQueryFilter.EQ, new Param("3"));
		RDSArithmaticLeafQueryFilter filter_eq_quote2 = new RDSArithmaticLeafQueryFilter(
				C4, RDSArithmaticLeafQueryFilter.EQ, new Param("4"));
		RDSArithmaticLeafQueryFilter filter_between_quote = new RDSArithmaticLeafQueryFilter(
				C5, RDSArithmaticLeafQueryFilter.BETWEEN, betweenList2);

		// The parenthesised OR is built first and then placed as the right child of the AND,
		// matching C3=3 AND ( C4=4 OR ... ).
		RDSOrQueryFilter filter_or_between_quote = new RDSOrQueryFilter(
				filter_eq_quote2, filter_between_quote);
		RDSAndQueryFilter filter_and_between_quote = new RDSAndQueryFilter(
				filter_eq_quote, filter_or_between_quote);

		RDSQuery rq_between_quote = new RDSQuery();
		Column[] select_and_between_quote = { C1 };
		rq_between_quote.addFrom("Cache");		
		rq_between_quote.setFilter(filter_and_between_quote);
		rq_between_quote.setOrderByColumns(null);
		rq_between_quote.setSelectColumns(select_and_between_quote);
		rq_between_quote.setParameters(null);

		Assert.assertEquals(true, rq_between_quote.equals(rdsq));

		// test sub query
		rdsqp.init(sql_sub);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		// filter c4
		RDSArithmaticLeafQueryFilter subFilter_eq2 = new RDSArithmaticLeafQueryFilter(
				C4, RDSArithmaticLeafQueryFilter.EQ, new Param("4"));

		// sub sub query
		Query subRDSQuery = new RDSQuery();
		// The inner SELECT C3 FROM Cache2 WHERE C2=2 gets its own select list, source and filter.
		// Unlike the outer query, it has no setParameters call.
		Column[] subSelect = { C3 };
		String subFrom = "Cache2";
		RDSArithmaticLeafQueryFilter subSubFilter = new RDSArithmaticLeafQueryFilter(
				C2, RDSArithmaticLeafQueryFilter.EQ, new Param("2"));

		((RDSQuery) subRDSQuery).setSelectColumns(subSelect);
		((RDSQuery) subRDSQuery).addFrom(subFrom);
		((RDSQuery) subRDSQuery).setFilter(subSubFilter);
		((RDSQuery) subRDSQuery).setOrderByColumns(null);

		// construct the sub query
		RDSArithmaticLeafQueryFilter sub_eq_subFilter = new RDSArithmaticLeafQueryFilter(
				C3, RDSArithmaticLeafQueryFilter.IN, subRDSQuery);

		// The IN leaf with the subquery and C4=4 are siblings under one AND, so the AND after the
		// closing parenthesis belongs to the outer WHERE.
		RDSAndQueryFilter filter_sub_all = new RDSAndQueryFilter(
				sub_eq_subFilter, subFilter_eq2);

		RDSQuery rq_sub_all = new RDSQuery();
		Column[] select_sub_all = { C1 };
		rq_sub_all.addFrom("Cache1");		
		rq_sub_all.setFilter(filter_sub_all);
		rq_sub_all.setOrderByColumns(null);
		rq_sub_all.setSelectColumns(select_sub_all);
		rq_sub_all.setParameters(null);

		Assert.assertEquals(true, rq_sub_all.equals(rdsq));

		// Lowercase keywords and a dotted FROM name; this case only requires the parse to succeed,
		// with no comparison afterwards.
		String sql_dottedFrom = "select value1 from com.citi.Db where StringField=\"value1\"";
		rdsqp.init(sql_dottedFrom);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());

		}

		// test dotted column names in where
		rdsqp.init(sql_where_dot1);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		// Each dotted name becomes one Column whose name includes the dot.
		Column sub1a = new Column("Sub1.a");
		Column sub2b = new Column("Sub2.b");
		RDSArithmaticLeafQueryFilter subFilter_whereDot1 = new RDSArithmaticLeafQueryFilter(
				sub1a, RDSArithmaticLeafQueryFilter.EQ, new Param("3"));
		RDSArithmaticLeafQueryFilter subFilter_whereDot2 = new RDSArithmaticLeafQueryFilter(
				sub2b, RDSArithmaticLeafQueryFilter.EQ, new Param("am"));

		RDSAndQueryFilter filter_sub_where_dot = new RDSAndQueryFilter(
				subFilter_whereDot1, subFilter_whereDot2);

		RDSQuery rq_sub_where_dot = new RDSQuery();
		Column[] select_sub_where_dot = { C1 };
		rq_sub_where_dot.addFrom("Cache");		
		rq_sub_where_dot.setFilter(filter_sub_where_dot);
		rq_sub_where_dot.setOrderByColumns(null);
		rq_sub_where_dot.setSelectColumns(select_sub_where_dot);
		rq_sub_where_dot.setParameters(null);

		Assert.assertEquals(true, rq_sub_where_dot.equals(rdsq));

		// An unquoted true is expected as Param(Boolean.TRUE), whereas unquoted numbers stay
		// strings.
		String sql_bool = "SELECT C1 FROM Cache1 WHERE C3 = true";
		rdsqp.init(sql_bool);
		try {
			rdsq = (RDSQuery) rdsqp.getRDSQuery();
		} catch (ParseException e) {

			Assert.fail(e.getMessage());
		}

		RDSArithmaticLeafQueryFilter filter_bool = new RDSArithmaticLeafQueryFilter(
				C3, RDSArithmaticLeafQueryFilter.EQ, new Param(Boolean.TRUE));

		RDSQuery rq_bool = new RDSQuery();
		Column[] select_bool = { C1 };
		rq_bool.addFrom("Cache1");
		
		rq_bool.setFilter(filter_bool);
		rq_bool.setOrderByColumns(null);
		rq_bool.setSelectColumns(select_bool);
		rq_bool.setParameters(null);

		Assert.assertEquals(true, rq_bool.equals(rdsq));
	}
}
