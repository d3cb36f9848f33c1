/*
 * Holds what every rule shares: a name, a parameter list, a return type code and the slot index a
 * container assigns with setLocation; subclasses supply execute.
 */
package zallarex.rules;

public abstract class GFIRule {
    private String name;
    private ParamList paramList;
    private int returnType;
    private int location;

    private GFIRule() { }

    public GFIRule(String name, String returnType, ParamList params) throws GFIRuleException {
        // A null return type name means VOID; any other name goes through getDataType, so an
        // unknown name makes construction fail.
        this.returnType = returnType == null ? GFIDataTypes.VOID : GFIDataTypes.getDataType(returnType);
        this.name = name;
        this.paramList = params;
    }

    final void setLocation(int _location) {
        this.location = _location;
    }

    final int getLocation() {
        return this.location;
    }

    final String getName() {
        return this.name;
    }

    final ParamList getParamList() {
        return paramList;
    }

    final int getReturnDataType() {
        return returnType;
    }

    final ParamListHolder createParamListHolder() {
        // Each call builds a new holder from this rule's parameter list.
        return new ParamListHolder(paramList);
    }

    public final String toString() {
        return GFIDataTypes.getName(returnType)+" "+name+"("+paramList+")";
    }

    public abstract Object execute(ParamListHolder pH) throws GFIRuleException;

}
