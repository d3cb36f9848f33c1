/*
 * Compiles a throw statement whose operand must be a string. The value is evaluated onto the stack
 * and a THROW follows it; isTerm() returning true makes StmtList reject later statements in the
 * same list.
 */
package zallarex.rules;

final class ThrowStmt extends Stmt {
	private Expr expr;
	
	ThrowStmt(Expr expr) throws GFIRuleException {
		
		if (expr.getType() != GFIDataTypes.STRING) {
			throw new GFIRuleException("Throw statements can only throw strings");
		}
		
		this.expr = expr;
	}

	final boolean isTerm() {
		return true;
	}
	
	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList) {
		expr.generateInstructions(inst, constPool, varList);
		inst.addInstruction(GFIVMInstructionSet.THROW, 0);
	}
	
	public final String toString() {
		return "throw " + expr + ";";
	}
}
