/*
 * Builds a logical AND or OR over two boolean operands, rejecting nulls and non-booleans at
 * construction, and emits both operands followed by the AND or OR instruction.
 */
package zallarex.rules;

final class BooleanExpr
	extends Expr
{
	
	static final int AND = 0;
	static final int OR = 1;
	
	Expr left;
	Expr right;
	int oper;
	
	BooleanExpr(Expr left, int oper, Expr right)
		throws GFIRuleException
	{
		if ((left.getType() == -1) || (right.getType() == -1))
		{
			throw new GFIRuleException("Cannot perform boolean comparision on NULL.");
		}
		// Runs after the null check, so a null operand gets the null-specific message rather than
		// this one.
		if ((left.getType() != GFIDataTypes.BOOLEAN) || (right.getType() != GFIDataTypes.BOOLEAN))
		{
			throw new GFIRuleException("boolean comparisions can only be done on booleans.");
		}
		this.oper = oper;
		this.left = left;
		this.right = right;
	}

	final int getType()
	{
		return GFIDataTypes.BOOLEAN;
	}

	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList)
	{
		// Both operands are always emitted before the combining instruction, with no jump between
		// them, so the right side is evaluated even when the left alone decides the result.
		this.left.generateInstructions(inst, constPool, varList);
		this.right.generateInstructions(inst, constPool, varList);
		switch (oper)
		{
			case AND:
			{
				inst.addInstruction(GFIVMInstructionSet.AND, 0);
				break;
			}
			case OR:
			{
				inst.addInstruction(GFIVMInstructionSet.OR, 0);
				break;
			}
			default:
				throw new Error("BooleanExpr");
		}
	}

	public final String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("(");
		buf.append(this.left);
		switch (oper)
		{
			case AND:
			{
				buf.append(" && ");
				break;
			}
			case OR:
			{
				buf.append(" || ");
				break;
			}
		}
		buf.append(this.right);
		buf.append(")");
		return buf.toString();
	}
	

}
