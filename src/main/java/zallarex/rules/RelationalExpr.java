/*
 * Represents one comparison between two expressions and yields a boolean. All checking happens in
 * the constructor, which rejects illegal operand types and records up to three opcodes: a
 * conversion for each side to their common data type, and the comparison itself.
 * generateInstructions then only replays those choices, pushing the left operand, its conversion,
 * the right operand, its conversion and the operator. A comparison against the NULL literal is
 * handled apart, as a one-operand null test on the other side.
 */
package zallarex.rules;

final class RelationalExpr extends Expr {
    /**
     * Single exception instances, created once and rethrown for each failure rather than built per
     * error.
     */
    private static final GFIRuleException NO_VOID = new GFIRuleException("Cannot perform relational operations on void");
    private static final GFIRuleException NO_NULL = new GFIRuleException("Cannot compare NULL and NULL");
    private static final GFIRuleException PRIMITIVE_NULL = new GFIRuleException("Cannot compare primitive data type with NULL");
    private static final GFIRuleException EQ_NE_NULL = new GFIRuleException("== and != are the only operations allowed on NULLs");

    /**
     * Operator codes supplied by the caller. NL and NG, printed as !< and !>, compile to the same
     * instructions as GE and LE.
     */
    static final int LT = 0;
    static final int LE = 1;
    static final int NL = 2;
    static final int GT = 3;
    static final int GE = 4;
    static final int NG = 5;
    static final int EQ = 6;
    static final int NE = 7;

    private Expr left, right;
    /**
     * In each of these three fields -1 means no instruction; the conversion fields stay -1 when a
     * side needs no conversion or when one side is NULL.
     */
    private int leftConvInst = -1;    // The instruction that is required to convert left to its common datatype 
    private int rightConvInst = -1;   // The instruction that is required to convert right to its common datatype
    private int opInst = -1;          // The instruction of the operation
    /**
     * Used only by toString; the instruction to run is already captured in opInst.
     */
    private int oper;

    /**
     * Does the following tasks for the operator for the left and right expressions.
     * <li>Checks if the operation allowed.
     * <li>Finds the common datatype for the left and right expressions.
     * <li>Determines the conversion and operation instruction.
     *
     * @param left  Left expression
     * @param oper  Operation
     * @param right Right expression
     * @throws GFIRuleException if the operation is not allowed or a common data type cannot be found between left and right.
     */
    RelationalExpr(Expr left, int oper, Expr right) throws GFIRuleException {
        this.oper = oper;
        this.left = left;
        this.right = right;
        // -1 is the type of the NULL literal
        if (left.getType() == GFIDataTypes.VOID || right.getType() == GFIDataTypes.VOID)
            throw NO_VOID;

        // The void check runs first, so a void operand compared with NULL reports the void error,
        // not a NULL error.
        if (left.getType() == -1 && right.getType() == -1)
            throw NO_NULL;

        // Left is NULL: only a string or entity operand may be tested against it, and only with EQ
        // or NE. For example, NULL == name and name == NULL both give NULL_EQ.
        if (left.getType() == -1) {
            if (right.getType() == GFIDataTypes.STRING || right.getType() == GFIDataTypes.ENTITY) {
                if (oper == EQ) {
                    // NULL_EQ and NULL_NE take a single operand. The NULL side is never pushed, so
                    // generateInstructions emits only the other expression.
                    opInst = GFIVMInstructionSet.NULL_EQ;
                } else if (oper == NE) {
                    opInst = GFIVMInstructionSet.NULL_NE;
                } else
                    throw EQ_NE_NULL;
            } else {
                throw PRIMITIVE_NULL;
            }
        } else if (right.getType() == -1) {
            if (left.getType() == GFIDataTypes.STRING || left.getType() == GFIDataTypes.ENTITY) {
                if (oper == EQ) {
                    opInst = GFIVMInstructionSet.NULL_EQ;
                } else if (oper == NE) {
                    opInst = GFIVMInstructionSet.NULL_NE;
                } else
                    throw EQ_NE_NULL;
            } else {
                throw PRIMITIVE_NULL;
            }
        } else {
            // With NULL ruled out, entities cannot be compared at all and strings only for
            // equality, so the operator switches below have a STRING case only under EQ and NE.
            if (left.getType() == GFIDataTypes.ENTITY || right.getType() == GFIDataTypes.ENTITY)
                throw new GFIRuleException("Cannot compare on entities");

            if (left.getType() == GFIDataTypes.STRING || right.getType() == GFIDataTypes.STRING)
                if (oper != EQ && oper != NE)
                    throw new GFIRuleException("== and != are the only operations allowed on strings");

            int leftType = left.getType();
            int rightType = right.getType();
            // Both sides are brought to commonType before comparing, so the operator is picked
            // from commonType alone, not from either side's own type.
            int commonType = GFIDataTypes.getCommonDataType(leftType, rightType);

            // A result of -1 means no conversion; generateInstructions checks for it before
            // emitting anything.
            leftConvInst = GFIDataTypes.getConversionOpCode(leftType, commonType);
            rightConvInst = GFIDataTypes.getConversionOpCode(rightType, commonType);

            // Each operator maps by commonType to one of three families: I_ opcodes for boolean,
            // byte, char, short and int, D_ opcodes for float and double, and L_ opcodes for long.
            // For example, LT with commonType DOUBLE gives D_LT.
            switch (oper) {
                case LT:
                    switch (commonType) {
                        case GFIDataTypes.BOOLEAN:
                        case GFIDataTypes.BYTE:
                        case GFIDataTypes.CHAR:
                        case GFIDataTypes.SHORT:
                        case GFIDataTypes.INT:
                            opInst = GFIVMInstructionSet.I_LT;
                            break;
                        case GFIDataTypes.FLOAT:
                        case GFIDataTypes.DOUBLE:
                            opInst = GFIVMInstructionSet.D_LT;
                            break;
                        case GFIDataTypes.LONG:
                            opInst = GFIVMInstructionSet.L_LT;
                            break;
                        // An Error rather than a GFIRuleException marks this as an internal
                        // inconsistency, not a mistake in the rule source; each default in these
                        // switches carries a distinct tag.
                        default:
                            throw new Error("RelationalExpr1");
                    }
                    break;

                case LE:
                // NG shares LE's opcodes.
                case NG:
                    switch (commonType) {
                        case GFIDataTypes.BOOLEAN:
                        case GFIDataTypes.BYTE:
                        case GFIDataTypes.CHAR:
                        case GFIDataTypes.SHORT:
                        case GFIDataTypes.INT:
                            opInst = GFIVMInstructionSet.I_LE;
                            break;
                        case GFIDataTypes.FLOAT:
                        case GFIDataTypes.DOUBLE:
                            opInst = GFIVMInstructionSet.D_LE;
                            break;
                        case GFIDataTypes.LONG:
                            opInst = GFIVMInstructionSet.L_LE;
                            break;
                        default:
                            throw new Error("RelationalExpr2");
                    }
                    break;

                case NL:
                // NL shares GE's opcodes.
                case GE:
                    switch (commonType) {
                        case GFIDataTypes.BOOLEAN:
                        case GFIDataTypes.BYTE:
                        case GFIDataTypes.CHAR:
                        case GFIDataTypes.SHORT:
                        case GFIDataTypes.INT:
                            opInst = GFIVMInstructionSet.I_GE;
                            break;
                        case GFIDataTypes.FLOAT:
                        case GFIDataTypes.DOUBLE:
                            opInst = GFIVMInstructionSet.D_GE;
                            break;
                        case GFIDataTypes.LONG:
                            opInst = GFIVMInstructionSet.L_GE;
                            break;
                        default:
                            throw new Error("RelationalExpr4");
                    }
                    break;

                case GT:
                    switch (commonType) {
                        case GFIDataTypes.BOOLEAN:
                        case GFIDataTypes.BYTE:
                        case GFIDataTypes.CHAR:
                        case GFIDataTypes.SHORT:
                        case GFIDataTypes.INT:
                            opInst = GFIVMInstructionSet.I_GT;
                            break;
                        case GFIDataTypes.FLOAT:
                        case GFIDataTypes.DOUBLE:
                            opInst = GFIVMInstructionSet.D_GT;
                            break;
                        case GFIDataTypes.LONG:
                            opInst = GFIVMInstructionSet.L_GT;
                            break;
                        default:
                            throw new Error("RelationalExpr3");
                    }
                    break;

                case EQ:
                    switch (commonType) {
                        case GFIDataTypes.BOOLEAN:
                        case GFIDataTypes.BYTE:
                        case GFIDataTypes.CHAR:
                        case GFIDataTypes.SHORT:
                        case GFIDataTypes.INT:
                            opInst = GFIVMInstructionSet.I_EQ;
                            break;
                        case GFIDataTypes.FLOAT:
                        case GFIDataTypes.DOUBLE:
                            opInst = GFIVMInstructionSet.D_EQ;
                            break;
                        case GFIDataTypes.LONG:
                            opInst = GFIVMInstructionSet.L_EQ;
                            break;
                        // Strings reach only EQ and NE, which use the object opcodes O_EQ and
                        // O_NE.
                        case GFIDataTypes.STRING:
                            opInst = GFIVMInstructionSet.O_EQ;
                            break;
                        default:
                            throw new Error("RelationalExpr5");
                    }
                    break;

                case NE:
                    switch (commonType) {
                        case GFIDataTypes.BOOLEAN:
                        case GFIDataTypes.BYTE:
                        case GFIDataTypes.CHAR:
                        case GFIDataTypes.SHORT:
                        case GFIDataTypes.INT:
                            opInst = GFIVMInstructionSet.I_NE;
                            break;
                        case GFIDataTypes.FLOAT:
                        case GFIDataTypes.DOUBLE:
                            opInst = GFIVMInstructionSet.D_NE;
                            break;
                        case GFIDataTypes.LONG:
                            opInst = GFIVMInstructionSet.L_NE;
                            break;
                        case GFIDataTypes.STRING:
                            opInst = GFIVMInstructionSet.O_NE;
                            break;
                        default:
                            throw new Error("RelationalExpr6");
                    }
                    break;

                // An operator code outside 0 to 7 is an Error.
                default:
                    throw new Error("RelationalExpr7");
            }
        }
    }

    final int getType() {
        // Always BOOLEAN whatever the operands, which lets the result serve as an if condition.
        return GFIDataTypes.BOOLEAN;
    }

    final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList) {
        // Tests the same side as the constructor did, so the one-operand NULL_EQ or NULL_NE
        // receives exactly one value; the NULL literal itself is never generated.
        if (left.getType() == -1) {
            right.generateInstructions(inst, constPool, varList);
            inst.addInstruction(opInst, 0);
        } else if (right.getType() == -1) {
            left.generateInstructions(inst, constPool, varList);
            inst.addInstruction(opInst, 0);
        } else {
            // Each conversion is emitted right after its own operand, while that value is on top
            // of the stack; converting only after both were pushed would act on the wrong value.
            // For example, when commonType is INT and neither side needs conversion, x < 5 emits
            // the code for x, then I_CONST 5, then I_LT.
            left.generateInstructions(inst, constPool, varList);
            if (leftConvInst != -1) inst.addInstruction(leftConvInst, 0); // Convert left to common data type
            right.generateInstructions(inst, constPool, varList);
            if (rightConvInst != -1) inst.addInstruction(rightConvInst, 0); // Convert right to common data type
            inst.addInstruction(opInst, 0);
        }
    }

    /** Returns the expression in String */
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("(");
        buf.append(left);
        // An operator code outside the known eight prints nothing between the operands.
        switch (oper) {
            case LT: buf.append(" < "); break;
            case LE: buf.append(" <= "); break;
            case NL: buf.append(" !< "); break;
            case GT: buf.append(" > "); break;
            case GE: buf.append(" >= "); break;
            case NG: buf.append(" !> "); break;
            case EQ: buf.append(" == "); break;
            case NE: buf.append(" != "); break;
        }
        buf.append(right);
        buf.append(")");
        return buf.toString();
    }
}
