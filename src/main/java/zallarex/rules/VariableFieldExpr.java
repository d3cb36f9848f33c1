/*
 * Compiles name.field access on an entity variable into calls of the getField() and setField(x)
 * methods of the variable's class. The constructor rejects non-entity variables, finds the getter
 * by reflection, derives the field's type from the getter's return type and then looks for a
 * matching setter. generateInstructions later emits the entity load, followed by a getter or
 * setter opcode whose operand is the method's constant-pool index. getType(Class) is also used by
 * VariableSubEntityExpr to map Java classes onto type codes.
 */
package zallarex.rules;

import java.lang.reflect.Method;

final class VariableFieldExpr extends Expr {
	/**
	 * Parameter lists for getMethod: the _1 arrays hold the primitive class and the _2 arrays hold
	 * the wrapper, while string and entity fields use one list for both tries.
	 */
	private final static Class[] NO_PARAMS = {};
	private final static Class[] BOOLEAN_PARAM_1 = {Boolean.TYPE};
	private final static Class[] BOOLEAN_PARAM_2 = {Boolean.class};
	private final static Class[] BYTE_PARAM_1 = {Byte.TYPE};
	private final static Class[] BYTE_PARAM_2 = {Byte.class};
	private final static Class[] CHAR_PARAM_1 = {Character.TYPE};
	private final static Class[] CHAR_PARAM_2 = {Character.class};
	private final static Class[] SHORT_PARAM_1 = {Short.TYPE};
	private final static Class[] SHORT_PARAM_2 = {Short.class};
	private final static Class[] INT_PARAM_1 = {Integer.TYPE};
	private final static Class[] INT_PARAM_2 = {Integer.class};
	private final static Class[] FLOAT_PARAM_1 = {Float.TYPE};
	private final static Class[] FLOAT_PARAM_2 = {Float.class};
	private final static Class[] DOUBLE_PARAM_1 = {Double.TYPE};
	private final static Class[] DOUBLE_PARAM_2 = {Double.class};
	private final static Class[] LONG_PARAM_1 = {Long.TYPE};
	private final static Class[] LONG_PARAM_2 = {Long.class};
	private final static Class[] STRING_PARAM = {String.class};
	private final static Class[] ENTITY_PARAM = {GFIDataTypes.BASECLASS};
		
	private Variable var;
	private Method get;
	private Method set;
	/**
	 * Starts as the variable's type and is overwritten with the field's type, so getType() reports
	 * the type of the field, not ENTITY for the holder.
	 */
	private int type;
	private int methodIndex;
	private int loadStore = VariableExpr.LOAD;
	private int instruction;
	private String name;
	/**
	 * The field name as written is appended to "get" and "set" unchanged, so field "Age" looks up
	 * getAge() and setAge(..).
	 */
	private String field;
	
	VariableFieldExpr(String name, String field, GFIVMVariableList varList) throws GFIRuleException {
		this.name = name;
		this.field = field;
		
		var = varList.getVariable(name);

		type = var.getType();
		
		// Only ENTITY variables carry fields; every other type code ends in a rule exception
		// naming the variable.
		switch (type) {
			case GFIDataTypes.BOOLEAN:
				throw new GFIRuleException("No field access on booleans " + name);
			case GFIDataTypes.BYTE:
				throw new GFIRuleException("No field access on bytes " + name);
			case GFIDataTypes.CHAR:
				throw new GFIRuleException("No field access on chars " + name);
			case GFIDataTypes.SHORT:
				throw new GFIRuleException("No field access on shorts " + name);
			case GFIDataTypes.INT:
				throw new GFIRuleException("No field access on ints " + name);
			case GFIDataTypes.FLOAT:
				throw new GFIRuleException("No field access on floats " + name);
			case GFIDataTypes.DOUBLE:
				throw new GFIRuleException("No field access on doubles " + name);
			case GFIDataTypes.LONG:
				throw new GFIRuleException("No field access on longs " + name);
			case GFIDataTypes.STRING:
				throw new GFIRuleException("No field access on strings " + name);
			case GFIDataTypes.ENTITY:
				try {
					// The getter takes no parameters, and its return type decides the field type:
					// getAge() returning either int or Integer gives INT.
					get = var.getC().getMethod("get" + field, NO_PARAMS);
					type = getType(get.getReturnType());
					
					Class[] primitiveParams;
					Class[] wrapperParams;
					
					// Selects both setter signatures for the field type, so an INT field tries
					// setAge(int) and then setAge(Integer).
					switch (type) {
						case GFIDataTypes.BOOLEAN:
							primitiveParams = BOOLEAN_PARAM_1;
							wrapperParams = BOOLEAN_PARAM_2;
							break;
						case GFIDataTypes.BYTE:
							primitiveParams = BYTE_PARAM_1;
							wrapperParams = BYTE_PARAM_2;
							break;
						case GFIDataTypes.CHAR:
							primitiveParams = CHAR_PARAM_1;
							wrapperParams = CHAR_PARAM_2;
							break;
						case GFIDataTypes.SHORT:
							primitiveParams = SHORT_PARAM_1;
							wrapperParams = SHORT_PARAM_2;
							break;
						case GFIDataTypes.INT:
							primitiveParams = INT_PARAM_1;
							wrapperParams = INT_PARAM_2;
							break;
						case GFIDataTypes.FLOAT:
							primitiveParams = FLOAT_PARAM_1;
							wrapperParams = FLOAT_PARAM_2;
							break;
						case GFIDataTypes.DOUBLE:
							primitiveParams = DOUBLE_PARAM_1;
							wrapperParams = DOUBLE_PARAM_2;
							break;
						case GFIDataTypes.LONG:
							primitiveParams = LONG_PARAM_1;
							wrapperParams = LONG_PARAM_2;
							break;
						case GFIDataTypes.STRING:
							primitiveParams = STRING_PARAM;
							wrapperParams = STRING_PARAM;
							break;
						case GFIDataTypes.ENTITY:
							primitiveParams = ENTITY_PARAM;
							wrapperParams = ENTITY_PARAM;
							break;
						case GFIDataTypes.VOID:
							throw new GFIRuleException("No field access on voids " + name);
						default:
							throw new Error("VariableFieldExpr");
					}
					
					// Look for a void setter taking the primitive type first, then the wrapper type
					try {
						// Only a void setter counts. A non-void setAge(int) leaves set null
						// without the wrapper form being tried, because only an exception moves
						// the search on to it.
						set = var.getC().getMethod("set" + field, primitiveParams);
						if (!set.getReturnType().equals(Void.TYPE)) {
							set = null;
						}
					} catch (Exception e1) {
						try {
							set = var.getC().getMethod("set" + field, wrapperParams);
							if (!set.getReturnType().equals(Void.TYPE)) {
								set = null;
							}
						} catch (Exception e2) {
							set = null;
						}						
					}
				} catch (Exception e) {
					throw new GFIRuleException("No such field " + field + " - get" + field + "()");
				}
				instruction = GFIVMInstructionSet.O_LOAD;
				break;
			case GFIDataTypes.VOID:
				throw new GFIRuleException("No field access on voids " + name);
			default:
				throw new Error("VariableFieldExpr");
		}
	}
	
	/**
	 * True when no usable setter was found, so the field can only be read.
	 */
	final boolean isReadOnly() {
		return set == null;
	}
		
	/**
	 * Switches between emitting a getter call (LOAD) and a setter call (STORE) for this field.
	 */
	final void setLoadStore(int mode) {
		loadStore = mode;
	}
	
	final int getType() {
		return type;
	}

	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList) {
		// Every access first pushes the holding entity from its slot and then calls the accessor
		// on it.
		inst.addInstruction(GFIVMInstructionSet.O_LOAD, var.getLocation());
		switch (loadStore) {
			case VariableExpr.LOAD:
				// Byte, short and int share OI_LOAD, and float shares OD_LOAD with double, while
				// boolean, char, string and entity each have their own getter opcode.
				switch (type) {
					case GFIDataTypes.BOOLEAN:
						inst.addInstruction(GFIVMInstructionSet.OB_LOAD, constPool.getMIndex(get));
						break;
					case GFIDataTypes.BYTE:
					case GFIDataTypes.SHORT:
					case GFIDataTypes.INT:
						inst.addInstruction(GFIVMInstructionSet.OI_LOAD, constPool.getMIndex(get));
						break;
					case GFIDataTypes.CHAR:
						inst.addInstruction(GFIVMInstructionSet.OC_LOAD, constPool.getMIndex(get));
						break;
					case GFIDataTypes.FLOAT:
					case GFIDataTypes.DOUBLE:
						inst.addInstruction(GFIVMInstructionSet.OD_LOAD, constPool.getMIndex(get));
						break;
					case GFIDataTypes.LONG:
						inst.addInstruction(GFIVMInstructionSet.OL_LOAD, constPool.getMIndex(get));
						break;
					case GFIDataTypes.STRING:
						inst.addInstruction(GFIVMInstructionSet.OS_LOAD, constPool.getMIndex(get));
						break;
					case GFIDataTypes.ENTITY:
						inst.addInstruction(GFIVMInstructionSet.OO_LOAD, constPool.getMIndex(get));
						break;
					default:
						throw new Error("VariableFieldExpr");
				}
				break;
			// Each type has its own setter opcode. This branch reads set, so STORE mode requires
			// isReadOnly() to be false.
			case VariableExpr.STORE:
				switch (type) {
					case GFIDataTypes.BOOLEAN:
						inst.addInstruction(GFIVMInstructionSet.OBOL_STORE, constPool.getMIndex(set));
						break;
					case GFIDataTypes.BYTE:
						inst.addInstruction(GFIVMInstructionSet.OBYT_STORE, constPool.getMIndex(set));
						break;
					case GFIDataTypes.CHAR:
						inst.addInstruction(GFIVMInstructionSet.OCHR_STORE, constPool.getMIndex(set));
						break;
					case GFIDataTypes.SHORT:
						inst.addInstruction(GFIVMInstructionSet.OSHT_STORE, constPool.getMIndex(set));
						break;
					case GFIDataTypes.INT:
						inst.addInstruction(GFIVMInstructionSet.OINT_STORE, constPool.getMIndex(set));
						break;
					case GFIDataTypes.FLOAT:
						inst.addInstruction(GFIVMInstructionSet.OFLT_STORE, constPool.getMIndex(set));
						break;
					case GFIDataTypes.DOUBLE:
						inst.addInstruction(GFIVMInstructionSet.ODBL_STORE, constPool.getMIndex(set));
						break;
					case GFIDataTypes.LONG:
						inst.addInstruction(GFIVMInstructionSet.OLNG_STORE, constPool.getMIndex(set));
						break;
					case GFIDataTypes.STRING:
						inst.addInstruction(GFIVMInstructionSet.OSTR_STORE, constPool.getMIndex(set));
						break;
					case GFIDataTypes.ENTITY:
						inst.addInstruction(GFIVMInstructionSet.OOBJ_STORE, constPool.getMIndex(set));
						break;
					default:
						throw new Error("VariableFieldExpr");
				}
				break;
			default:
				throw new Error("VariableFieldExpr");
		}
	}
	
	/**
	 * Maps a Java class to a type code and treats a primitive and its wrapper alike, e.g.
	 * Long.TYPE and Long.class both give LONG. String gives STRING, any class accepted by
	 * GFIDataTypes.instanceOfBase gives ENTITY, and anything else is a rule exception.
	 */
	static final int getType(Class c) throws GFIRuleException {
		if (c.equals(Boolean.class) || c.equals(Boolean.TYPE)) {
			return GFIDataTypes.BOOLEAN;
		} else if (c.equals(Byte.class) || c.equals(Byte.TYPE)) {
			return GFIDataTypes.BYTE;
		} else if (c.equals(Character.class) || c.equals(Character.TYPE)) {
			return GFIDataTypes.CHAR;
		} else if (c.equals(Short.class) || c.equals(Short.TYPE)) {
			return GFIDataTypes.SHORT;
		} else if (c.equals(Integer.class) || c.equals(Integer.TYPE)) {
			return GFIDataTypes.INT;
		} else if (c.equals(Float.class) || c.equals(Float.TYPE)) {
			return GFIDataTypes.FLOAT;
		} else if (c.equals(Double.class) || c.equals(Double.TYPE)) {
			return GFIDataTypes.DOUBLE;
		} else if (c.equals(Long.class) || c.equals(Long.TYPE)) {
			return GFIDataTypes.LONG;
		} else {
			if (c.equals(String.class)) {
				return GFIDataTypes.STRING;
			} else if (GFIDataTypes.instanceOfBase(c)) {
				return GFIDataTypes.ENTITY;
			} else {
				throw new GFIRuleException("Unknown data type");
			}
		}
	}
	
	/**
	 * Rebuilds the source form, e.g. person.Age.
	 */
	public final String toString() {
		return name + "." + field;
	}
}
