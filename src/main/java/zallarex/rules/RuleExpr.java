package zallarex.rules;

import java.util.ArrayList;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

final class RuleExpr extends Expr {
    private GFIRule rule;
    private ArrayList params;

    /**
     * @param rule The rule on which the expression is to be performed.
     * @param params The parameters to call the rule with.
     * @throws GFIRuleException If the number of parameters don't match with that of the rule being invoked, or if a conversion between the parameter type and required parameter type is not possible.
     */
    RuleExpr(GFIRule rule, ArrayList params) throws GFIRuleException {
        ParamList paramList = rule.getParamList();
        // The argument count must match exactly before any argument type is checked.
        if (paramList.getParamCount() != params.size()) throw new GFIRuleException("Argument Mismatch @ invoke " + rule);
        for (int i = 0; i < params.size(); i++) {
            Expr e = (Expr) params.get(i);
            // The result is discarded. The call is made only to reject an argument that cannot be
            // converted to its parameter type.
            GFIDataTypes.getConversionOpCode(e.getType(), paramList.getParamAt(i).getDataType());
        }
        this.rule = rule;
        this.params = params;
    }

    final int getType() {
        return rule.getReturnDataType();
    }

    /**
     * @throws Error If a common datatype cannot be found for a parameter. This will not happen, as this is already checked during creation.
     */
    final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList) {
        // Logging calls below the priority of the root logger generate no instructions.
        if (rule == GFIDefaultHardRules.FATAL_HARD_RULE) {
            // The level is read when code is generated, so a later change to the root level does
            // not affect rules that were already generated. When skipped, no instructions are
            // emitted, not even for the arguments.
            if (Category.getInstance(RuleExpr.class.getName()).getRoot().getPriority().toInt() > Priority.FATAL.toInt()) return;
        } else if (rule == GFIDefaultHardRules.ERROR_HARD_RULE) {
            if (Category.getInstance(RuleExpr.class.getName()).getRoot().getPriority().toInt() > Priority.ERROR.toInt()) return;
        } else if (rule == GFIDefaultHardRules.WARN_HARD_RULE) {
            if (Category.getInstance(RuleExpr.class.getName()).getRoot().getPriority().toInt() > Priority.WARN.toInt()) return;
        } else if (rule == GFIDefaultHardRules.DEBUG_HARD_RULE) {
            if (Category.getInstance(RuleExpr.class.getName()).getRoot().getPriority().toInt() > Priority.DEBUG.toInt()) return;
        }

        // This is to load the parameters onto the stack.
        ParamList paramList = rule.getParamList();
        // Arguments are pushed from left to right, each one converted to its parameter type before
        // the next is pushed, and then the call opcode follows.
        for (int i = 0; i < params.size(); i++) {
            Expr e = (Expr) params.get(i);
            e.generateInstructions(inst, constPool, varList);
            try {
                int conv = GFIDataTypes.getConversionOpCode(e.getType(), paramList.getParamAt(i).getDataType());
                if (conv != -1) inst.addInstruction(conv, 0);
            } catch (GFIRuleException willNotOccur) {
                throw new Error(willNotOccur.getMessage());
            }
        }
        // The call opcode depends on the rule kind, and the location operand is interpreted by
        // that opcode. Anything that is not a soft rule, action or resource is called as a hard
        // rule.
        if (rule instanceof GFISoftRule) {               // Call to soft rule
            inst.addInstruction(GFIVMInstructionSet.SINVOKE, rule.getLocation());
        } else if (rule instanceof GFIAction) {               // Call to action
            inst.addInstruction(GFIVMInstructionSet.AINVOKE, rule.getLocation());
        } else if (rule instanceof GFIResource) {               // Call to resource
            inst.addInstruction(GFIVMInstructionSet.RINVOKE, rule.getLocation());
        } else {                                   // Call to hard rule
            inst.addInstruction(GFIVMInstructionSet.HINVOKE, rule.getLocation());
        }

    }

    public final String toString() {
        StringBuffer buf = new StringBuffer();
        if (rule instanceof GFIAction)
            buf.append("GFIAction.");
        else if (rule instanceof GFIResource)
            buf.append("GFIResource.");
        buf.append(rule.getName());
        buf.append("(");
        for (int i = 0; i < params.size(); i++) {
            buf.append(params.get(i));
            // Every argument is followed by a comma, so two arguments print as "f(a,b,)".
            buf.append(",");
        }
        buf.append(")");
        return buf.toString();
    }
}
