package zallarex.rules;

/**
 * A statement of a soft rule's syntax tree.
 */
abstract class Stmt {
    /** True if control never passes to the statement after this one (return, throw, break...). */
    abstract boolean isTerm();

    abstract void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList);
}
