/*
 * Holds a constant from rule source, tagged with its data type, and turns it into one push
 * instruction. The constructor normalises the text once, and generateInstructions later picks the
 * opcode by type. Small integer values travel inline in the operand; other values go into the
 * constant pool and the instruction carries the pool index. The shared NULL_LITERAL, recognised by
 * identity, has type -1, which RelationalExpr reads as NULL.
 */
package zallarex.rules;

final class LiteralExpr extends Expr {
    /**
     * Compared by identity in generateInstructions; another LiteralExpr built with the same
     * arguments would reach the default branch there and throw.
     */
    static final LiteralExpr NULL_LITERAL = new LiteralExpr(null, -1);

    private int type;
    private String value;

    /** Literal of the given data type. Entity literals should always have a null value; only the NULL literal is created without a value. */
    LiteralExpr(String value, int type) {
        this.type = type;
        // A null value skips the type switch and leaves value null, so any type is accepted here,
        // including ENTITY or -1.
        if (value == null) return;

        switch (type) {
            case GFIDataTypes.BOOLEAN : this.value = value; break;
            case GFIDataTypes.CHAR : this.value = value; break;
            case GFIDataTypes.BYTE:
            case GFIDataTypes.SHORT:
            case GFIDataTypes.INT:
            case GFIDataTypes.FLOAT:
            case GFIDataTypes.DOUBLE:
            // Strips one trailing suffix so the number parsers in generateInstructions accept the
            // text: "10L" becomes "10" and "2.5f" becomes "2.5".
            case GFIDataTypes.LONG: if (value.endsWith("l") || value.endsWith("L") || value.endsWith("f") || value.endsWith("F") || value.endsWith("d") || value.endsWith("D"))
                this.value = value.substring(0,value.length()-1);
                      else
                this.value = value; break;
            case GFIDataTypes.STRING: this.value = value; break;
            default: throw new Error("LiteralExpr");
        }
    }

    final int getType() {
        return type;
    }

    final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList) {
        if ( this == NULL_LITERAL) {
            inst.addInstruction(GFIVMInstructionSet.O_CONST, constPool.getSIndex(null));
            return;
        }

        switch (type) {
            case GFIDataTypes.BOOLEAN:
                // intern makes == compare content against the literal, so exactly "true" pushes 1
                // and any other text pushes 0.
                if (value.intern()=="true") {
                    inst.addInstruction(GFIVMInstructionSet.I_CONST, 1);
                } else {
                    inst.addInstruction(GFIVMInstructionSet.I_CONST, 0);
                }
                break;

            case GFIDataTypes.BYTE:
            case GFIDataTypes.SHORT:
            case GFIDataTypes.INT:
                // Values that fit into the 24 bit operand are stored directly in the instruction
                Integer i = new Integer(value);
                if (i.intValue() <= GFIVMInstructionSet.MAX_VALUE) {
                    inst.addInstruction(GFIVMInstructionSet.I_CONST, i.intValue());
                } else {
                    inst.addInstruction(GFIVMInstructionSet.II_CONST, constPool.getLIndex(i.intValue()));
                }
                break;

            case GFIDataTypes.CHAR:
                // Pushes the code of the first character, so 'A' gives I_CONST 65.
                inst.addInstruction(GFIVMInstructionSet.I_CONST, (new Character(value.toCharArray()[0])).charValue());
                break;

            case GFIDataTypes.FLOAT:
            case GFIDataTypes.DOUBLE:
                // Float literals are parsed as Double here, so float and double share D_CONST and
                // one kind of pool entry.
                inst.addInstruction(GFIVMInstructionSet.D_CONST, constPool.getDIndex(new Double(value)));
                break;

            case GFIDataTypes.LONG:
                Long l = new Long(value);
                // Small longs go inline as an int operand through L_CONST; larger ones use
                // LL_CONST with a pool index from the same getLIndex that II_CONST uses.
                if (l.longValue() <= GFIVMInstructionSet.MAX_VALUE) {
                    inst.addInstruction(GFIVMInstructionSet.L_CONST, l.intValue());
                } else {
                    inst.addInstruction(GFIVMInstructionSet.LL_CONST, constPool.getLIndex(l.longValue()));
                }
                break;

            case GFIDataTypes.STRING:
                inst.addInstruction(GFIVMInstructionSet.O_CONST, constPool.getSIndex(value.intern()));
                break;

            default:
                throw new Error("LiteralExpr");
        }
    }

    public final String toString() {
        if (type == GFIDataTypes.STRING) {
            return "\""+value+"\"";
        } else if (type == GFIDataTypes.CHAR) {
            return "'"+value+"'";
        } else {
            return value;
        }
    }
}
