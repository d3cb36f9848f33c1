package zallarex.rules;

/**
 * The saved frame of a soft rule that called another soft rule: where it is in the container, its
 * variables and the index of the call instruction.
 */
final class GFIVMStackEntry {
    final int ruleIndex;
    final GFIVMVariableList varList;
    final int i;

    GFIVMStackEntry(int ruleIndex, GFIVMVariableList varList, int i) {
        this.ruleIndex = ruleIndex;
        this.varList = varList;
        this.i = i;
    }
}
