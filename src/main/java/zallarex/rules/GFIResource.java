/*
 * Marks a GFIRule as a resource, the kind GFIResourceContainer registers by name and runs through
 * execute.
 */
package zallarex.rules;

public abstract class GFIResource extends GFIRule {
    public GFIResource(String name, String returnType, ParamList params) throws GFIRuleException {
        super(name, returnType, params);
    }

    public abstract Object execute(ParamListHolder pH) throws GFIRuleException;
}
