/*
 * Named rule with a return type and parameters; subclasses make it callable by implementing
 * execute over a filled parameter holder.
 */
package zallarex.rules;

public abstract class GFIAction
    extends GFIRule
{


    public GFIAction(String name,
                     String returnType,
                     ParamList paramList)
        throws GFIRuleException
    {
        super(name, returnType, paramList);
    }


    public abstract Object execute(ParamListHolder paramList)
        throws
        GFIRuleException;
}
