/*
 * Compiles a plain variable reference into a single load or store on its slot. The type and slot
 * index are looked up in the variable list when the node is built, and setLoadStore decides which
 * of the two generateInstructions emits.
 */
package zallarex.rules;

final class VariableExpr extends Expr {
	final static int LOAD = 0;
	final static int STORE = 1;
	
	private int type;
	private int index;
	/**
	 * Defaults to LOAD; a node becomes a store only after setLoadStore(STORE).
	 */
	private int loadStore = LOAD;
	private String name;
	
	/**
	 * Type and index are fixed here; generateInstructions ignores its own varList argument.
	 */
	VariableExpr(String name, GFIVMVariableList varList) throws GFIRuleException {
		type = varList.getVariableType(name);
		index = varList.getVariableIndex(name);
		
		this.name = name;
	}
	
	final void setLoadStore(int mode) {
		loadStore = mode;
	}
	
	final int getType() {
		return type;
	}

	final void generateInstructions(GFIVMInstructionSet inst, GFIVMConstPool constPool, GFIVMVariableList varList) {
		switch (loadStore) {
			case LOAD:
				// Boolean and every integral type narrower than long share the int opcodes, float
				// shares the double ones, and string shares the object ones with entity; the
				// operand is always the slot index.
				switch (type) {
					case GFIDataTypes.BOOLEAN:
					case GFIDataTypes.BYTE:
					case GFIDataTypes.CHAR:
					case GFIDataTypes.SHORT:
					case GFIDataTypes.INT:
						inst.addInstruction(GFIVMInstructionSet.I_LOAD, index);
						break;
					case GFIDataTypes.FLOAT:
					case GFIDataTypes.DOUBLE:
						inst.addInstruction(GFIVMInstructionSet.D_LOAD, index);
						break;
					case GFIDataTypes.LONG:
						inst.addInstruction(GFIVMInstructionSet.L_LOAD, index);
						break;
					case GFIDataTypes.STRING:
					case GFIDataTypes.ENTITY:
						inst.addInstruction(GFIVMInstructionSet.O_LOAD, index);
						break;
					default:
						throw new Error("VariableExpr");
				}
				break;
			case STORE:
				switch (type) {
					case GFIDataTypes.BOOLEAN:
					case GFIDataTypes.BYTE:
					case GFIDataTypes.CHAR:
					case GFIDataTypes.SHORT:
					case GFIDataTypes.INT:
						inst.addInstruction(GFIVMInstructionSet.I_STORE, index);
						break;
					case GFIDataTypes.FLOAT:
					case GFIDataTypes.DOUBLE:
						inst.addInstruction(GFIVMInstructionSet.D_STORE, index);
						break;
					case GFIDataTypes.LONG:
						inst.addInstruction(GFIVMInstructionSet.L_STORE, index);
						break;
					case GFIDataTypes.STRING:
					case GFIDataTypes.ENTITY:
						inst.addInstruction(GFIVMInstructionSet.O_STORE, index);
						break;
					default:
						throw new Error("VariableExpr");
				}
				break;
			// Any mode other than LOAD or STORE, or an unlisted type, is an internal Error.
			default:
				throw new Error("VariableExpr");
		}		
	}
	
	public final String toString() {
		return name;
	}
}
