/*
 * Collects the string constants for client cache queries: query names, query field names,
 * fragments for joining conditions, and the field and value used for the not-deleted marker. A
 * static table, filled once when the class loads, maps most field names to a data type of char or
 * number. isQuotes reads that table and reports true for char fields and false for number fields.
 * The main method shows the intended use, handing a field map and a cache name from Cache to
 * QueryBuilder.buildQuery.
 */
package com.ralbenia.rds.client.util;

import com.ralbenia.rds.client.exception.FieldDoesNotExistException;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the Constant class for cache query keys used from the client side, together with the data type of each
 * query field.
 */
public final class CacheQueryKeys {

    /**
     * Names of cache queries; each value repeats its constant's name with the same case, except
     * that GetPermissionProfileEntity and GetPermissionProfileEntity_2 begin with a lower-case g
     * in their values.
     */
    public static final String GetPermissionProfileEntity = "getPermissionProfileEntity";

    public static final String getStrategyProfileEntity_1 = "getStrategyProfileEntity_1";

    public static final String GetPermissionProfileEntity_2 = "getPermissionProfileEntity_2";

    public static final String getStrategyProfileEntity = "getStrategyProfileEntity";

    public static final String getGPProfileEntity = "getGPProfileEntity";

    public static final String getDeskProfileEntity = "getDeskProfileEntity";

    public static final String getAresProfileByLogin = "getAresProfileByLogin";

    public static final String getAresProfileByMnemonic = "getAresProfileByMnemonic";

    public static final String getUserGroupForTradingStrategy = "getUserGroupForTradingStrategy";

    public static final String getTraderProfileData_1 = "getTraderProfileData_1";

    public static final String getTradersByTraderPrimaryGroup = "getTradersByTraderPrimaryGroup";

    public static final String getStrategyProfileByProduct_CUSIP_1 = "getStrategyProfileByProduct_CUSIP_1";

    public static final String getStrategyProfileByProduct_CUSIP_2 = "getStrategyProfileByProduct_CUSIP_2";

    public static final String getStrategyProfileByProduct = "getStrategyProfileByProduct";

    public static final String getTraderProfileData_2 = "getTraderProfileData_2";

    public static final String getDeskProfileByMnemonic = "getDeskProfileByMnemonic";

    public static final String getAresProfileByGroupId = "getAresProfileByGroupId";

    /**
     * Query field names from here on; isQuotes accepts only those put in keyDataType below, so it
     * throws for GroupMnemonicType, VALTYPE, VALUE, Cusip, TradeDate, Size, CustType,
     * GFIRDSProductEntity and GROUPMNEM.
     */
    public static final String StrategyExecSrcId = "StrategyExecSrcId";

    public static final String StrategyId = "StrategyId";

    public static final String StrategyMnemonic = "StrategyMnemonic";

    public static final String GroupId = "GroupId";

    public static final String GroupMnemonic = "GroupMnemonic";

    public static final String GroupMnemonicType = "GroupMnemonicType";

    public static final String TraderId = "TraderId";

    public static final String SOELogin = "SOELogin";

    public static final String TraderNum = "TraderNum";

    public static final String DeskId = "DeskId";

    public static final String UserId = "UserId";

    public static final String DeskName = "DeskName";

    public static final String DeskMnemonic = "DeskMnemonic";

    public static final String FiI = "FiI";

    public static final String RuleId = "RuleId";

    /**
     * The value differs from the constant's name, so the key stored in keyDataType is entity_id,
     * not EntityID.
     */
    public static final String EntityID = "entity_id";

    public static final String PRIMARY = "PRIMARY";

    public static final String VALTYPE = "valType";
    
    public static final String VALUE = "value";
    
    public static final String PrimaryGroup = "PrimaryGroup";

    public static final String UserGroupId = "UserGroupId";

    public static final String Cusip = "Cusip";

    public static final String TradeDate = "TradeDate";

    public static final String Size = "Size";

    public static final String CustType = "CustType";

    public static final String GFIRDSProductEntity = "GFIRDSProductEntity";

    public static final String GpNum = "GpNum";

    public static final String SubDestination = "SubDestination";

    public static final String ExecutionSrc = "ExecutionSrc";

    public static final String AccountCode = "AccountCode";

    public static final String SystemLogin = "SystemLogin";
    
    public static final String GROUPMNEM = "GROUPMNEM";
    
    public static final String OnlineId = "OnlineId";
    
    public static final String OnlineProfileId = "OnlineProfileId";
    
    public static final String GpProfileId = "GpProfileId";
    

    /**
     * WHERE and AND carry a space on each side so they can sit between two conditions as they are;
     * COMMA has no spaces.
     */
    public static final String WHERE = " where ";

    public static final String AND = " and ";

    public static final String COMMA = ",";

    /**
     * DeletedKey is typed char in keyDataType, so isQuotes(DeletedKey) is true and its value N
     * counts as text.
     */
    public static final String DeletedKey = "Deleted";

    public static final String DeletedVal = "N";

    /**
     * Raw, public and mutable map from field name to DataType.CHARACTER or DataType.NUMBER; a put
     * made anywhere else changes what isQuotes answers.
     */
    public static final Map keyDataType = new HashMap();

    static {
        // Runs once at class load, before any isQuotes call can read the map; if a key were put
        // twice, only its last type would remain.
        keyDataType.put(SystemLogin, DataType.CHARACTER);
        keyDataType.put(StrategyExecSrcId, DataType.NUMBER);
        keyDataType.put(StrategyId, DataType.NUMBER);
        keyDataType.put(StrategyMnemonic, DataType.CHARACTER);
        keyDataType.put(GroupId, DataType.NUMBER);
        keyDataType.put(GroupMnemonic, DataType.CHARACTER);
        keyDataType.put(TraderId, DataType.NUMBER);
        keyDataType.put(SOELogin, DataType.CHARACTER);
        keyDataType.put(TraderNum, DataType.CHARACTER);
        keyDataType.put(UserId, DataType.NUMBER);
        keyDataType.put(DeskId, DataType.NUMBER);
        keyDataType.put(DeskName, DataType.CHARACTER);
        keyDataType.put(DeskMnemonic, DataType.CHARACTER);
        keyDataType.put(FiI, DataType.NUMBER);
        keyDataType.put(RuleId, DataType.NUMBER);
        keyDataType.put(EntityID, DataType.NUMBER);
        keyDataType.put(PRIMARY, DataType.CHARACTER);
        keyDataType.put(PrimaryGroup, DataType.NUMBER);
        keyDataType.put(UserGroupId, DataType.NUMBER);
        keyDataType.put(DeletedKey, DataType.CHARACTER);
        keyDataType.put(GpNum, DataType.CHARACTER);
        keyDataType.put(SubDestination, DataType.CHARACTER);
        keyDataType.put(ExecutionSrc, DataType.CHARACTER);
        keyDataType.put(AccountCode, DataType.CHARACTER);
        keyDataType.put(OnlineId, DataType.NUMBER);
        keyDataType.put(OnlineProfileId, DataType.NUMBER);
        keyDataType.put(GpProfileId, DataType.NUMBER);
        
    }

    /**
     * The two type tags stored in keyDataType; isQuotes compares them with equals, so it is the
     * strings char and number that count, not object identity.
     */
    static final class DataType {
        public static String CHARACTER = "char";

        public static String NUMBER = "number";
    }

    /**
     * GpNum gives true and GroupId gives false; a field missing from keyDataType, such as Cusip,
     * or a null name raises FieldDoesNotExistException. That exception must be unchecked, since no
     * throws clause is declared.
     */
    public static final boolean isQuotes(String fieldName) {
        boolean isQuotes = false;

        if (keyDataType.get(fieldName) == null) {
            throw new FieldDoesNotExistException(fieldName + "Field doesn't exists");
        } else if (keyDataType.get(fieldName).equals(DataType.CHARACTER)) {
            isQuotes = true;
        } else if (keyDataType.get(fieldName).equals(DataType.NUMBER)) {
            isQuotes = false;
        }

        return isQuotes;
    }

    /**
     * Sample run: Deleted maps to N and GroupId to the Integer 20, and the query text that
     * QueryBuilder builds from them for the UserGroup cache is printed.
     */
    public static void main(String[] args) {
        Map paramMap = new HashMap();
        paramMap.put(DeletedKey, DeletedVal);
        paramMap.put(GroupId, new Integer(20));
        String clientQuery = QueryBuilder.buildQuery(Cache.UserGroup, paramMap);
        System.out.println("client query :" + clientQuery);
    }
}
