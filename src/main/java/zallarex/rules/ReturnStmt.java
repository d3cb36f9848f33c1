package zallarex.rules;

final class ReturnStmt extends Stmt {
    private Expr expr;
    private int instruction = -1;

    /**
     * This initializes the object with the information that whether it
     * should be a void return or return of a value, and if return of a value,
     * the Expr that returns the value.
     * @param returnType The datatype of the rule which contains this return statement. This is important for type checking and conversion
     *                   For void returns, this should always be the void data type.
     * @param expr The expression that should return the value to be returned. If this is null, then it is a void type return.
     * @throws GFIRuleException If a non-void rule returns no value, a void rule returns a value, or the value cannot be converted to the return datatype.
     */
    ReturnStmt(int returnType, Expr expr) throws GFIRuleException {
        // A value-less return is allowed only in a void rule.
        if (expr == null) {
            if (returnType != GFIDataTypes.VOID)
                throw new GFIRuleException("Return without value");
        } else {
            if (returnType == GFIDataTypes.VOID)
                throw new GFIRuleException("Cannot return values on void return");
            // The result is discarded. The call is made for its exception when the value cannot be
            // converted to the return type.
            GFIDataTypes.getCommonDataType(expr.getType(), returnType);
            // -1 means the value already has the return type.
            instruction = GFIDataTypes.getConversionOpCode(expr.getType(), returnType);
        }
        this.expr = expr;
    }

    /** Tells Statement block that this is a terminal statement and so does not require a second terminal statement */
    final boolean isTerm() {
        // Because this is terminal, enclosing if blocks add no jump after a block that ends in
        // return.
        return true;
    }

    /** Generates the instruction set for the return statement. */
    final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList) {
        if (expr != null)
            expr.generateInstructions(inst, constPool, varList);
        if (instruction != -1 )            // Converts the value to the return datatype.
            inst.addInstruction(instruction, 0);
        inst.addInstruction(GFIVMInstructionSet.RETURN, 0);
    }

    /** Returns the return statement as String. */
    public final String toString() {
        // A void return prints as "return null;".
        return "return " + expr + ";";
    }
}
