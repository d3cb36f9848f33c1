package zallarex.rules;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Holds the local variables of one rule and maps each name to a slot. Types 0 to 7 use slots in
 * numData and types 8 and 9 use slots in objData, so the two location ranges both start at 0.
 */
final class GFIVMVariableList {
    static Category cat = Category.getInstance(GFIVMVariableList.class.getName());
    private HashMap vars = new HashMap();                 // Map of local variables
    private int numDataPointer = 0;                       // Index pointer for data array
    private int objDataPointer = 0;                       // Index pointer for data array

    int[] numData;
    Object[] objData;

    // Initializes the logger.
    static {
        // Configures log4j only when the root has no appender yet, so an existing configuration is
        // left as it is. Setting the root to WARN keeps the debug output of printInfo quiet.
        if (!Category.getRoot().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
            cat.getRoot().setPriority(Priority.WARN);
        }
    }

    // Creates this variable list
    GFIVMVariableList() {
    }

    /**
     * Creates a new variable of the specified type.
     * Float, long and double variables take two slots of the numeric data array.
     * @throws GFIRuleException If the variable is already defined, the type is void or the data type cannot be determined.
     */
    final void createVariable(String type, String name) throws GFIRuleException {
        // The duplicate check runs before any slot is handed out, so a rejected name leaves both
        // pointers unchanged.
        if (vars.get(name) != null)
            throw new GFIRuleException("Variable " + name + " already defined.");
        switch (GFIDataTypes.getDataType(type)) {
            case GFIDataTypes.BOOLEAN: vars.put(name, new Variable(GFIDataTypes.BOOLEAN, name, numDataPointer));
                numDataPointer++; break;
            case GFIDataTypes.BYTE: vars.put(name, new Variable(GFIDataTypes.BYTE, name, numDataPointer));
                  numDataPointer++; break;
            case GFIDataTypes.CHAR: vars.put(name, new Variable(GFIDataTypes.CHAR, name, numDataPointer));
                  numDataPointer++; break;
            case GFIDataTypes.SHORT: vars.put(name, new Variable(GFIDataTypes.SHORT, name, numDataPointer));
                  numDataPointer++; break;
            case GFIDataTypes.INT: vars.put(name, new Variable(GFIDataTypes.INT, name, numDataPointer));
                  numDataPointer++; break;
            case GFIDataTypes.FLOAT: vars.put(name, new Variable(GFIDataTypes.FLOAT, name, numDataPointer));
                numDataPointer+=2; break;
            // Types 5, 6 and 7 take two int slots. For example, declaring types 0, 7 and 1 in that
            // order gives locations 0, 1 and 3, and numDataPointer ends at 4.
            case GFIDataTypes.DOUBLE: vars.put(name, new Variable(GFIDataTypes.DOUBLE, name, numDataPointer));
                numDataPointer+=2; break;
            case GFIDataTypes.LONG:  vars.put(name, new Variable(GFIDataTypes.LONG, name, numDataPointer));
                numDataPointer+=2; break;
            case GFIDataTypes.STRING:  vars.put(name, new Variable(GFIDataTypes.STRING, name, objDataPointer));
                objDataPointer++; break;
            // Type 9 variables keep the type string as given rather than the numeric code.
            case GFIDataTypes.ENTITY:  vars.put(name, new Variable(type, name, objDataPointer));
                objDataPointer++; break;
            case GFIDataTypes.VOID:
                throw new GFIRuleException("void cannot be a parameter.");
            default: // Will not occur
        }
    }

    /** Returns the variable corresponding to the name.
     * @throws GFIRuleException If a variable with such a name does not exist.
     */
    final Variable getVariable(String name) throws GFIRuleException {
        Variable var = (Variable) vars.get(name);
        if (var == null) throw new GFIRuleException("Undefined variable " + name);
        return var;
    }

    /** Returns the Java type of a variable.
     * @throws GFIRuleException If a variable with such a name does not exist.
     */
    final int getVariableType(String name) throws GFIRuleException {
        Variable var = (Variable) vars.get(name);
        if (var == null) throw new GFIRuleException("Undefined variable " + name);
        return var.getType();
    }

    /** Returns the index of the variable in the array of variables.
     * @throws GFIRuleException If a variable with such a name does not exist.
     */
    final int getVariableIndex(String name) throws GFIRuleException {
        Variable var = (Variable) vars.get(name);
        if (var == null) throw new GFIRuleException("Undefined variable " + name);
        return var.getLocation();
    }

    /** Returns the name of the variable at the index in the JavaType specified.
     * Returns null if a variable with such an index cannot be found for the specified type.
     */
    final String getVariableNameAtIndex(int index, int javaType) {
        // The type must match as well as the index, because a numeric slot and an object slot can
        // share a number. The second slot of a type 5, 6 or 7 variable is never anyone's location, so
        // asking for it returns null.
        Iterator iter = vars.values().iterator();
        Variable var;
        while (iter.hasNext()) {
            var = (Variable) iter.next();
            if (var.getType() == javaType && var.getLocation() == index) {
                return var.getName();
            }
        }
        return null;
    }

    /** Returns an iterator over this list of variables. */
    final Iterator iterator() {
        return vars.values().iterator();
    }

    /** Creates a new variable list that can be used for the same rule.
      * This new list shares the data structures of the old list, but has an array for holding the data at runtime */
    final GFIVMVariableList createNew() {
        // The new list shares the name map but gets fresh arrays, sized to the slots defined at
        // this moment. A variable created later would get a location past the end of these arrays.
        GFIVMVariableList list = new GFIVMVariableList();
        list.vars = vars;
        list.numDataPointer = numDataPointer;
        list.objDataPointer = objDataPointer;
        list.numData = new int[numDataPointer];
        list.objData = new Object[objDataPointer];
        return list;
    }

    /** Creates a copy of this variable list that preserves the data.
     * This is used for multitasking of the GFIVM. Do not use for other purposes!!! */
    final GFIVMVariableList createCopy() {
        GFIVMVariableList list = new GFIVMVariableList();
        list.vars = vars;
        list.numDataPointer = numDataPointer;
        list.objDataPointer = objDataPointer;
        // The arrays are shared, not reallocated, so a value written through either list is seen
        // through both.
        list.numData = numData;
        list.objData = objData;
        return list;
    }

    /** Prints all the variables in this list. */
    final void printInfo() {
        cat.debug("############## LOCAL VARIABLE LIST #############");
        Iterator iter = vars.values().iterator();
        while (iter.hasNext()) {
            cat.debug(iter.next());
        }
        cat.debug("############## LOCAL VARIABLE LIST #############");
    }
}
