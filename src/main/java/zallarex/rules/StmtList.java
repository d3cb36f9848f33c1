/*
 * Keeps a block's statements in order and rejects unreachable ones as they are added, so no
 * statement can follow one whose isTerm() is true.
 */
package zallarex.rules;

import java.util.ArrayList;
import java.util.ListIterator;

final class StmtList {
	private ArrayList stmts;
	
	StmtList() {
		stmts = new ArrayList(0);
	}
	
	/**
	 * Only the current last statement is checked: adding anything after a throw fails, while
	 * anything after a while is accepted.
	 */
	final void addStmt(Stmt stmt) throws GFIRuleException {
		// Check reachability
		if (stmts.size() != 0) {
			Stmt prevStmt = (Stmt)stmts.get(stmts.size() - 1);
			if (prevStmt.isTerm()) {
				throw new GFIRuleException("Statement " + stmt + " is  unreachable");
			}
		}
		
		stmts.add(stmt);
	}
	
	final int count() {
		return stmts.size();
	}
	
	final Stmt getLastStmt() {
		if (stmts.size() != 0) {
			return (Stmt)stmts.get(stmts.size() - 1);
		} else {
			return null;
		}
	}
	
	final ListIterator iterator() {
		return stmts.listIterator();
	}
	
	public final String toString() {
		StringBuffer buf = new StringBuffer();

		for (int i=0; i<stmts.size(); i++) {
			buf.append(stmts.get(i));
			buf.append("\n");
		}
		
		return buf.toString();
	}
}
