package zallarex.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Operand stack of the rule VM: one stack of int words and one of objects. A long or double takes
 * two int words, low word first, so the VM can move it as two ints. Stacks are pooled per container
 * name and reused by later executions.
 */
final class GFIVMOperandStack {
    /** Free stacks by container name. */
    private static final HashMap pool = new HashMap();

    private int[] iStack = new int[16];
    private int iTop = 0;
    private Object[] oStack = new Object[16];
    private int oTop = 0;

    private GFIVMOperandStack() {
    }

    /** Takes a free stack of the container from the pool, or makes a new one. */
    static final synchronized GFIVMOperandStack createOperandStack(String containerName) {
        ArrayList free = (ArrayList)pool.get(containerName);
        if (free == null || free.isEmpty()) return new GFIVMOperandStack();
        return (GFIVMOperandStack)free.remove(free.size() - 1);
    }

    /** Empties the stack, which may hold leftovers of a failed execution, and returns it to the pool. */
    static final synchronized void deleteOperandStack(String containerName, GFIVMOperandStack stack) {
        stack.iTop = 0;
        Arrays.fill(stack.oStack, 0, stack.oTop, null);
        stack.oTop = 0;
        ArrayList free = (ArrayList)pool.get(containerName);
        if (free == null) pool.put(containerName, free = new ArrayList());
        free.add(stack);
    }

    final void pushI(int value) {
        if (iTop == iStack.length) {
            int[] temp = new int[iStack.length * 2];
            System.arraycopy(iStack, 0, temp, 0, iTop);
            iStack = temp;
        }
        iStack[iTop++] = value;
    }

    final int popI() {
        return iStack[--iTop];
    }

    final void pushL(long value) {
        pushI((int)value);
        pushI((int)(value >>> 32));
    }

    final long popL() {
        int hi = popI();
        return GFIVM.longIt(hi, popI());
    }

    final void pushD(double value) {
        pushL(Double.doubleToRawLongBits(value));
    }

    final double popD() {
        return Double.longBitsToDouble(popL());
    }

    final void pushO(Object value) {
        if (oTop == oStack.length) {
            Object[] temp = new Object[oStack.length * 2];
            System.arraycopy(oStack, 0, temp, 0, oTop);
            oStack = temp;
        }
        oStack[oTop++] = value;
    }

    final Object popO() {
        Object value = oStack[oTop - 1];
        oStack[--oTop] = null;
        return value;
    }
}
