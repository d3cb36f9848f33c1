/*
 * Compiles name.field{key} on an entity variable into a call of a keyed getter getField(String),
 * which must return another entity. The constructor checks that the variable is an entity, finds
 * that getter by reflection and checks its return type through VariableFieldExpr.getType. At
 * generation the key string is pushed, then the holding entity, and then OSUB_LOAD with the
 * getter's constant-pool index.
 */
package zallarex.rules;

import java.lang.reflect.Method;

final class VariableSubEntityExpr extends Expr {
	private final static Class[] STRING_PARAM = {String.class};
		
	private Variable var;
	/**
	 * The literal key passed to the getter; it is added to the constant pool as a string when
	 * instructions are generated.
	 */
	private String key;
	private Method get;
	private String name;
	private String field;
	
	VariableSubEntityExpr(String name, String field, String key, GFIVMVariableList varList) throws GFIRuleException {
		this.name = name;
		this.field = field;
		this.key = key;
		
		var = varList.getVariable(name);

		int type = var.getType();

		// Non-entity variables carry no sub-entities and end in a rule exception naming the
		// variable.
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
					// Only the form with one String parameter is looked up, so field "Item" with
					// any key needs getItem(String).
					get = var.getC().getMethod("get" + field, STRING_PARAM);
					type = VariableFieldExpr.getType(get.getReturnType());

					// The getter must return an entity
					switch (type) {
						case GFIDataTypes.BOOLEAN:
						case GFIDataTypes.BYTE:
						case GFIDataTypes.CHAR:
						case GFIDataTypes.SHORT:
						case GFIDataTypes.INT:
						case GFIDataTypes.FLOAT:
						case GFIDataTypes.DOUBLE:
						case GFIDataTypes.LONG:
						case GFIDataTypes.STRING:
						case GFIDataTypes.VOID:
							throw new GFIRuleException("1No such method GFIBaseSubEntity get" + field + "(String).");
						case GFIDataTypes.ENTITY:
							break;
						default:
							throw new Error("VariableFieldExpr");
					}
				} catch (Exception e) {
					e.printStackTrace(System.out);
					throw new GFIRuleException("2No such method GFIBaseSubEntity get" + field + "(String).");
				}
				break;
			case GFIDataTypes.VOID:
				throw new GFIRuleException("No field access on voids " + name);
			default:
				throw new Error("VariableFieldExpr");
		}
	}
		
	/**
	 * Always ENTITY, since the constructor accepts only getters that return an entity.
	 */
	final int getType() {
		return GFIDataTypes.ENTITY;
	}

	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList) {
		inst.addInstruction(GFIVMInstructionSet.O_CONST, constPool.getSIndex(key));
		inst.addInstruction(GFIVMInstructionSet.O_LOAD, var.getLocation());
		inst.addInstruction(GFIVMInstructionSet.OSUB_LOAD, constPool.getMIndex(get));
	}
	
	public final String toString() {
		return name + "." + field + "{" + key + "}";
	}
}
