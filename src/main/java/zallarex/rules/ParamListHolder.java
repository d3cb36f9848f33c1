package zallarex.rules;

/**
 * The argument values for one call, one per parameter of a ParamList. Values are not checked: each
 * must be the wrapper of its parameter's data type (Integer for int) or the object itself.
 */
public final class ParamListHolder {
    private final ParamList paramList;
    private final Object[] values;

    public ParamListHolder(ParamList paramList) {
        this.paramList = paramList;
        this.values = new Object[paramList.getParamCount()];
    }

    public final Object getParamValueAt(int index) {
        return values[index];
    }

    public final void setParamValueAt(int index, Object value) {
        values[index] = value;
    }

    public final int getParamCount() {
        return values.length;
    }

    public final Param getParamAt(int index) {
        return paramList.getParamAt(index);
    }
}
