/*
 * Describes a declared variable: its type code, name and slot location, plus, for entity
 * variables, the class loaded by name with Class.forName.
 */
package zallarex.rules;

final class Variable {
	private int dataType;
	private String name;
	private int location;
	private Class c;
	
	/**
	 * Leaves c null; only the entity constructor fills it.
	 */
	Variable(int dataType, String name, int location) {
		this.dataType = dataType;
		this.name = name;
		this.location = location;
	}
	
	Variable(String entity, String name, int location) {
		this.dataType = GFIDataTypes.ENTITY;
		this.name = name;
		this.location = location;
		try {
			c = Class.forName(entity);			
		} catch (Exception willNotOccur) {
		}
	}
	
	final int getType() {
		return dataType;
	}
	
	final int getLocation() {
		return location;
	}
	
	final String getName() {
		return name;
	}
	
	final Class getC() {
		return c;
	}
	
	public final String toString() {
		return GFIDataTypes.getName(dataType) + " " + name + " @ " + location;
	}
}
