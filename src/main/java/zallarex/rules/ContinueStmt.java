/*
 * Emits a RESERVED2 placeholder carrying Integer.MIN_VALUE as its argument for continue, and
 * reports itself as terminal through isTerm.
 */
package zallarex.rules;

final class ContinueStmt
	extends Stmt
{

	final boolean isTerm()
	{
		return true;
	}
	
	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList)
	{
		// Fake instruction
		inst.addInstruction(GFIVMInstructionSet.RESERVED2, Integer.MIN_VALUE);
	}
	
	public final String toString()
	{
		return "continue;";
	}

}
