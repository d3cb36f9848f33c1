/*
 * Interprets compiled rule code. execute reads packed 32-bit instructions from the current soft
 * rule and works them against a caller-supplied operand stack and the rule's variable list. A call
 * to another soft rule saves the caller's frame on a local stack and swaps the instruction array
 * in place, with no Java recursion. Calls to hard rules, actions and resources go through
 * createParamListHolder and pushResultToStack, which convert between stack words and boxed values
 * by declared data type. Reflective methods from the constant pool read and write object
 * properties. At the outermost RETURN, popResultFromStack boxes the final value.
 */
package zallarex.rules;

import java.util.Stack;

/**
 * Has only static members and a private constructor, so callers use execute directly and never
 * create an instance.
 */
final class GFIVM
{

    /**
     * One shared zero-length argument array serves every no-argument reflective getter call, so
     * the getter opcodes allocate nothing for arguments.
     */
    private static final Object NO_PARAMS[] = new Object[0];

    /**
     * Private so that no instance can be made; every member is static.
     */
    private GFIVM()
    {
    }

    /**
     * Runs until RETURN executes with no pending calls; the loop has no other normal exit. The
     * operand stack is shared by every nested rule and must hold the result when the outermost
     * rule returns.
     */
    static final Object execute(GFISoftRule initialRule, GFIVMVariableList initialVarList, GFIVMOperandStack opStack)
        throws GFIRuleException
    {
        // rule, varList and inst describe the frame that is running now. SINVOKE and RETURN
        // replace all three together, so they always refer to the same rule.
        GFISoftRule rule = initialRule;
        GFIVMVariableList varList = initialVarList;
        // Starts at -1 because the loop increments before decoding, so the first instruction read
        // is inst[0]. Every jump below sets i to one less than its target for the same reason.
        int i = -1;
        int inst[] = rule.getInstructionSet().inst;
        // Holds one GFIVMStackEntry for each pending soft-rule call. Empty means the running rule
        // is the outermost one.
        Stack invStack = new Stack();
        // The container and constant pool are taken once from the initial rule and are not changed
        // by SINVOKE or RETURN. Every nested soft rule therefore resolves rule indexes, string,
        // number and method constants through the initial rule's container.
        GFIRuleContainer container = rule.getContainer();
        GFIVMConstPool constPool = container.getConstPool();
        // Scratch holder for the operand of two-slot loads and stores, which use it twice.
        int opValue = 0;
        // Repeats until a RETURN finds the invocation stack empty or an instruction throws.
        // Running past the end of inst without a RETURN raises ArrayIndexOutOfBoundsException, so
        // every path in an instruction stream must end in RETURN.
        do
        {
            i++;
            // Each instruction holds the opcode in the top 8 bits and its operand in the low 24 bits.
            switch(inst[i] >>> 24)
            {
            // Copies numData[n] onto the stack and leaves the slot unchanged. numData holds
            // int-sized words and objData holds references, and the two are indexed separately.
            case GFIVMInstructionSet.I_LOAD:
                opStack.pushI(varList.numData[inst[i] & GFIVMInstructionSet.MAX_VALUE]);
                break;

            // Pushes the reference in objData[n], which may be null.
            case GFIVMInstructionSet.O_LOAD:
                opStack.pushO(varList.objData[inst[i] & GFIVMInstructionSet.MAX_VALUE]);
                break;

            // numData[n + 1] is pushed first, so numData[n] ends up on top. D_STORE and L_STORE pop in
            // the matching order, so a load followed by a store puts both slots back where they
            // were.
            case GFIVMInstructionSet.D_LOAD:
            // A two-slot value at n also takes n + 1, so the next free slot for another value is n
            // + 2.
            case GFIVMInstructionSet.L_LOAD:
                opValue = inst[i] & GFIVMInstructionSet.MAX_VALUE;
                opStack.pushI(varList.numData[opValue + 1]);
                opStack.pushI(varList.numData[opValue]);
                break;

            case GFIVMInstructionSet.I_STORE:
                // Pops one int word into numData[n] and overwrites what was there.
                varList.numData[inst[i] & GFIVMInstructionSet.MAX_VALUE] = opStack.popI();
                break;

            case GFIVMInstructionSet.O_STORE:
                varList.objData[inst[i] & GFIVMInstructionSet.MAX_VALUE] = opStack.popO();
                break;

            case GFIVMInstructionSet.D_STORE:
            case GFIVMInstructionSet.L_STORE:
                opValue = inst[i] & GFIVMInstructionSet.MAX_VALUE;
                varList.numData[opValue] = opStack.popI();
                varList.numData[opValue + 1] = opStack.popI();
                break;

            case GFIVMInstructionSet.I_CONST:
                // The operand is an unsigned 24-bit field, so this pushes only 0 to 16777215.
                // Negative or larger int constants come from the long pool through II_CONST.
                opStack.pushI(inst[i] & GFIVMInstructionSet.MAX_VALUE);
                break;

            case GFIVMInstructionSet.D_CONST:
                {
                    // A double takes two consecutive doubleConstPool words, the high word at index
                    // and the low word at index + 1, and doubleIt joins them. The operand is
                    // therefore the index of the high word.
                    int index = inst[i] & GFIVMInstructionSet.MAX_VALUE;
                    opStack.pushD(doubleIt(constPool.doubleConstPool[index], constPool.doubleConstPool[index + 1]));
                }
                break;

            case GFIVMInstructionSet.L_CONST:
                // The 24-bit operand is widened to a long, so only 0 to 16777215 can come inline.
                // Other longs use LL_CONST.
                opStack.pushL(inst[i] & GFIVMInstructionSet.MAX_VALUE);
                break;

            case GFIVMInstructionSet.O_CONST:
                {
                    int index = inst[i] & GFIVMInstructionSet.MAX_VALUE;
                    // The operand indexes strConstPool directly, one slot per string.
                    opStack.pushO(constPool.strConstPool[index]);
                }
                break;

            case GFIVMInstructionSet.I_NEG:
                // Negation wraps at the edge of the int range: -Integer.MIN_VALUE is still
                // Integer.MIN_VALUE. L_NEG behaves the same way for long.
                opStack.pushI(-opStack.popI());
                break;

            case GFIVMInstructionSet.D_NEG:
                opStack.pushD(-opStack.popD());
                break;

            case GFIVMInstructionSet.L_NEG:
                opStack.pushL(-opStack.popL());
                break;

            case GFIVMInstructionSet.I_ADD:
                // Addition and multiplication are commutative, so pop order does not matter here.
                // Overflow wraps as in Java: Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
                opStack.pushI(opStack.popI() + opStack.popI());
                break;

            case GFIVMInstructionSet.D_ADD:
                opStack.pushD(opStack.popD() + opStack.popD());
                break;

            case GFIVMInstructionSet.L_ADD:
                opStack.pushL(opStack.popL() + opStack.popL());
                break;

            case GFIVMInstructionSet.O_ADD:
                {
                    // The top object is the right-hand side and is popped first.
                    // StringBuffer.append writes a null as "null", so "ab" below "cd" gives "abcd"
                    // and "ab" below null gives "abnull". Objects that are not strings are
                    // appended through toString.
                    Object o = opStack.popO();
                    opStack.pushO((new StringBuffer()).append("").append(opStack.popO()).append(o).toString());
                }
                break;

            case GFIVMInstructionSet.I_SUB:
                // The right operand is popped first, so the result is second-from-top minus top:
                // with 7 below 3, it pushes 4. D_SUB and L_SUB follow the same order.
                opStack.pushI(-opStack.popI() + opStack.popI());
                break;

            case GFIVMInstructionSet.D_SUB:
                opStack.pushD(-opStack.popD() + opStack.popD());
                break;

            case GFIVMInstructionSet.L_SUB:
                opStack.pushL(-opStack.popL() + opStack.popL());
                break;

            case GFIVMInstructionSet.I_MULT:
                opStack.pushI(opStack.popI() * opStack.popI());
                break;

            case GFIVMInstructionSet.D_MULT:
                opStack.pushD(opStack.popD() * opStack.popD());
                break;

            case GFIVMInstructionSet.L_MULT:
                opStack.pushL(opStack.popL() * opStack.popL());
                break;

            case GFIVMInstructionSet.I_DIV:
                {
                    // The lhs and rhs locals keep the operand order: second-from-top divided by
                    // top. Integer division truncates toward zero, so -7 / 2 gives -3, and a zero
                    // divisor throws ArithmeticException out of execute.
                    int rhs = opStack.popI();
                    int lhs = opStack.popI();
                    opStack.pushI(lhs / rhs);
                }
                break;

            case GFIVMInstructionSet.D_DIV:
                {
                    // Double division never throws: 1.0 / 0.0 gives Infinity and 0.0 / 0.0 gives
                    // NaN.
                    double rhs = opStack.popD();
                    double lhs = opStack.popD();
                    opStack.pushD(lhs / rhs);
                }
                break;

            case GFIVMInstructionSet.L_DIV:
                {
                    long rhs = opStack.popL();
                    long lhs = opStack.popL();
                    // Like I_DIV, this truncates and throws ArithmeticException on a zero divisor.
                    // Long.MIN_VALUE / -1 wraps to Long.MIN_VALUE.
                    opStack.pushL(lhs / rhs);
                }
                break;

            case GFIVMInstructionSet.I_MOD:
                {
                    // The remainder takes the sign of the dividend: -7 % 2 gives -1 and 7 % -2
                    // gives 1. A zero divisor throws ArithmeticException, while D_MOD gives NaN
                    // instead.
                    int rhs = opStack.popI();
                    int lhs = opStack.popI();
                    opStack.pushI(lhs % rhs);
                }
                break;

            case GFIVMInstructionSet.D_MOD:
                {
                    double rhs = opStack.popD();
                    double lhs = opStack.popD();
                    opStack.pushD(lhs % rhs);
                }
                break;

            case GFIVMInstructionSet.L_MOD:
                {
                    long rhs = opStack.popL();
                    long lhs = opStack.popL();
                    opStack.pushL(lhs % rhs);
                }
                break;

            case GFIVMInstructionSet.I_EQ:
                // Equality results are int 1 or 0, so COND_BRCH, NOT, AND and OR can use them. Pop
                // order does not matter for == and !=.
                if(opStack.popI() == opStack.popI())
                    opStack.pushI(1);
                else
                    opStack.pushI(0);
                break;

            case GFIVMInstructionSet.D_EQ:
                // NaN never equals itself, so D_EQ pushes 0 and D_NE pushes 1 when either side is NaN.
                // 0.0 and -0.0 compare equal.
                if(opStack.popD() == opStack.popD())
                    opStack.pushI(1);
                else
                    opStack.pushI(0);
                break;

            case GFIVMInstructionSet.L_EQ:
                if(opStack.popL() == opStack.popL())
                    opStack.pushI(1);
                else
                    opStack.pushI(0);
                break;

            case GFIVMInstructionSet.O_EQ:
                {
                    // o1 is the top object. Two nulls count as equal and a single null as unequal.
                    // Otherwise o1.equals(o2) decides, so the top object's class picks the equals
                    // method; Strings compare by content, not identity.
                    Object o1 = opStack.popO();
                    Object o2 = opStack.popO();
                    if(o1 == null || o2 == null)
                        if(o1 == null && o2 == null)
                            opStack.pushI(1);
                        else
                            opStack.pushI(0);
                    else
                    if(o1.equals(o2))
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.I_NE:
                if(opStack.popI() != opStack.popI())
                    opStack.pushI(1);
                else
                    opStack.pushI(0);
                break;

            case GFIVMInstructionSet.D_NE:
                if(opStack.popD() != opStack.popD())
                    opStack.pushI(1);
                else
                    opStack.pushI(0);
                break;

            case GFIVMInstructionSet.L_NE:
                if(opStack.popL() != opStack.popL())
                    opStack.pushI(1);
                else
                    opStack.pushI(0);
                break;

            case GFIVMInstructionSet.O_NE:
                {
                    // The exact opposite of O_EQ: it pushes 0 wherever O_EQ would push 1.
                    Object o1 = opStack.popO();
                    Object o2 = opStack.popO();
                    if(o1 == null || o2 == null)
                        if(o1 == null && o2 == null)
                            opStack.pushI(0);
                        else
                            opStack.pushI(1);
                    else
                    if(o1.equals(o2))
                        opStack.pushI(0);
                    else
                        opStack.pushI(1);
                }
                break;

            case GFIVMInstructionSet.I_GT:
                {
                    // In ordered comparisons the top word is the right-hand side. With 5 below 3,
                    // I_GT pushes 1 because 5 > 3. Every GT, GE, LT and LE variant pops in this
                    // order.
                    int rhs = opStack.popI();
                    int lhs = opStack.popI();
                    if(lhs > rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.D_GT:
                {
                    // Any comparison with NaN is false, so D_GT, D_GE, D_LT and D_LE all push 0
                    // when either side is NaN.
                    double rhs = opStack.popD();
                    double lhs = opStack.popD();
                    if(lhs > rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.L_GT:
                {
                    long rhs = opStack.popL();
                    long lhs = opStack.popL();
                    if(lhs > rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.I_GE:
                {
                    int rhs = opStack.popI();
                    int lhs = opStack.popI();
                    if(lhs >= rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.D_GE:
                {
                    double rhs = opStack.popD();
                    double lhs = opStack.popD();
                    if(lhs >= rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.L_GE:
                {
                    long rhs = opStack.popL();
                    long lhs = opStack.popL();
                    if(lhs >= rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.I_LT:
                {
                    int rhs = opStack.popI();
                    int lhs = opStack.popI();
                    if(lhs < rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.D_LT:
                {
                    double rhs = opStack.popD();
                    double lhs = opStack.popD();
                    if(lhs < rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.L_LT:
                {
                    long rhs = opStack.popL();
                    long lhs = opStack.popL();
                    if(lhs < rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.I_LE:
                {
                    int rhs = opStack.popI();
                    int lhs = opStack.popI();
                    if(lhs <= rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.D_LE:
                {
                    double rhs = opStack.popD();
                    double lhs = opStack.popD();
                    if(lhs <= rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.L_LE:
                {
                    long rhs = opStack.popL();
                    long lhs = opStack.popL();
                    if(lhs <= rhs)
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                break;

            case GFIVMInstructionSet.I_TO_D:
                // Widening an int to a double or a long is exact.
                opStack.pushD(opStack.popI());
                break;

            case GFIVMInstructionSet.I_TO_L:
                opStack.pushL(opStack.popI());
                break;

            case GFIVMInstructionSet.I_TO_S:
                // The int becomes its decimal text, so -42 gives "-42". D_TO_S and L_TO_S also use
                // String.valueOf, so 1.0 gives "1.0".
                opStack.pushO(String.valueOf(opStack.popI()));
                break;

            case GFIVMInstructionSet.D_TO_I:
                // Narrowing follows Java casts: doubles outside int range saturate at
                // Integer.MIN_VALUE or Integer.MAX_VALUE, and NaN becomes 0. The long-to-int cast
                // in L_TO_I keeps only the low 32 bits.
                opStack.pushI((int)opStack.popD());
                break;

            case GFIVMInstructionSet.D_TO_L:
                // Works like D_TO_I but for the long range. Values beyond it saturate, NaN becomes
                // 0, and the fraction is dropped toward zero, so -2.7 gives -2.
                opStack.pushL((long)opStack.popD());
                break;

            case GFIVMInstructionSet.D_TO_S:
                opStack.pushO(String.valueOf(opStack.popD()));
                break;

            case GFIVMInstructionSet.L_TO_I:
                // Keeps the low 32 bits, so 4294967297 (2^32 + 1) becomes 1.
                opStack.pushI((int)opStack.popL());
                break;

            case GFIVMInstructionSet.L_TO_D:
                // A long above 2^53 in magnitude may lose precision when widened to double.
                opStack.pushD(opStack.popL());
                break;

            case GFIVMInstructionSet.L_TO_S:
                opStack.pushO(String.valueOf(opStack.popL()));
                break;

            case GFIVMInstructionSet.BRCH:
                // The operand is an absolute instruction index within the current rule.
                // Subtracting 1 makes up for the loop's pre-increment, so operand 10 resumes at
                // inst[10].
                i = (inst[i] & GFIVMInstructionSet.MAX_VALUE) - 1;
                break;

            case GFIVMInstructionSet.COND_BRCH:
                // The condition word is always popped. Only exactly 1 jumps, so 0, 2 or -1 all
                // fall through to the next instruction.
                if(opStack.popI() == 1)
                    i = (inst[i] & GFIVMInstructionSet.MAX_VALUE) - 1;
                break;

            case GFIVMInstructionSet.SINVOKE:
                {
                    // Call into another soft rule: save the current frame and switch instruction streams.
                    invStack.push(new GFIVMStackEntry(rule.getLocation(), varList.createCopy(), i));
                    // The saved frame holds the caller's location, a copy of its variable list and
                    // the index of this SINVOKE. The callee is fetched by index from the shared
                    // container and cast to GFISoftRule, so any other kind of rule at that index
                    // throws ClassCastException. Nothing is popped here, so the values the caller
                    // pushed stay on the shared operand stack.
                    rule = (GFISoftRule)container.getRuleAt(inst[i] & GFIVMInstructionSet.MAX_VALUE);
                    // The callee starts with a new list from createNew and does not share the
                    // caller's variables.
                    varList = rule.getVarList().createNew();
                    // Set to -1 so the next iteration starts the callee at inst[0].
                    i = -1;
                    inst = rule.getInstructionSet().inst;
                }
                break;

            case GFIVMInstructionSet.HINVOKE:
                {
                    // Hard rules come from the same container by index. They are run through their
                    // own execute method, not interpreted here; their result comes back boxed and
                    // is unboxed onto the stack.
                    GFIRule hardRule = container.getRuleAt(inst[i] & GFIVMInstructionSet.MAX_VALUE);
                    try
                    {
                        // The parameter list and return type of the callee must match what the
                        // instruction stream pushed before and expects after; AINVOKE and RINVOKE rely
                        // on the same rule.
                        ParamListHolder paramListHolder = createParamListHolder(hardRule.getParamList(), opStack);
                        pushResultToStack(hardRule.getReturnDataType(), hardRule.execute(paramListHolder), opStack);
                    }
                    catch(GFIRuleException ex)
                    {
                        // The rethrow passes the exception on unchanged. Other exceptions from the
                        // callee are not caught and also leave execute.
                        throw ex;
                    }
                }
                break;

            case GFIVMInstructionSet.AINVOKE:
                {
                    // Actions are looked up through the static GFIActionContainer, not through the
                    // rule container, so the operand indexes that table.
                    GFIAction action = GFIActionContainer.getActionAt(inst[i] & GFIVMInstructionSet.MAX_VALUE);
                    try
                    {
                        ParamListHolder paramListHolder = createParamListHolder(action.getParamList(), opStack);
                        pushResultToStack(action.getReturnDataType(), action.execute(paramListHolder), opStack);
                    }
                    catch(GFIRuleException ex)
                    {
                        throw ex;
                    }
                }
                break;

            case GFIVMInstructionSet.RINVOKE:
                {
                    // Resources are likewise looked up through the static GFIResourceContainer by
                    // the operand index.
                    GFIResource resource = GFIResourceContainer.getResourceAt(inst[i] & GFIVMInstructionSet.MAX_VALUE);
                    try
                    {
                        ParamListHolder paramListHolder = createParamListHolder(resource.getParamList(), opStack);
                        pushResultToStack(resource.getReturnDataType(), resource.execute(paramListHolder), opStack);
                    }
                    catch(GFIRuleException ex)
                    {
                        throw ex;
                    }
                }
                break;

            case GFIVMInstructionSet.RETURN:
                {
                    // Return: finish if at the outermost rule, otherwise restore the caller's frame.
                    if(invStack.isEmpty())
                        return popResultFromStack(rule.getReturnDataType(), opStack);
                    GFIVMStackEntry frame = (GFIVMStackEntry)invStack.pop();
                    // The caller's rule is looked up again by its saved location and its saved
                    // variable copy is restored.
                    rule = (GFISoftRule)container.getRuleAt(frame.ruleIndex);
                    varList = frame.varList;
                    // i is the caller's SINVOKE index, so the next iteration resumes just after
                    // the call.
                    i = frame.i;
                    inst = rule.getInstructionSet().inst;
                }
                break;

            case GFIVMInstructionSet.NOT:
                // Logical not on an int flag: 0 becomes 1 and any other value becomes 0.
                opStack.pushI(opStack.popI() == 0 ? 1 : 0);
                break;

            case GFIVMInstructionSet.OR:
                // With 0/1 flags the sum is 0, 1 or 2. OR pushes 1 for any non-zero sum, and AND
                // pushes 1 only for 2, that is, when both operands are 1. Both operands are always
                // popped, so neither operator short-circuits.
                opStack.pushI(opStack.popI() + opStack.popI() != 0 ? 1 : 0);
                break;

            case GFIVMInstructionSet.AND:
                opStack.pushI(opStack.popI() + opStack.popI() == 2 ? 1 : 0);
                break;

            case GFIVMInstructionSet.THROW:
                // The top object's toString becomes the exception message, and the exception ends
                // the whole run, pending callers included. A null object here throws
                // NullPointerException instead.
                throw new GFIRuleException(opStack.popO().toString());

            case GFIVMInstructionSet.NULL_EQ:
                // NULL_EQ pushes 1 for null; NULL_NE pushes 1 for non-null.
                opStack.pushI(opStack.popO() != null ? 0 : 1);
                break;

            case GFIVMInstructionSet.NULL_NE:
                opStack.pushI(opStack.popO() != null ? 1 : 0);
                break;

            case GFIVMInstructionSet.OB_LOAD:
                try
                {
                    // methodConstPool holds reflective methods. Each is invoked on the popped
                    // target with no arguments, and the result is cast to Boolean and pushed as 1
                    // or 0. Any exception, including a ClassCastException from another return
                    // type, is printed to System.out and rethrown as GFIRuleException with its
                    // message.
                    Boolean val = (Boolean)constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), NO_PARAMS);
                    if(val.booleanValue())
                        opStack.pushI(1);
                    else
                        opStack.pushI(0);
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OC_LOAD:
                try
                {
                    // The char is widened to its code as an int, so 'A' is pushed as 65.
                    opStack.pushI(((Character)constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), NO_PARAMS)).charValue());
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OI_LOAD:
                try
                {
                    // The cast to Number accepts any numeric wrapper, and intValue truncates, so a
                    // getter that returns Double 2.9 pushes 2.
                    opStack.pushI(((Number)constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), NO_PARAMS)).intValue());
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OD_LOAD:
                try
                {
                    // Any Number is widened to double, so a Long above 2^53 may lose precision.
                    opStack.pushD(((Number)constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), NO_PARAMS)).doubleValue());
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OL_LOAD:
                try
                {
                    opStack.pushL(((Number)constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), NO_PARAMS)).longValue());
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OS_LOAD:
            case GFIVMInstructionSet.OO_LOAD:
                try
                {
                    // String and object getters push the returned reference as it is, null
                    // included.
                    opStack.pushO(constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), NO_PARAMS));
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.I_DISCARD:
                // Pops one int word and drops it. O_DISCARD does the same for a reference.
                opStack.popI();
                break;

            case GFIVMInstructionSet.O_DISCARD:
                opStack.popO();
                break;

            case GFIVMInstructionSet.OBOL_STORE:
                try
                {
                    // Setters take one argument. The value is popped first and then the target
                    // object, so the target must be pushed before the value. Only 1 is passed as
                    // TRUE and every other int as FALSE. The setter's return value is ignored and
                    // nothing is pushed.
                    Object param[] = new Object[1];
                    param[0] = opStack.popI() != 1 ? Boolean.FALSE : Boolean.TRUE;
                    constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), param);
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OBYT_STORE:
                try
                {
                    Object param[] = new Object[1];
                    // The cast keeps the low 8 bits, so 300 is passed as 44 and 200 as -56.
                    param[0] = new Byte((byte)opStack.popI());
                    constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), param);
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OCHR_STORE:
                try
                {
                    Object param[] = new Object[1];
                    // Keeps the low 16 bits as an unsigned char, so 65 is passed as 'A' and -1 as
                    // char 65535.
                    param[0] = new Character((char)opStack.popI());
                    constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), param);
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OSHT_STORE:
                try
                {
                    Object param[] = new Object[1];
                    // Keeps the low 16 bits, signed, so 40000 is passed as -25536.
                    param[0] = new Short((short)opStack.popI());
                    constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), param);
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OINT_STORE:
                try
                {
                    Object param[] = new Object[1];
                    param[0] = new Integer(opStack.popI());
                    constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), param);
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OFLT_STORE:
                try
                {
                    Object param[] = new Object[1];
                    // The double is narrowed to float. It is rounded to float precision, and
                    // values beyond the float range become infinity.
                    param[0] = new Float((float)opStack.popD());
                    constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), param);
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.ODBL_STORE:
                try
                {
                    Object param[] = new Object[1];
                    param[0] = new Double(opStack.popD());
                    constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), param);
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OLNG_STORE:
                try
                {
                    Object param[] = new Object[1];
                    // Long setters pop the long value with popL before they pop the target.
                    param[0] = new Long(opStack.popL());
                    constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(opStack.popO(), param);
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OSTR_STORE:
            case GFIVMInstructionSet.OOBJ_STORE:
                try
                {
                    Object param[] = new Object[1];
                    // For OSTR_STORE to OSUB_LOAD the target object is on top and the argument is beneath
                    // it. This is the reverse of OBOL_STORE to OLNG_STORE, where the value is on top and
                    // the target is below.
                    Object o = opStack.popO();
                    param[0] = opStack.popO();
                    // The method is invoked on the object that was on top, with the value that lay
                    // beneath it as its single argument.
                    constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(o, param);
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.OSUB_LOAD:
                try
                {
                    Object param[] = new Object[1];
                    Object o = opStack.popO();
                    param[0] = opStack.popO();
                    // Uses the same operand order as OSTR_STORE, but the method's result is pushed
                    // back as an object.
                    opStack.pushO(constPool.methodConstPool[inst[i] & GFIVMInstructionSet.MAX_VALUE].invoke(o, param));
                }
                catch(Exception any)
                {
                    any.printStackTrace(System.out);
                    throw new GFIRuleException(any.getMessage());
                }
                break;

            case GFIVMInstructionSet.II_CONST:
                {
                    int index = inst[i] & GFIVMInstructionSet.MAX_VALUE;
                    // Ints outside 0..16777215 come from two longConstPool words. The join is cast
                    // to int, which keeps only the low word, so high = 0 and low = -5 push -5.
                    opStack.pushI((int)longIt(constPool.longConstPool[index], constPool.longConstPool[index + 1]));
                }
                break;

            case GFIVMInstructionSet.LL_CONST:
                {
                    int index = inst[i] & GFIVMInstructionSet.MAX_VALUE;
                    // Pushes the full 64-bit join, so high = 1 and low = 0 push 4294967296.
                    opStack.pushL(longIt(constPool.longConstPool[index], constPool.longConstPool[index + 1]));
                }
                break;

            default:
                // An unknown opcode raises Error, not GFIRuleException, so a caller that catches
                // only rule exceptions does not catch it.
                throw new Error((new StringBuffer()).append("Invalid Instruciton Code : ").append(inst[i] >>> 24).toString());
            }
        } while(true);
    }

    // Joins a high and a low 32-bit word into one 64-bit value.
    static final long longIt(int high, int low)
    {
        // Shifting low up and back down with >>> clears its sign extension. For example, high = 1
        // and low = -1 give 0x1FFFFFFFF, which is 8589934591.
        return (long)high << 32 | (((long)low << 32) >>> 32);
    }

    /**
     * Uses the same high/low word layout as longIt, read as IEEE 754 bits. For example, high =
     * 0x3FF00000 and low = 0 give 1.0.
     */
    static final double doubleIt(int high, int low)
    {
        return Double.longBitsToDouble(((long)high << 32) | ((((long)low << 32) >>> 32)));
    }

    private static final ParamListHolder createParamListHolder(ParamList paramList, GFIVMOperandStack opStack)
        throws GFIRuleException
    {
        // The holder takes the values by index, and the loop below fills its slots from last to
        // first.
        ParamListHolder paramListHolder = new ParamListHolder(paramList);
        // A count of 0 pops nothing and returns an empty holder.
        int limit = paramList.getParamCount();
        // Parameters were pushed in order, so they are popped from last to first.
        for(int i = limit - 1; i >= 0; i--)
        {
            Param param = paramList.getParamAt(i);
            // The declared type picks the pop and the boxing, so it must match the width of the
            // pushed value. For parameters (INT a, DOUBLE b) pushed in that order, i = 1 pops the
            // double b first with popD, then i = 0 pops a with popI.
            switch(param.getDataType())
            {
            default:
                // Any type not listed, VOID included, stops the run with Error.
                throw new Error((new StringBuffer()).append("Internal Error @ createParamListHolder ").append(param.getDataType()).toString());

            case GFIDataTypes.BOOLEAN:
                // Only exactly 1 becomes TRUE; 0 and every other value become FALSE.
                if(opStack.popI() == 1)
                    paramListHolder.setParamValueAt(i, Boolean.TRUE);
                else
                    paramListHolder.setParamValueAt(i, Boolean.FALSE);
                break;

            case GFIDataTypes.BYTE:
                // Byte, char and short travel as ints and are narrowed here, keeping the low 8 or
                // 16 bits.
                paramListHolder.setParamValueAt(i, new Byte((byte)opStack.popI()));
                break;

            case GFIDataTypes.CHAR:
                paramListHolder.setParamValueAt(i, new Character((char)opStack.popI()));
                break;

            case GFIDataTypes.SHORT:
                paramListHolder.setParamValueAt(i, new Short((short)opStack.popI()));
                break;

            case GFIDataTypes.INT:
                paramListHolder.setParamValueAt(i, new Integer(opStack.popI()));
                break;

            case GFIDataTypes.FLOAT:
                // Floats travel as doubles and are narrowed when boxed.
                paramListHolder.setParamValueAt(i, new Float((float)opStack.popD()));
                break;

            case GFIDataTypes.DOUBLE:
                paramListHolder.setParamValueAt(i, new Double(opStack.popD()));
                break;

            case GFIDataTypes.LONG:
                paramListHolder.setParamValueAt(i, new Long(opStack.popL()));
                break;

            case GFIDataTypes.STRING:
            case GFIDataTypes.ENTITY:
                // String and entity parameters pass the reference unchanged, null included.
                paramListHolder.setParamValueAt(i, opStack.popO());
                break;
            }
        }

        return paramListHolder;
    }

    /**
     * The inverse of createParamListHolder for one value: it unboxes by declared type and pushes
     * the value in the stack's wide form.
     */
    private static final void pushResultToStack(int type, Object value, GFIVMOperandStack opStack)
    {
        switch(type)
        {
        case GFIDataTypes.VOID:
            // VOID pushes nothing, so the next instructions must not expect a value on the stack.
            return;

        case GFIDataTypes.BOOLEAN:
            // A null value for any primitive type throws NullPointerException on unboxing, and a
            // value of another wrapper class throws ClassCastException. Neither is caught in
            // execute.
            if(((Boolean)value).booleanValue())
                opStack.pushI(1);
            else
                opStack.pushI(0);
            return;

        case GFIDataTypes.BYTE:
            // Byte, char and short widen into one int word, so byte -1 pushes -1 and char 65535
            // pushes 65535.
            opStack.pushI(((Byte)value).byteValue());
            return;

        case GFIDataTypes.CHAR:
            opStack.pushI(((Character)value).charValue());
            return;

        case GFIDataTypes.SHORT:
            opStack.pushI(((Short)value).shortValue());
            return;

        case GFIDataTypes.INT:
            opStack.pushI(((Integer)value).intValue());
            return;

        case GFIDataTypes.FLOAT:
            // A float widens exactly into a double.
            opStack.pushD(((Float)value).floatValue());
            return;

        case GFIDataTypes.DOUBLE:
            opStack.pushD(((Double)value).doubleValue());
            return;

        case GFIDataTypes.LONG:
            opStack.pushL(((Long)value).longValue());
            return;

        case GFIDataTypes.STRING:
        case GFIDataTypes.ENTITY:
            // The reference is pushed unchanged, null included.
            opStack.pushO(value);
            return;
        }
        // Reached only when type matches none of the cases above.
        throw new Error((new StringBuffer()).append("Internal Error @ pushResultToStack ").append(type).toString());
    }

    /**
     * Called only for the outermost rule's result. It mirrors pushResultToStack, boxing the top
     * value by the rule's declared return type.
     */
    private static final Object popResultFromStack(int type, GFIVMOperandStack opStack)
    {
        switch(type)
        {
        default:
            throw new Error((new StringBuffer()).append("Internal Error @ popResultFromStack ").append(type).toString());

        case GFIDataTypes.VOID:
            // VOID pops nothing and returns null, so any values left on the stack stay there.
            return null;

        case GFIDataTypes.BOOLEAN:
            // As with parameters, only 1 maps to TRUE.
            if(opStack.popI() == 1)
                return Boolean.TRUE;
            else
                return Boolean.FALSE;

        case GFIDataTypes.BYTE:
            // The narrowing keeps the low bits, as in createParamListHolder.
            return new Byte((byte)opStack.popI());

        case GFIDataTypes.CHAR:
            return new Character((char)opStack.popI());

        case GFIDataTypes.SHORT:
            return new Short((short)opStack.popI());

        case GFIDataTypes.INT:
            return new Integer(opStack.popI());

        case GFIDataTypes.FLOAT:
            // Narrowing to float rounds to float precision.
            return new Float((float)opStack.popD());

        case GFIDataTypes.DOUBLE:
            return new Double(opStack.popD());

        case GFIDataTypes.LONG:
            return new Long(opStack.popL());

        case GFIDataTypes.STRING:
        case GFIDataTypes.ENTITY:
            // Returns the top reference as it is, null included.
            return opStack.popO();
        }
    }
}
