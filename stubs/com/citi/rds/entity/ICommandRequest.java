package com.citi.rds.entity;

/**
 * Stand-in for the RDS command protocol's request type (com.citi.rds.entity), which can't be had:
 * a command for the RDS server, sent over GemFire as the key of a region get.
 */
public interface ICommandRequest {
}
