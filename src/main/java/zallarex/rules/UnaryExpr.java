/*
 * Type-checks unary minus and logical not once, at construction, and picks the single opcode
 * there. At generation it emits the operand's code followed by that opcode, and the result keeps
 * the operand's type.
 */
package zallarex.rules;

final class UnaryExpr extends Expr {
	final static int UNARY_MINUS = 0;
	final static int UNARY_NOT = 1;
	
	private Expr expr;
	private int type;
	private int oper;
	private int instruction;
	
	UnaryExpr(Expr expr, int oper) throws GFIRuleException {
		this.expr = expr;
		type = expr.getType();
		this.oper = oper;
		
		// Byte, char, short and int share I_NEG, and float shares D_NEG with double, so negating a
		// short yields type SHORT but uses an int-width instruction.
		switch (oper) {
			case UNARY_MINUS:
				switch (type) {
					case GFIDataTypes.BYTE:
					case GFIDataTypes.CHAR:
					case GFIDataTypes.SHORT:
					case GFIDataTypes.INT:
						instruction = GFIVMInstructionSet.I_NEG;
						break;
					case GFIDataTypes.FLOAT:
					case GFIDataTypes.DOUBLE:
						instruction = GFIVMInstructionSet.D_NEG;
						break;
					case GFIDataTypes.LONG:
						instruction = GFIVMInstructionSet.L_NEG;
						break;
					default:
						throw new GFIRuleException("Cannot negate on " + GFIDataTypes.getName(type));
				}
				break;
			// Not is accepted only on BOOLEAN; any other operator code is an internal Error, not a
			// rule error.
			case UNARY_NOT:
				switch (type) {
					case GFIDataTypes.BOOLEAN:
						instruction = GFIVMInstructionSet.NOT;
						break;
					default:
						throw new GFIRuleException("Cannot Not on " + GFIDataTypes.getName(type));
				}
				break;
			default:
				throw new Error("UnaryExpr");
		}
	}
	
	final int getType() {
		return type;
	}

	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList) {
		expr.generateInstructions(inst, constPool, varList);
		inst.addInstruction(instruction, 0);
	}
	
	/**
	 * The output is always parenthesised, e.g. (-x) or (!flag).
	 */
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("(");
		
		switch (oper) {
			case UNARY_MINUS:
				buf.append("-");
				break;
			case UNARY_NOT:
				buf.append("!");
				break;
		}
		
		buf.append(expr);
		buf.append(")");
		
		return buf.toString();
	}
}
