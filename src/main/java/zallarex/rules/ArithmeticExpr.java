/*
 * Type-checks a binary arithmetic expression when it is built and then emits stack-machine code
 * for it. The constructor rejects null, boolean, entity and void operands, and any operator other
 * than add on strings. It then picks a common type and precomputes one optional conversion per
 * operand plus the operation opcode. generateInstructions only replays those choices: left
 * operand, its conversion, right operand, its conversion, then the operation. getType reports the
 * common type, so an enclosing expression sees the widened result.
 */
package zallarex.rules;

final class ArithmeticExpr
	extends Expr
{
	/**
	 * These exceptions are created once, and the same instance is thrown by every failing
	 * construction of that kind.
	 */
	private static final GFIRuleException NO_NULL = new GFIRuleException("Cannot perform arithmetic operations on nulls");
	private static final GFIRuleException NO_BOOLEAN = new GFIRuleException("Cannot perform arithmetic operations on booleans");
	private static final GFIRuleException NO_ENTITY = new GFIRuleException("Cannot perform arithmetic operations on entities");
	private static final GFIRuleException NO_VOID = new GFIRuleException("Cannot perform arithmetic operations on void");
	private static final GFIRuleException ONLY_PLUS = new GFIRuleException("Invalid string operation.");
	
	/**
	 * Operator codes passed in as oper; the constructor maps each one to an opcode family and
	 * toString maps it to a symbol.
	 */
	static final int ADD = 0;
	static final int SUBTRACT = 1;
	static final int MULTIPLY = 2;
	static final int DIVIDE = 3;
	static final int MODULO = 4;
	
	private Expr left;
	private Expr right;
	/**
	 * Conversion opcodes for each operand, or -1 when getConversionOpCode reports none and nothing
	 * is emitted.
	 */
	private int leftConvInst = -1;
	private int rightConvInst = -1;
	private int opInst = -1;
	private int commonType;
	private int oper;
	
	ArithmeticExpr(Expr left, int oper, Expr right)
		throws GFIRuleException
	{
		this.left = left;
		this.oper = oper;
		this.right = right;
		
		// A type of -1 marks a null operand; the checks run in this order, so an expression with
		// both a null and a boolean operand reports the null.
		if ((left.getType() == -1) || (right.getType() == -1))
		{
			throw NO_NULL;
		}
		else if ((left.getType() == GFIDataTypes.BOOLEAN) || (right.getType() == GFIDataTypes.BOOLEAN))
		{
			throw NO_BOOLEAN;
		}
		else if ((left.getType() == GFIDataTypes.ENTITY) || (right.getType() == GFIDataTypes.ENTITY))
		{
			throw NO_ENTITY;
		}
		else if ((left.getType() == GFIDataTypes.VOID) || (right.getType() == GFIDataTypes.VOID))
		{
			throw NO_VOID;
		}
		else if ((left.getType() == GFIDataTypes.STRING)
		         || (right.getType() == GFIDataTypes.STRING))
		{
			// Strings only support concatenation
			if (oper != ADD)
			{
				throw ONLY_PLUS;
			}
		}
		
		int leftType = left.getType();
		int rightType = right.getType();
		// Both operands are brought to the common type before the operation, so the opcode below
		// is chosen from commonType alone, not from either operand's own type.
		commonType = GFIDataTypes.getCommonDataType(leftType, rightType);
		this.leftConvInst = GFIDataTypes.getConversionOpCode(leftType, this.commonType);
		this.rightConvInst = GFIDataTypes.getConversionOpCode(rightType, this.commonType);

		switch (oper)
		{
			case ADD:
			{
				// FLOAT shares the D_ opcodes with DOUBLE, and the int-sized types share the I_
				// opcodes; for example, if an INT and a DOUBLE operand yield DOUBLE, the INT side
				// gets a conversion and D_ADD is chosen.
				switch (commonType)
				{
					case GFIDataTypes.BYTE :
					case GFIDataTypes.CHAR :
					case GFIDataTypes.SHORT :
					case GFIDataTypes.INT :
						opInst = GFIVMInstructionSet.I_ADD;
						break;
					case GFIDataTypes.FLOAT :
					case GFIDataTypes.DOUBLE :
						opInst = GFIVMInstructionSet.D_ADD;
						break;
					case GFIDataTypes.LONG :
						opInst = GFIVMInstructionSet.L_ADD;
						break;
					case GFIDataTypes.STRING :
					case GFIDataTypes.ENTITY :
						opInst = GFIVMInstructionSet.O_ADD;
						break;
					default:
						throw new Error("ArithmeticExpr1");
				}
				break;
			}
			case SUBTRACT:
			{
				// Subtract, multiply, divide and modulo have no string case, since the string
				// check above lets only ADD through when an operand is a string.
				switch (commonType)
				{
					case GFIDataTypes.BYTE :
					case GFIDataTypes.CHAR :
					case GFIDataTypes.SHORT :
					case GFIDataTypes.INT :
						opInst = GFIVMInstructionSet.I_SUB;
						break;
					case GFIDataTypes.FLOAT :
					case GFIDataTypes.DOUBLE :
						opInst = GFIVMInstructionSet.D_SUB;
						break;
					case GFIDataTypes.LONG :
						opInst = GFIVMInstructionSet.L_SUB;
						break;
					default:
						throw new Error("ArithmeticExpr2");
				}
				break;
			}
			case MULTIPLY:
			{
				switch (commonType)
				{
					case GFIDataTypes.BYTE :
					case GFIDataTypes.CHAR :
					case GFIDataTypes.SHORT :
					case GFIDataTypes.INT :
						opInst = GFIVMInstructionSet.I_MULT;
						break;
					case GFIDataTypes.FLOAT :
					case GFIDataTypes.DOUBLE :
						opInst = GFIVMInstructionSet.D_MULT;
						break;
					case GFIDataTypes.LONG :
						opInst = GFIVMInstructionSet.L_MULT;
						break;
					default:
						throw new Error("ArithmeticExpr3");
				}
				break;
			}
			case DIVIDE:
			{
				switch (commonType)
				{
					case GFIDataTypes.BYTE :
					case GFIDataTypes.CHAR :
					case GFIDataTypes.SHORT :
					case GFIDataTypes.INT :
						opInst = GFIVMInstructionSet.I_DIV;
						break;
					case GFIDataTypes.FLOAT :
					case GFIDataTypes.DOUBLE :
						opInst = GFIVMInstructionSet.D_DIV;
						break;
					case GFIDataTypes.LONG :
						opInst = GFIVMInstructionSet.L_DIV;
						break;
					default:
						throw new Error("ArithmeticExpr4");
				}
				break;
			}
			case MODULO:
			{
				switch (commonType)
				{
					case GFIDataTypes.BYTE :
					case GFIDataTypes.CHAR :
					case GFIDataTypes.SHORT :
					case GFIDataTypes.INT :
						opInst = GFIVMInstructionSet.I_MOD;
						break;
					case GFIDataTypes.FLOAT :
					case GFIDataTypes.DOUBLE :
						opInst = GFIVMInstructionSet.D_MOD;
						break;
					case GFIDataTypes.LONG :
						opInst = GFIVMInstructionSet.L_MOD;
						break;
					default:
						throw new Error("ArithmeticExpr5");
				}
				break;
			}
			default:
			{
				// An operator code outside ADD..MODULO is rejected here, so toString never meets
				// an unknown oper.
				throw new Error("ArithmeticExpr6");
			}
		}

	}

	final int getType()
	{
		return commonType;
	}

	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList)
	{
		// Each conversion is emitted right after its own operand, so it acts on the value just
		// pushed rather than on the other operand.
		this.left.generateInstructions(inst, constPool, varList);
		if (leftConvInst != -1)
		{
			inst.addInstruction(leftConvInst, 0);
		}
		this.right.generateInstructions(inst, constPool, varList);
		if (rightConvInst != -1)
		{
			inst.addInstruction(rightConvInst, 0);
		}
		inst.addInstruction(this.opInst, 0);
	}

	/**
	 * Fully parenthesises the expression, so nested operands print unambiguously, e.g. ((a + b) *
	 * c).
	 */
	public final String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("(");
		buf.append(this.left);
		switch (oper)
		{
			case ADD:
			{
				buf.append(" + ");
				break;
			}
			case SUBTRACT:
			{
				buf.append(" - ");
				break;
			}
			case MULTIPLY:
			{
				buf.append(" * ");
				break;
			}
			case DIVIDE:
			{
				buf.append(" / ");
				break;
			}
			case MODULO:
			{
				buf.append(" % ");
				break;
			}
		}
		buf.append(this.right);
		buf.append(")");
		return buf.toString();
	}

}
