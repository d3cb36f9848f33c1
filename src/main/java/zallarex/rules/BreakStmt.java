/*
 * Emits a RESERVED1 placeholder with argument 0 for break, and reports itself as terminal through
 * isTerm.
 */
package zallarex.rules;

final class BreakStmt
	extends Stmt
{

	final boolean isTerm()
	{
		return true;
	}
	
	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList)
	{
		// Fake instruction
		inst.addInstruction(GFIVMInstructionSet.RESERVED1, 0);
	}
	
	public final String toString()
	{
		return "break;";
	}

}
