/*
 * Checks and compiles an assignment, or a rule-call expression used as a statement with no target.
 * The constructor settles a single conversion opcode from the value's type to the target's type.
 * generateInstructions emits the value, then that conversion, then the target's code, or discards
 * the unused result when there is no target.
 */
package zallarex.rules;

final class AssignmentStmt
	extends Stmt
{
	private Expr leftExpr; // leftExpr can be null if expr is of type RuleExpr
	private Expr expr;
	/**
	 * Conversion from the value's type to the target type, or -1 for none; it stays -1 for null
	 * values and for rule calls without a target.
	 */
	private int instruction = -1;
	
	AssignmentStmt(Expr leftExpr, Expr expr)
		throws GFIRuleException
	{
		this.leftExpr = leftExpr;
		this.expr = expr;
		
		if (leftExpr == null)
		{
			// Only Rule expressions are allowed to have null leftExpr
			if (expr instanceof RuleExpr)
			{
				return;
			}
			throw new GFIRuleException("Invalid statement " + this);
		}
		else if (leftExpr.getType() == -1)
		{
			throw new GFIRuleException("Invalid Statement. Cannot assign to null.");
		}
		else if (expr.getType() == -1)
		{
			if ((leftExpr.getType() == GFIDataTypes.STRING)
				|| (leftExpr.getType() == GFIDataTypes.ENTITY))
			{
				this.instruction = -1;
			}
			else
			{
				throw new GFIRuleException("Invalid Statement. Cannot assign null to " + GFIDataTypes.getName(leftExpr.getType()));
			}
		}
		else
		{
			// Validates that the types are compatible
			GFIDataTypes.getCommonDataType(expr.getType(), leftExpr.getType());
			instruction = GFIDataTypes.getConversionOpCode(expr.getType(), leftExpr.getType());
		}
	}
	
	final boolean isTerm()
	{
		return false;
	}

	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList)
	{
		this.expr.generateInstructions(inst, constPool, varList);
		if (instruction != -1)
		{
			inst.addInstruction(instruction, 0);
		}
		if (leftExpr != null)
		{
			// The target's code is emitted after the value, so it runs with the converted value
			// already pushed.
			this.leftExpr.generateInstructions(inst, constPool, varList);
		}
		else
		{
			// Gotta clean up the stack
			switch(expr.getType())
			{
				case GFIDataTypes.BOOLEAN:
				case GFIDataTypes.BYTE:
				case GFIDataTypes.CHAR:
				case GFIDataTypes.SHORT:
				case GFIDataTypes.INT:
				{
					inst.addInstruction(GFIVMInstructionSet.I_DISCARD, 0);
					break;
				}
				case GFIDataTypes.FLOAT:
				case GFIDataTypes.DOUBLE:
				case GFIDataTypes.LONG:
				{
					inst.addInstruction(GFIVMInstructionSet.I_DISCARD, 0);
					inst.addInstruction(GFIVMInstructionSet.I_DISCARD, 0);
					break;
				}
				case GFIDataTypes.STRING:
				case GFIDataTypes.ENTITY:
				{
					inst.addInstruction(GFIVMInstructionSet.O_DISCARD, 0);
					break;
				}
				
				case GFIDataTypes.VOID:
				{
					// Do nothing
					break;
				}
				default:
					throw new Error("AssignmentStmt");
			}
		}
	}
	
	public final String toString()
	{
		if (leftExpr != null)
		{
			return this.leftExpr + " = " + this.expr + ";";
		}
		else
		{
			return this.expr + ";";
		}
	}

}
