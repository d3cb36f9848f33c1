package zallarex.rules;

/**
 * An expression of a soft rule's syntax tree.
 */
abstract class Expr {
    /** The data type code of the value (0 to 10), or -1 for the null literal. */
    abstract int getType();

    /** Adds the instructions that leave the value on the operand stack. */
    abstract void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList);
}
