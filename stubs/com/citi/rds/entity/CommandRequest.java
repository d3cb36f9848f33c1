package com.citi.rds.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the RDS command protocol's request, which can't be had: a command name, e.g.
 * "rds.executeQuery", and its parameters.
 */
public class CommandRequest implements ICommandRequest, Serializable {
    private String name;
    private Map parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map getParameters() {
        return parameters;
    }

    public void setParameters(Map parameters) {
        this.parameters = parameters;
    }
}
