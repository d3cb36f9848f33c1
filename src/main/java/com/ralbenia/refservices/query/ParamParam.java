package com.ralbenia.refservices.query;

/**
 * A reference @name to a parameter of a precompiled statement; its value is the name, without the @.
 */
public class ParamParam extends Param {
    public ParamParam(String name) {
        super(name);
    }

    public String getName() {
        return (String) getValue();
    }

    public String toString() {
        return "@" + getName();
    }
}
