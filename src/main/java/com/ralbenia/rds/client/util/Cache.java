/*
 * Defines the names of the client-side caches as string constants, each value equal to its field
 * name. A caller passes one of them to QueryBuilder.buildQuery together with a map of query field
 * values, as CacheQueryKeys.main does with UserGroup.
 */
package com.ralbenia.rds.client.util;

/**
 *  This is the Constant class for cache interaction from the client side.
 */
public final class Cache {
  public static final String UserGroup = "UserGroup";

  public static final String DeskProfile = "DeskProfile";

  public static final String TraderIds = "TraderIds";
  
  public static final String StrategyExecutionSrc = "StrategyExecutionSrc";

  public static final String Strategy = "Strategy";

  public static final String UserGroupMap = "UserGroupMap";

  public static final String TradingStrategy = "TradingStrategy";

  public static final String ProfileRule = "ProfileRule";
  
  public static final String ProfileRuleLink = "ProfileRuleLink";
  
  public static final String OnlineIds = "OnlineIds";
  
  public static final String OnlineProfiles = "OnlineProfiles";
  
  public static final String ValidAccountList = "ValidAccountList";
  
  public static final String GPProfile = "GPProfile";
  
  public static final String GPPreference = "GPPreference";
  
  public static final String FIDerivativesProfile = "FIDerivativesProfile";
  
  public static final String PermissionProfile = "PermissionProfile"; 

  public static final String AresStrategyProfile = "AresStrategyProfile";
}
