package com.ralbenia.rds.client.queryservice.providers;

import com.ralbenia.refservices.queryservice.QueryService;

import java.util.List;
import java.util.Set;

/**
 * Represents a provider to retrieve product information from an external
 * service. Clients can create implementations of this interface to retrieve
 * product data.
 */
public interface QueryServiceProvider extends QueryService {

  /**
   * Return the supported product groups
   * 
   * @return A Set of Strings representing the product groups supported by the
   *         provider.
   */
  public Set getSupportedProductGroups();

  /**
   * Return the supported product types for a given product group
   * 
   * 
   * @param productGroupName
   *          The product group
   * 
   * @return A List of Strings representing the product types supported by the
   *         provider for a given product group.
   */
  public List getSupportedProductTypes(String productGroupName);

  /**
   * Return the provider name
   * 
   * @return A String representing the provider name
   */
  public String getName();

}
