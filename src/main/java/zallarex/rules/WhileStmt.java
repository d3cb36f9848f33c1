/*
 * Compiles a while loop with a boolean condition into a condition test, the body and a back
 * branch, then turns the break and continue placeholders within its range into real jumps.
 */
package zallarex.rules;

import java.util.Iterator;

final class WhileStmt extends Stmt {
	private Expr expr;
	private StmtList stmtList;
	
	WhileStmt(Expr expr, StmtList stmtList) throws GFIRuleException {
		
		if (expr.getType() != GFIDataTypes.BOOLEAN) {
			throw new GFIRuleException("Incompatible type for while. Can't convert " + expr.getType() + " to boolean");
		}
		
		this.expr = expr;
		this.stmtList = stmtList;
	}

	final boolean isTerm() {
		return false;
	}
	
	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList) {
		int startOfWhile = inst.length();
		expr.generateInstructions(inst, constPool, varList);
		// inst.length() is read before this instruction is added, so the target is two past the
		// branch itself, the first body instruction. For example, a condition at 10-12 puts
		// COND_BRCH at 13 targeting 15, and the RESERVED1 at 14 becomes the exit jump.
		inst.addInstruction(GFIVMInstructionSet.COND_BRCH, inst.length() + 2);
		inst.addInstruction(GFIVMInstructionSet.RESERVED1, 0);
		
		for (Iterator iter = stmtList.iterator(); iter.hasNext(); ) {
			((Stmt)iter.next()).generateInstructions(inst, constPool, varList);
		}
		
		inst.addInstruction(GFIVMInstructionSet.BRCH, startOfWhile);
		
		int endOfWhile = inst.length();
		
		// Patch break (RESERVED1) and continue (RESERVED2) placeholders into jumps
		for (int i=startOfWhile; i < endOfWhile; i++) {
			// The opcode sits in the top 8 bits. Nested loops have already patched their own
			// placeholders, so only this loop's placeholders remain.
			if ((inst.inst[i] >>> 24) == GFIVMInstructionSet.RESERVED1) {
				inst.setInstructionAt(i, GFIVMInstructionSet.BRCH, endOfWhile);
			} else if ((inst.inst[i] >>> 24) == GFIVMInstructionSet.RESERVED2) {
				inst.setInstructionAt(i, GFIVMInstructionSet.BRCH, startOfWhile);
			}
		}
	}
	
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("while(");
		buf.append(expr);
		buf.append(") {\n");
		buf.append(stmtList);
		buf.append("}\n");
		
		return buf.toString();
	}
}
