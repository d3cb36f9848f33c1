package com.ralbenia.rds.client.queryservice;

import java.util.List;
import java.util.Map;

/**
 * Unlike AccountQueryService, no lookup here declares a checked exception.
 */
public interface ProductQueryService {

    /**
     * forProductCache
     *  select * from A_Product <br>
     *  where CTM_CUSIP=?
     */
    List getProductViaCUSIP(String cusip);

    /**
     * forProductCache
     *  getByKey(cache.AProductCache, "CTM_CUSIP", cusip);
     */
    List getProductViaCUSIP(Object cacheId, String cusip);

    /**
     * forProductCache
     * <ul>
     *  <li>select * from A_Product
     *      where CTM_IDENTIFIER=?
     *  </li>
     * <li>
     *  select * from A_Product where ISIN=?
     *  </li>
     * <li>
     *  select * from A_Product where CUSIP=?
     *  </li>
     * <li>
     *  select * from A_Product where BB_TICKER=?
     *  </li>
     * </ul>
     */
    List getProductViaIdentifier(String identifierType, String identifier);


    /**
     * forProductCache
     *    getByKey(cache.AProductCache, productType, productId);
     */
    List getProductViaIdentifier(Object cacheId, String productType, String productId);


    /**
     * forProductScheduleCache
     *  select * from A_ProductSchedule
     *  where CTM_CMS=?
     */
    List getProductScheduleViaFiI(int CtmCmsFirmId);

    /**
     * Runs the given product schedule query, caching its result, and returns the result map, or
     * null if the query fails.
     */
    Map getProductSchedules(String sqlQuery);

    /**
     * forProductCache
     *  queryByKey(AProductCache, CTM_CUSIP, cusipList)
     */
    List getProductList(String searchBy, String[] values);
}
