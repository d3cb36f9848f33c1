/*
 * Describes one declared rule parameter: its name, the type string as written, and the numeric
 * data type resolved once at construction; a GFIRuleException from getDataType passes out of the
 * constructor.
 */
package zallarex.rules;

public final class Param {
    private String name;
    private String type;
    private int dt;

    public Param(String name, String type) throws GFIRuleException {
        this.type = type;
        dt = GFIDataTypes.getDataType(type);
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }

    final int getDataType() {
        return dt;
    }

    public final String toString() {
        return GFIDataTypes.getName(dt) + " " + name;
    }
}
