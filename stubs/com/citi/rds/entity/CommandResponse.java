package com.citi.rds.entity;

import java.io.Serializable;

/**
 * Stand-in for the RDS command protocol's response, which can't be had: "SUCCESS" with the
 * command's data, or "FAILURE" with the exception met.
 */
public class CommandResponse implements ICommandResponse, Serializable {
    private String message;
    private Object dataObject;
    private Exception exception;

    public CommandResponse() {
    }

    public CommandResponse(String message, Object dataObject, Exception exception) {
        this.message = message;
        this.dataObject = dataObject;
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public Object getDataObject() {
        return dataObject;
    }

    public Exception getException() {
        return exception;
    }
}
