package zallarex.rules;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An if, else-if and else chain, stored as (condition, block) pairs. A null condition may only be
 * the last pair, where it stands for else.
 */
final class IfStmt extends Stmt {
    private ArrayList exprStmtList = new ArrayList(0);

    /** This is a real terminal statement only if there is an else-block and the last statement of every block is terminal. */
    final boolean isTerm() {
        // A single pair is never terminal, since a false condition falls through past it.
        if (exprStmtList.size() > 1) {
            Expr expr = ((ExprStmt)exprStmtList.get(exprStmtList.size()-1)).expr;
            if (expr == null) {   // Else-block found as terminal block
                for (int i = 0; i < exprStmtList.size(); i++) {
                    Stmt stmt = ((ExprStmt)exprStmtList.get(i)).stmtList.getLastStmt();
                    // If a block does not have a terminal statement, this as a whole is not terminal
                    if (stmt == null) return false;
                    if (!stmt.isTerm()) return false;
                }
                return true;
            } else {   // Else-block not found.
                return false;
            }
        } else {  // If does not have an else-block
            return false;
        }
    }

    /** Add a new pair of expression and statement list. The last one can have an expr as null, which signifies else.
      * @throws GFIRuleException If Expr is not a boolean expression */
    final void addExprStmt(Expr expr, StmtList stmtList) throws GFIRuleException {
        // A null expr marks the else block and is not type-checked.
        if (expr != null && expr.getType() != GFIDataTypes.BOOLEAN) throw new GFIRuleException("Incompatible type for if. Can't convert " + expr.getType() + " to boolean");
        exprStmtList.add(new ExprStmt(expr, stmtList));
    }

    class ExprStmt {
        Expr expr;
        StmtList stmtList;

        public ExprStmt(Expr expr, StmtList stmtList) {
            this.expr = expr;
            this.stmtList = stmtList;
        }
    }

    final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList) {
        int startOfIf = inst.length();
        for (int i = 0; i < exprStmtList.size(); i++) {
            ExprStmt exprStmt = (ExprStmt) exprStmtList.get(i);
            int nextBlockAddress = -1;
            if (exprStmt.expr != null) {
                exprStmt.expr.generateInstructions(inst, constPool, varList);
                // Skips the following jump if the condition holds
                inst.addInstruction(GFIVMInstructionSet.COND_BRCH, inst.length()+2);
                // Jump to the next block; the address is filled in after the block is generated
                inst.addInstruction(GFIVMInstructionSet.BRCH, 0);
                nextBlockAddress = inst.length() - 1;
            }

            // Adds the statements inside the block
            Iterator iter = exprStmt.stmtList.iterator();
            while (iter.hasNext()) {
                ((Stmt)iter.next()).generateInstructions(inst, constPool, varList);
            }
            if (exprStmt.expr != null) {
                Stmt stmt = exprStmt.stmtList.getLastStmt();
                if (stmt == null) {
                    // A block that can fall through needs a jump to the end of the whole if. That
                    // end is not known yet, so a RESERVED3 placeholder with all operand bits set marks
                    // it. A block ending in a terminal statement gets no placeholder.
                    inst.addInstruction(GFIVMInstructionSet.RESERVED3, GFIVMInstructionSet.MAX_VALUE);
                } else {
                    if (!stmt.isTerm())
                        inst.addInstruction(GFIVMInstructionSet.RESERVED3, GFIVMInstructionSet.MAX_VALUE);
                }
                // This is patched after the placeholder, so a false condition skips the block and
                // its trailing jump and lands on the next condition. The else block needs neither,
                // since it is last.
                inst.setInstructionAt(nextBlockAddress, GFIVMInstructionSet.BRCH, inst.length());
            }

        }
        int endOfIf = inst.length();

        // Goes through all the place holders (opcode RESERVED3) and replaces them with jumps to the end of the if-block
        // This is done at the end because we do not know where exactly the end of all if-blocks would be
        // until all the instructions have been generated
        for (int i = startOfIf; i < endOfIf; i++) {
            // The opcode is in the top 8 bits and the operand in the low 24. A nested if has
            // already rewritten its own placeholders before returning, so the only remaining RESERVED3 placeholders
            // are the ones this chain emitted.
            if (inst.inst[i] >>> 24 == GFIVMInstructionSet.RESERVED3) {
                int address = inst.inst[i] & GFIVMInstructionSet.MAX_VALUE;
                if (address == GFIVMInstructionSet.MAX_VALUE) address = endOfIf;
                inst.setInstructionAt(i, GFIVMInstructionSet.BRCH, address);
            }
        }
    }

    public final String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < exprStmtList.size(); i++) {
            ExprStmt es = (ExprStmt) exprStmtList.get(i);
            if (i!=0) buf.append(" else ");
            if (es.expr != null) {
                buf.append("if");
                buf.append("(");
                buf.append(es.expr);
                buf.append(")");
            }
            buf.append(" {\n");
            buf.append(es.stmtList);
            buf.append("}");
        }
        return buf.toString();
    }
}
