/*
 * A shared, stateless empty statement: one instance, no instructions emitted, not terminal,
 * printed as a lone semicolon.
 */
package zallarex.rules;

final class EmptyStmt
	extends Stmt
{
	static final EmptyStmt INSTANCE = new EmptyStmt();
	
	private EmptyStmt()
	{
	}

	final boolean isTerm()
	{
		return false;
	}

	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList)
	{
	}

	public final String toString()
	{
		return ";";
	}
}
