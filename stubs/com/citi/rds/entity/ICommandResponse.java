package com.citi.rds.entity;

/**
 * Stand-in for the RDS command protocol's response type, which can't be had: the server's answer
 * to a command, "SUCCESS" or "FAILURE".
 */
public interface ICommandResponse {

    String getMessage();
}
