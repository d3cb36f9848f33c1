/*
 * Assigns small integer codes to the rule language's value types and decides how two typed
 * operands combine and which conversion instruction, if any, moves a value from one type to
 * another. getDataType turns a type name into a code. getCommonDataType picks the result type of a
 * binary operation. getConversionOpCode maps a source and target code to a GFIVMInstructionSet
 * code or -1. Every rejected pair ends in cannotConvert, which throws a GFIRuleException naming
 * both types through getName, so a new code needs an entry in getName and in each switch.
 */
package zallarex.rules;

final class GFIDataTypes {

    /**
     * Every class is assignable to Object, so instanceOfBase accepts any class that loads, and any
     * loadable class name maps to ENTITY.
     */
    static final Class BASECLASS = Object.class;
    /**
     * Codes run from 0 to 10 and serve as switch labels below; getName gives the text for each
     * one.
     */
    static final int BOOLEAN = 0;
    static final int BYTE = 1;
    static final int CHAR = 2;
    static final int SHORT = 3;
    static final int INT = 4;
    static final int FLOAT = 5;
    static final int DOUBLE = 6;
    static final int LONG = 7;
    static final int STRING = 8;
    static final int ENTITY = 9;
    static final int VOID = 10;

    private GFIDataTypes() { }

    /**
     * Keywords are matched exactly and in lower case, so "String" or "Int" are not keywords and go
     * to the class lookup instead; for example "java.lang.String" loads and gives ENTITY, not
     * STRING.
     */
    static final int getDataType(String type) throws GFIRuleException {
        if(type.equals("boolean")) return BOOLEAN;
        if(type.equals("byte")) return BYTE;
        if(type.equals("char")) return CHAR;
        if(type.equals("short")) return SHORT;
        if(type.equals("int")) return INT;
        if(type.equals("float")) return FLOAT;
        if(type.equals("double")) return DOUBLE;
        if(type.equals("long")) return LONG;
        if(type.equals("string")) return STRING;
        if(type.equals("void")) return VOID;
        // Load and check failures are swallowed here; every unknown name then ends in the same
        // GFIRuleException below.
        try {
            Class c = Class.forName(type);
            if(instanceOfBase(c)) return ENTITY;
        } catch (Exception e) { }
        throw new GFIRuleException("No such GFIBaseEntity type : "+type);
    }

    /**
     * A null class makes isAssignableFrom throw, which is caught and gives false.
     */
    static final boolean instanceOfBase(Class c) {
        try {
            if(BASECLASS.isAssignableFrom(c)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Equal codes return at once, so FLOAT with FLOAT stays FLOAT and BYTE with BYTE stays BYTE,
     * while mixed members of the byte, char, short and int group widen to INT. The result depends
     * on order: ENTITY with STRING gives ENTITY, but STRING with ENTITY is rejected.
     */
    static final int getCommonDataType(int leftType, int rightType) throws GFIRuleException {
        if(leftType == rightType) return leftType;

        switch(leftType) {
            case BOOLEAN:
                switch(rightType) {
                    case BYTE:
                    case CHAR:
                    case SHORT:
                    case INT:
                    case FLOAT:
                    case DOUBLE:
                    case LONG:
                    case STRING:
                    case ENTITY:
                    case VOID:
                        // cannotConvert always throws, so the Error after this switch is reached
                        // only for a right code outside 0 to 10.
                        cannotConvert(leftType, rightType);
                }
                // Should never reach here
                throw new Error("GFIDataTypes");
            case INT:
            case BYTE:
            case CHAR:
            case SHORT:
                switch(rightType) {
                    case INT:
                    case BYTE:
                    case CHAR:
                    case SHORT:
                        // For example SHORT with CHAR gives INT, and SHORT with FLOAT gives
                        // DOUBLE; a FLOAT mixed with any other type never stays FLOAT.
                        return INT;
                    case DOUBLE:
                    case FLOAT:
                        return DOUBLE;
                    case LONG:
                        return LONG;
                    case STRING:
                        // Any numeric type combined with STRING yields STRING, on either side.
                        return STRING;
                    case VOID:
                    case ENTITY:
                    case BOOLEAN:
                        cannotConvert(leftType, rightType);
                    default:
                        // Reached only for a right code outside 0 to 10, because the rejected
                        // cases above throw before falling through.
                        throw new Error("AritheticExpr");
                }
            case LONG:
                switch(rightType) {
                    case SHORT:
                    case INT:
                    case BYTE:
                    case CHAR:
                    case LONG:
                        return LONG;
                    case DOUBLE:
                    case FLOAT:
                        // LONG mixed with a floating type widens to DOUBLE rather than staying
                        // LONG.
                        return DOUBLE;
                    case STRING:
                        return STRING;
                    case VOID:
                    case ENTITY:
                    case BOOLEAN:
                        cannotConvert(leftType, rightType);
                    default:
                        throw new Error("AritheticExpr");
                }
            case DOUBLE:
            case FLOAT:
                switch(rightType) {
                    case INT:
                    case BYTE:
                    case CHAR:
                    case SHORT:
                    case DOUBLE:
                    case FLOAT:
                    case LONG:
                        return DOUBLE;
                    case STRING:
                        return STRING;
                    case VOID:
                    case ENTITY:
                    case BOOLEAN:
                        cannotConvert(leftType, rightType);
                    default:
                        throw new Error("AritheticExpr");
                }
            case STRING:
                switch(rightType) {
                    case INT:
                    case BYTE:
                    case CHAR:
                    case SHORT:
                    case DOUBLE:
                    case FLOAT:
                    case LONG:
                        return STRING;
                    case STRING:
                        return STRING;
                    case VOID:
                    case ENTITY:
                    case BOOLEAN:
                        cannotConvert(leftType, rightType);
                    default:
                        throw new Error("AritheticExpr");
                }
            case ENTITY:
                switch(rightType) {
                    case STRING:
                    case ENTITY:
                        // An entity pairs only with another entity or a string, and the result
                        // stays ENTITY.
                        return ENTITY;
                    case BOOLEAN:
                    case INT:
                    case BYTE:
                    case CHAR:
                    case SHORT:
                    case DOUBLE:
                    case FLOAT:
                    case LONG:
                    case VOID:
                        cannotConvert(leftType, rightType);
                    default:
                        throw new Error("AritheticExpr");
                }
            case VOID:
                // VOID never combines with a different type; an unknown left code passes the
                // switch and hits the Error below.
                cannotConvert(leftType, rightType);
        }
        // Should never reach here
        throw new Error("GFIDataTypes "+leftType);
    }

    /**
     * Returns -1 when no conversion step is needed; otherwise a fixed code per source group and
     * target group. For example, BYTE to DOUBLE and INT to FLOAT both give I_TO_D. Narrowing is
     * allowed here: LONG to INT gives L_TO_I, and DOUBLE to INT gives D_TO_I.
     */
    static final int getConversionOpCode(int from, int to) throws GFIRuleException {
        // Equal codes need no step, so VOID to VOID also gives -1.
        if(from == to) return -1;
        switch(from) {
            case BOOLEAN:
                switch(to) {
                    case BOOLEAN:
                        return -1;
                }
                // BOOLEAN converts only to itself, which the check above has already returned for.
                cannotConvert(from, to);
                // Should never reach here
                return -1;
            case BYTE:
            case CHAR:
            case SHORT:
            case INT:
                switch(to) {
                    case BYTE:
                    case CHAR:
                    case SHORT:
                    case INT:
                        return -1;
                    case FLOAT:
                    case DOUBLE:
                        return GFIVMInstructionSet.I_TO_D;
                    case LONG:
                        return GFIVMInstructionSet.I_TO_L;
                    case STRING:
                        return GFIVMInstructionSet.I_TO_S;
                }
                cannotConvert(from, to);
                // Should never reach here
                return -1;
            case LONG:
                switch(to) {
                    case BYTE:
                    case CHAR:
                    case SHORT:
                    case INT:
                        // Narrowing to any of the four small integer types uses the same L_TO_I
                        // code; no separate step for byte, char or short is chosen here.
                        return GFIVMInstructionSet.L_TO_I;
                    case FLOAT:
                    case DOUBLE:
                        return GFIVMInstructionSet.L_TO_D;
                    case LONG:
                        return -1;
                    case STRING:
                        return GFIVMInstructionSet.L_TO_S;
                }
                cannotConvert(from, to);
                // Should never reach here
                return -1;
            case FLOAT:
            case DOUBLE:
                switch(to) {
                    case BYTE:
                    case CHAR:
                    case SHORT:
                    case INT:
                        return GFIVMInstructionSet.D_TO_I;
                    case FLOAT:
                    case DOUBLE:
                        return -1;
                    case LONG:
                        return GFIVMInstructionSet.D_TO_L;
                    case STRING:
                        return GFIVMInstructionSet.D_TO_S;
                }
                cannotConvert(from, to);
                // Should never reach here
                return -1;
            case ENTITY:
                switch(to) {
                    case STRING:
                    case ENTITY:
                        // An entity needs no instruction to become a string, while the reverse,
                        // STRING to ENTITY, is rejected below.
                        return -1;
                }
                cannotConvert(from, to);
                // Should never reach here
                return -1;
            case STRING:
                switch(to) {
                    case ENTITY:
                    case BYTE:
                    case CHAR:
                    case SHORT:
                    case INT:
                    case FLOAT:
                    case DOUBLE:
                    case LONG:
                        // cannotConvert throws, so these cases never fall through into the STRING
                        // return.
                        cannotConvert(from, to);
                    case STRING:
                        return -1;
                }
                cannotConvert(from, to);
                // Should never reach here
                return -1;
            default:
                // VOID to any other type, and any unknown source code, end here.
                cannotConvert(from, to);
                // Should never reach here
        }
        // Should never reach here
        throw new Error("Unknown data type "+from);
    }

    /**
     * Always throws. With a code outside 0 to 10, getName throws its Error while the message is
     * built, so the caller gets an Error instead of a GFIRuleException.
     */
    static final void cannotConvert(int from, int to) throws GFIRuleException {
        throw new GFIRuleException("Cannot convert from "+getName(from)+" to "+getName(to));
    }

    /**
     * Names match the keywords getDataType accepts, except "entity", which getDataType would treat
     * as a class name.
     */
    static final String getName(int type) {
        switch(type) {
            case BOOLEAN:
                return "boolean";
            case BYTE:
                return "byte";
            case CHAR:
                return "char";
            case SHORT:
                return "short";
            case INT:
                return "int";
            case FLOAT:
                return "float";
            case DOUBLE:
                return "double";
            case LONG:
                return "long";
            case STRING:
                return "string";
            case ENTITY:
                return "entity";
            case VOID:
                return "void";
            default:
                throw new Error("Unknown data type "+type);
        }
    }

}
