package zallarex.rules;

import java.util.ArrayList;

/**
 * The declared parameters of a rule, action or resource, in call order.
 */
public final class ParamList {
    private final ArrayList params = new ArrayList();

    public ParamList() {
    }

    public final void addParam(Param param) {
        params.add(param);
    }

    /**
     * @throws GFIRuleException If the type is not a known data type.
     */
    public final void addParam(String name, String type) throws GFIRuleException {
        params.add(new Param(name, type));
    }

    public final int getParamCount() {
        return params.size();
    }

    public final Param getParamAt(int index) {
        return (Param)params.get(index);
    }

    /** Prints the parameters as "string str, int index". */
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) buf.append(", ");
            buf.append(params.get(i));
        }
        return buf.toString();
    }
}
