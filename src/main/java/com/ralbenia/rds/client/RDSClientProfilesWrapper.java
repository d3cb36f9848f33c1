/*
 * Provides typed lookups of permission, GP, desk, trader, user-group and strategy profiles through
 * a lazily created singleton. Each lookup puts its arguments into a HashMap under fixed key names
 * and sends it through the shared RDSQueryClient, naming a service and a server method. Blank or
 * missing arguments are rejected before the try block, so those errors reach the caller unwrapped.
 * Inside the try, the raw response goes to retrieveServerMapData, which checks its type before the
 * cast. Any failure there is rethrown as ProfileNotFoundException, whose message repeats the call
 * and its arguments. The short overloads only fill in defaults and forward, so checks and server
 * calls live in a few full methods.
 */
package com.ralbenia.rds.client;

import com.ralbenia.adminprofile.common.exception.ProfileDuplicateFoundException;
import com.ralbenia.adminprofile.common.exception.ProfileNotFoundException;
import com.ralbenia.rds.client.exception.ClientWrapperException;
import com.ralbenia.refservices.queryservice.QueryServiceException;

import zallarex.cache.GFICacheException;
import zallarex.entities.GFIAresStrategyProfileEntity;
import zallarex.entities.GFIAresUserProfileEntity;
import zallarex.entities.GFIDeskProfileEntity;
import zallarex.entities.GFIGPProfileEntity;
import zallarex.entities.GFIPermissionProfileEntity;
import zallarex.entities.GFIRDSProductEntity;
import zallarex.entities.GFIUserGroupEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RDSClientProfilesWrapper {

    private static final Logger logger = Logger.getLogger(RDSClientProfilesWrapper.class);
    public static final String ALL_STR = "*";
    public static final int ALL_NUM = -1;
    public static final double VERSION = 5.5;
    /**
     * Static and assigned by initializeWrapper during construction. Every server call in this
     * class goes through this one client, so it must be set before any lookup runs.
     */
    private static RDSQueryClient client = null;
    /**
     * Stays null if the constructor throws, so a later getInstance call tries to build the wrapper
     * again.
     */
    private static RDSClientProfilesWrapper instance = null;

    /**
     * Synchronized so concurrent first calls build only one wrapper. Later calls return the cached
     * instance without contacting the client again.
     */
    public static synchronized RDSClientProfilesWrapper getInstance() throws QueryServiceException {
        if (instance == null)
            instance = new RDSClientProfilesWrapper();
        return instance;
    }

    /**
     * Private, so instances come only from getInstance. Because the client is fetched here, a
     * wrapper that getInstance returns always has client set.
     */
    private RDSClientProfilesWrapper() throws QueryServiceException {
        initializeWrapper();
    }

    private void initializeWrapper() throws QueryServiceException {
        // Any failure from RDSQueryClient.getInstance, checked or unchecked, is wrapped in
        // ClientWrapperException with the cause kept. The constructor then fails, and getInstance
        // caches nothing.
        try {
            client = RDSQueryClient.getInstance();
        } catch (Exception e) {
            throw new ClientWrapperException("Error initializing wrapper ", e);
        }
        // Logged only after the client was obtained, since a failure above leaves this method by
        // throwing.
        logger.info(" Client wrapper loaded by classloader");
    }

    /**
     * Forwards with bCallServer set to true.
     */
    public GFIPermissionProfileEntity[] getPermissionProfileEntity(String systemLogin, String executionSrc, String subDestination) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        return getPermissionProfileEntity(systemLogin, executionSrc, subDestination, true);
    }

    /**
     * Sends SystemLogin, ExecutionSrc and SubDestination to the PermissionProfile service; every
     * other lookup here uses AresStrategyProfile. Whitespace-only values count as blank because
     * each check trims first.
     */
    public GFIPermissionProfileEntity[] getPermissionProfileEntity(String systemLogin, String executionSrc, String subDestination, boolean bCallServer) throws ProfileNotFoundException {
        if (systemLogin == null || systemLogin.trim().equals(""))
            throw new IllegalArgumentException("systemLogin must be set");
        if (executionSrc == null || executionSrc.trim().equals(""))
            throw new IllegalArgumentException("executionSrc must be set");
        if (subDestination == null || subDestination.trim().equals(""))
            throw new IllegalArgumentException("subSestination must be set");
        try {
            Map inParm = new HashMap();
            inParm.put("SystemLogin", systemLogin);
            inParm.put("ExecutionSrc", executionSrc);
            inParm.put("SubDestination", subDestination);
            Object serverResponse = client.getByMap("PermissionProfile", "getPermissionProfileEntity", inParm);
            // Any List passes the type check, whatever its elements hold. An element that is not a
            // GFIPermissionProfileEntity makes toArray throw ArrayStoreException, which the catch
            // below wraps.
            List permissionProfileList = (List) retrieveServerMapData(serverResponse, List.class);
            // A null response gives null, not an empty array, so callers must handle both.
            return permissionProfileList == null ? null : (GFIPermissionProfileEntity[]) permissionProfileList.toArray(new GFIPermissionProfileEntity[permissionProfileList.size()]);
        } catch (Exception e) {
            // The original exception is kept as the cause; the message lists the arguments in call
            // order, e.g. getPermissionProfileEntity(login, src, dest, true).
            throw new ProfileNotFoundException((new StringBuffer()).append("Client error for call getPermissionProfileEntity(").append(systemLogin).append(", ").append(executionSrc).append(", ").append(subDestination).append(", ").append(bCallServer).append(")").toString(), e);
        }
    }

    /**
     * Forwards with bCallServer set to true.
     */
    public GFIGPProfileEntity[] getGPProfileEntity(String gpNum, String executionSrc, String subDestination) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        return getGPProfileEntity(gpNum, executionSrc, subDestination, true);
    }

    /**
     * Looks up GP profiles by GpNum, ExecutionSrc and SubDestination. All three must be non-blank,
     * and they are checked in that order, so the first blank one decides the message.
     */
    public GFIGPProfileEntity[] getGPProfileEntity(String gpNum, String executionSrc, String subDestination, boolean bCallServer) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        if (gpNum == null || gpNum.trim().equals(""))
            throw new IllegalArgumentException("gpNum must be set");
        if (executionSrc == null || executionSrc.trim().equals(""))
            throw new IllegalArgumentException("executionSrc must be set");
        if (subDestination == null || subDestination.trim().equals(""))
            throw new IllegalArgumentException("subSestination must be set");
        try {
            Map paramMap = new HashMap();
            paramMap.put("GpNum", gpNum);
            paramMap.put("ExecutionSrc", executionSrc);
            paramMap.put("SubDestination", subDestination);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getGPProfileEntity", paramMap);
            // The response must already be an array of this type; a List is rejected by
            // retrieveServerMapData.
            return (GFIGPProfileEntity[]) retrieveServerMapData(serverResponse, GFIGPProfileEntity[].class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getGPProfileEntity(").append(gpNum).append(", ").append(executionSrc).append(", ").append(subDestination).append(", ").append(bCallServer).append(")").toString(), e);
        }
    }

    /**
     * Forwards with notInUse set to true.
     */
    public GFIDeskProfileEntity[] getDeskProfileEntity(String deskName) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        return getDeskProfileEntity(deskName, true);
    }

    /**
     * Uses PRIMARY as the group mnemonic, so a call with trader T sends GroupMnemonic PRIMARY and
     * TraderNum T.
     */
    public GFIAresUserProfileEntity getTraderProfileData(String traderNum) throws GFICacheException, ProfileNotFoundException {
        return getTraderProfileData(traderNum, "PRIMARY");
    }

    /**
     * Sends only DeskName. The response must be a GFIDeskProfileEntity array or null, and null is
     * returned as is.
     */
    public GFIDeskProfileEntity[] getDeskProfileEntity(String deskName, boolean notInUse) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        if (deskName == null || deskName.trim().equals(""))
            throw new IllegalArgumentException("deskName must be set");
        try {
            Map paramMap = new HashMap();
            paramMap.put("DeskName", deskName);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getDeskProfileEntity", paramMap);
            return (GFIDeskProfileEntity[]) retrieveServerMapData(serverResponse, GFIDeskProfileEntity[].class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getDeskProfileEntity(").append(deskName).append(", ").append(notInUse).append(")").toString(), e);
        }
    }

    /**
     * Calls server method getTraderProfileData_2 and expects one entity, not an array. A null
     * response is returned as null.
     */
    public GFIAresUserProfileEntity getTraderProfileData(String traderNum, String grpMnem) throws GFICacheException, ProfileNotFoundException {
        if (traderNum == null || traderNum.trim().equals(""))
            throw new IllegalArgumentException("traderNum must be set");
        if (grpMnem == null || grpMnem.trim().equals(""))
            throw new IllegalArgumentException("grpMnem must be set");
        try {
            Map paramMap = new HashMap();
            paramMap.put("GroupMnemonic", grpMnem);
            paramMap.put("TraderNum", traderNum);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getTraderProfileData_2", paramMap);
            return (GFIAresUserProfileEntity) retrieveServerMapData(serverResponse, GFIAresUserProfileEntity.class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getTraderProfileData(").append(traderNum).append(", ").append(grpMnem).append(")").toString(), e);
        }
    }

    /**
     * The int groupId form; it forwards with bCallServer set to true and ends in the GROUPID query
     * form.
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileEntity(String traderNum, String fiI, String executionSrc, int groupId) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        return getStrategyProfileEntity(traderNum, fiI, executionSrc, groupId, true);
    }

    public GFIAresStrategyProfileEntity[] getStrategyProfileEntity(String traderNum, String fiI, String executionSrc, int groupId, boolean bCallServer) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        // groupId is sent as its decimal string with valType GROUPID, e.g. 42 becomes value "42".
        // Negative values are not rejected on this path.
        return getStrategyProfileEntity(traderNum, fiI, executionSrc, "GROUPID", String.valueOf(groupId), bCallServer);
    }

    /**
     * Trader-only form. The mnemonic defaults to PRIMARY, so (t, f, e) reaches the private method
     * as (t, f, e, "GROUPMNEM", "PRIMARY", true) after two forwards.
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileEntity(String traderNum, String fiI, String executionSrc) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        return getStrategyProfileEntity(traderNum, fiI, executionSrc, "PRIMARY", true);
    }

    /**
     * Same as the three-argument form, but the caller chooses bCallServer.
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileEntity(String traderNum, String fiI, String executionSrc, boolean bCallServer) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        return getStrategyProfileEntity(traderNum, fiI, executionSrc, "PRIMARY", bCallServer);
    }

    /**
     * Java picks this overload or the int groupId one by the static type of the fourth argument,
     * so a String here always means a group mnemonic.
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileEntity(String traderNum, String fiI, String executionSrc, String userMnem) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        return getStrategyProfileEntity(traderNum, fiI, executionSrc, userMnem, true);
    }

    public GFIAresStrategyProfileEntity[] getStrategyProfileEntity(String traderNum, String fiI, String executionSrc, String userMnem, boolean bCallServer) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        // Any mnemonic, including the PRIMARY default, is sent with valType GROUPMNEM.
        return getStrategyProfileEntity(traderNum, fiI, executionSrc, "GROUPMNEM", userMnem, bCallServer);
    }

    /**
     * Common path for every strategy-profile lookup by trader; valType tells the server whether
     * value holds a group id or a group mnemonic. The checks run in the order fiI, executionSrc,
     * traderNum, so with several blanks the message names fiI. valType and value themselves are
     * not checked.
     */
    private GFIAresStrategyProfileEntity[] getStrategyProfileEntity(String traderNum, String fiI, String executionSrc, String valType, String value, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        if (fiI == null || fiI.trim().equals(""))
            throw new IllegalArgumentException("fiI must be set");
        if (executionSrc == null || executionSrc.trim().equals(""))
            throw new IllegalArgumentException("executionSrc must be set");
        if (traderNum == null || traderNum.trim().equals(""))
            throw new IllegalArgumentException("traderNum must be set");
        // Guarded so the debug string is built only when debug logging is on.
        if (logger.isDebugEnabled()) {
            logger.debug((new StringBuffer()).append(" valType :").append(valType).append(":").append("value :").append(value).toString());
        }
        try {
            Map inParm = new HashMap();
            inParm.put("TraderNum", traderNum);
            inParm.put("FiI", fiI);
            inParm.put("ExecutionSrc", executionSrc);
            inParm.put("valType", valType);
            inParm.put("value", value);
            // Server method getStrategyProfileEntity_1 returns a List, which is copied into a
            // typed array below, as in the permission lookup.
            Object serverResponse = client.getByMap("AresStrategyProfile", "getStrategyProfileEntity_1", inParm);
            List areStrategyProfileList = (List) retrieveServerMapData(serverResponse, List.class);
            // A null response gives null. An element of another type makes toArray throw
            // ArrayStoreException, which is wrapped as ProfileNotFoundException.
            return areStrategyProfileList == null ? null : (GFIAresStrategyProfileEntity[]) areStrategyProfileList.toArray(new GFIAresStrategyProfileEntity[areStrategyProfileList.size()]);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getStrategyProfileEntity(").append(traderNum).append(", ").append(fiI).append(", ").append(executionSrc).append(" , ").append(valType).append(", ").append(value).append(", ").append(bCallServer).append(")").toString(), e);
        }
    }

    /**
     * Sends the same three keys to the same server method as getGPProfileEntity. Only the
     * blank-argument messages and the error text differ.
     */
    public GFIGPProfileEntity[] getGPProfileServerData(String gpNum, String executionSrc, String subDestination) throws ProfileNotFoundException, GFICacheException, ProfileDuplicateFoundException {
        if (gpNum == null || gpNum.trim().equals(""))
            throw new IllegalArgumentException("gpNum is not set");
        if (executionSrc == null || executionSrc.trim().equals(""))
            throw new IllegalArgumentException("executionSrc is not set");
        if (subDestination == null || subDestination.trim().equals(""))
            throw new IllegalArgumentException("subDestination is not set");
        try {
            Map paramMap = new HashMap();
            paramMap.put("GpNum", gpNum);
            paramMap.put("ExecutionSrc", executionSrc);
            paramMap.put("SubDestination", subDestination);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getGPProfileEntity", paramMap);
            return (GFIGPProfileEntity[]) retrieveServerMapData(serverResponse, GFIGPProfileEntity[].class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getGPProfileServerData(").append(gpNum).append(", ").append(executionSrc).append(", ").append(subDestination).append(")").toString(), e);
        }
    }

    public GFIAresUserProfileEntity[] getAresProfileByLogin(String soeLogin) throws GFICacheException, ProfileNotFoundException {
        return getAresProfileByLogin(soeLogin, true);
    }

    /**
     * Looks up user profiles by SOELogin. The result is an array, or null when the server returns
     * none.
     */
    public GFIAresUserProfileEntity[] getAresProfileByLogin(String soeLogin, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        if (soeLogin == null || soeLogin.trim().equals(""))
            throw new IllegalArgumentException("soeLogin is not set");
        try {
            Map paramMap = new HashMap();
            paramMap.put("SOELogin", soeLogin);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getAresProfileByLogin", paramMap);
            return (GFIAresUserProfileEntity[]) retrieveServerMapData(serverResponse, GFIAresUserProfileEntity[].class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("error for client call getAresProfileByLogin(").append(soeLogin).append(", ").append(bCallServer).append(")").toString(), e);
        }
    }

    public GFIAresUserProfileEntity[] getAresProfileByMnemonic(String groupMnemonic) throws GFICacheException, ProfileNotFoundException {
        // Unlike the other short overloads, this one forwards with bCallServer set to false.
        return getAresProfileByMnemonic(groupMnemonic, false);
    }

    /**
     * Sends GroupMnemonic alone and expects a GFIAresUserProfileEntity array or null.
     */
    public GFIAresUserProfileEntity[] getAresProfileByMnemonic(String groupMnemonic, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        if (groupMnemonic == null || groupMnemonic.trim().equals(""))
            throw new IllegalArgumentException("groupMnemonic is not set");
        try {
            Map paramMap = new HashMap();
            paramMap.put("GroupMnemonic", groupMnemonic);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getAresProfileByMnemonic", paramMap);
            return (GFIAresUserProfileEntity[]) retrieveServerMapData(serverResponse, GFIAresUserProfileEntity[].class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getAresProfileByMnemonic(").append(groupMnemonic).append(", ").append(bCallServer).append(")").toString(), e);
        }
    }

    public GFIUserGroupEntity getUserGroupForTradingStrategy(String strMnemonic) throws GFICacheException, ProfileNotFoundException {
        return getUserGroupForTradingStrategy(strMnemonic, true);
    }

    /**
     * Sends StrategyMnemonic and expects a single GFIUserGroupEntity, so an array response fails
     * the type check.
     */
    public GFIUserGroupEntity getUserGroupForTradingStrategy(String strMnemonic, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        if (strMnemonic == null || strMnemonic.trim().equals(""))
            throw new IllegalArgumentException("strMnemonic is not set");
        try {
            Map paramMap = new HashMap();
            paramMap.put("StrategyMnemonic", strMnemonic);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getUserGroupForTradingStrategy", paramMap);
            return (GFIUserGroupEntity) retrieveServerMapData(serverResponse, GFIUserGroupEntity.class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getUserGroupForTradingStrategy(").append(strMnemonic).append(", ").append(bCallServer).append(")").toString(), e);
        }
    }

    public GFIAresUserProfileEntity getTradersByTraderPrimaryGroup(String traderNum) throws GFICacheException, ProfileNotFoundException {
        return getTradersByTraderPrimaryGroup(traderNum, true);
    }

    /**
     * Expects a single GFIAresUserProfileEntity. A blank traderNum is reported as "Invalid
     * traderNum" rather than in the "is not set" wording used elsewhere.
     */
    public GFIAresUserProfileEntity getTradersByTraderPrimaryGroup(String traderNum, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        if (traderNum == null || traderNum.trim().equals(""))
            throw new IllegalArgumentException("Invalid traderNum");
        try {
            Map paramMap = new HashMap();
            paramMap.put("TraderNum", traderNum);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getTradersByTraderPrimaryGroup", paramMap);
            return (GFIAresUserProfileEntity) retrieveServerMapData(serverResponse, GFIAresUserProfileEntity.class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getTradersByTraderPrimaryGroup(").append(traderNum).append(", ").append(bCallServer).append(")").toString(), e);
        }
    }

    /**
     * Forwards with bCallServer true to the (productEnt, tradeDate, boolean) form, which fills
     * size with -1 and custType with an empty string.
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, String tradeDate) throws GFICacheException, ProfileNotFoundException {
        return getStrategyProfileByProduct(productEnt, tradeDate, true);
    }

    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt) throws GFICacheException, ProfileNotFoundException {
        return getStrategyProfileByProduct(productEnt, true);
    }

    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        // Fills tradeDate from getCurrentDate, size with -1 and custType with an empty string. For
        // example, a call with product p reaches the full method as (p, today, -1.0, "", true).
        return getStrategyProfileByProduct(productEnt, getCurrentDate(), -1D, "", bCallServer);
    }

    /**
     * CUSIP-only lookup outside the product-entity path. No date or size is sent, and the server
     * method is getStrategyProfileByProduct_CUSIP_1.
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(String CUSIP) throws GFICacheException, ProfileNotFoundException {
        if (CUSIP == null || CUSIP.trim().equals(""))
            throw new IllegalArgumentException("CUSIP is not set");
        try {
            Map paramMap = new HashMap();
            paramMap.put("Cusip", CUSIP);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getStrategyProfileByProduct_CUSIP_1", paramMap);
            return (GFIAresStrategyProfileEntity[]) retrieveServerMapData(serverResponse, GFIAresStrategyProfileEntity[].class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getStrategyProfileByProduct(").append(CUSIP).append(")").toString(), e);
        }
    }

    /**
     * tradeDate must be non-blank, but its format is not checked before it is sent to
     * getStrategyProfileByProduct_CUSIP_2.
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(String CUSIP, String tradeDate) throws GFICacheException, ProfileNotFoundException {
        if (CUSIP == null || CUSIP.trim().equals(""))
            throw new IllegalArgumentException("CUSIP is not set");
        if (tradeDate == null || tradeDate.trim().equals(""))
            throw new IllegalArgumentException("tradeDate is not set");
        try {
            Map paramMap = new HashMap();
            paramMap.put("Cusip", CUSIP);
            paramMap.put("TradeDate", tradeDate);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getStrategyProfileByProduct_CUSIP_2", paramMap);
            return (GFIAresStrategyProfileEntity[]) retrieveServerMapData(serverResponse, GFIAresStrategyProfileEntity[].class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getStrategyProfileByProduct(").append(CUSIP).append(", ").append(tradeDate).append(")").toString(), e);
        }
    }

    /**
     * Keeps the caller's tradeDate, which the full method validates; size becomes -1 and custType
     * becomes an empty string.
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, String tradeDate, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        return getStrategyProfileByProduct(productEnt, tradeDate, -1D, "", bCallServer);
    }

    /**
     * The product-entity overloads that follow share one pattern. A missing tradeDate becomes
     * today's date, a missing size becomes -1, a missing custType becomes an empty string, and a
     * missing bCallServer becomes true.
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, double size) throws GFICacheException, ProfileNotFoundException {
        return getStrategyProfileByProduct(productEnt, size, true);
    }

    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, double size, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        // Today's date is taken at call time, so two calls on either side of midnight send
        // different TradeDate values.
        return getStrategyProfileByProduct(productEnt, getCurrentDate(), size, "", bCallServer);
    }

    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, String tradeDate, double size) throws GFICacheException, ProfileNotFoundException {
        return getStrategyProfileByProduct(productEnt, tradeDate, size, true);
    }

    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, String tradeDate, double size, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        return getStrategyProfileByProduct(productEnt, tradeDate, size, "", bCallServer);
    }

    /**
     * For example, (p, 5000000.0, "X") reaches the full method as (p, today, 5000000.0, "X",
     * true).
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, double size, String custType) throws GFICacheException, ProfileNotFoundException {
        return getStrategyProfileByProduct(productEnt, size, custType, true);
    }

    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, double size, String custType, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        return getStrategyProfileByProduct(productEnt, getCurrentDate(), size, custType, bCallServer);
    }

    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, String tradeDate, String custType) throws GFICacheException, ProfileNotFoundException {
        return getStrategyProfileByProduct(productEnt, tradeDate, custType, true);
    }

    /**
     * Size falls back to -1 while the caller's tradeDate and custType are kept.
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, String tradeDate, String custType, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        return getStrategyProfileByProduct(productEnt, tradeDate, -1D, custType, bCallServer);
    }

    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, String tradeDate, double size, String custType) throws GFICacheException, ProfileNotFoundException {
        return getStrategyProfileByProduct(productEnt, tradeDate, size, custType, true);
    }

    /**
     * Full product lookup that every product-entity overload reaches. custType may be empty but
     * not null, and tradeDate must be non-blank and parse as yyyyMMdd.
     */
    public GFIAresStrategyProfileEntity[] getStrategyProfileByProduct(GFIRDSProductEntity productEnt, String tradeDate, double size, String custType, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        if (productEnt == null)
            throw new IllegalArgumentException("productEnt is not set");
        if (tradeDate == null || tradeDate.trim().equals(""))
            throw new IllegalArgumentException("tradeDate is not set");
        if (custType == null)
            throw new IllegalArgumentException("custType cannot be null");
        try {
            // Built per call, so no formatter is shared between threads, since SimpleDateFormat is
            // not thread-safe. The parsed Date is discarded and the original string is sent. parse
            // needs only a leading match, and lenient mode rolls out-of-range fields over, so only
            // text whose start cannot be read in the pattern is rejected.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.parse(tradeDate);
        } catch (ParseException e) {
            // Thrown before the main try, so a bad date reaches the caller as
            // IllegalArgumentException, not ProfileNotFoundException. The ParseException is not
            // attached as the cause.
            throw new IllegalArgumentException((new StringBuffer()).append("Invalid tradeDate ").append(tradeDate).append(" expected in format yyyyMMdd").toString());
        }
        try {
            Map paramMap = new HashMap();
            // Size is boxed as a Double. The product entity goes into the map itself, under the
            // key GFIRDSProductEntity.
            paramMap.put("Size", new Double(size));
            paramMap.put("TradeDate", tradeDate);
            paramMap.put("CustType", custType);
            paramMap.put("GFIRDSProductEntity", productEnt);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getStrategyProfileByProduct", paramMap);
            return (GFIAresStrategyProfileEntity[]) retrieveServerMapData(serverResponse, GFIAresStrategyProfileEntity[].class);
        } catch (Exception e) {
            // productEnt appears in the message through its toString.
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getStrategyProfileByProduct(").append(productEnt).append(", ").append(tradeDate).append(", ").append(size).append(", ").append(custType).append(", ").append(bCallServer).append(")").toString(), e);
        }
    }

    /**
     * Forwards with bCallServer set to true.
     */
    public GFIDeskProfileEntity[] getDeskProfileByMnemonic(String deskMnemonic) throws GFICacheException, ProfileNotFoundException, ProfileDuplicateFoundException {
        return getDeskProfileByMnemonic(deskMnemonic, true);
    }

    public GFIDeskProfileEntity[] getDeskProfileByMnemonic(String deskMnemonic, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        // A blank deskMnemonic is reported as GFICacheException, not IllegalArgumentException. It
        // is thrown before the try, so it is not turned into ProfileNotFoundException.
        if (deskMnemonic == null || deskMnemonic.trim().equals(""))
            throw new GFICacheException("deskMnemonic is not set");
        try {
            Map paramMap = new HashMap();
            paramMap.put("DeskMnemonic", deskMnemonic);
            Object serverResponse = client.getByMap("AresStrategyProfile", "getDeskProfileByMnemonic", paramMap);
            return (GFIDeskProfileEntity[]) retrieveServerMapData(serverResponse, GFIDeskProfileEntity[].class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getDeskProfileByMnemonic(").append(deskMnemonic).append(", ").append(bCallServer).append(")").toString(), e);
        }
    }

    /**
     * Forwards with bCallServer set to true.
     */
    public GFIAresUserProfileEntity[] getAresProfileByGroupId(int groupId) throws GFICacheException, ProfileNotFoundException {
        return getAresProfileByGroupId(groupId, true);
    }

    public GFIAresUserProfileEntity[] getAresProfileByGroupId(int groupId, boolean bCallServer) throws GFICacheException, ProfileNotFoundException {
        // Only negative ids are rejected; zero is sent to the server.
        if (groupId < 0)
            throw new IllegalArgumentException("groupId is not set");
        try {
            Map paramMap = new HashMap();
            // Boxed as an Integer, so the server sees a number here, while the strategy lookup
            // sends a group id as a string.
            paramMap.put("GroupId", new Integer(groupId));
            Object serverResponse = client.getByMap("AresStrategyProfile", "getAresProfileByGroupId", paramMap);
            return (GFIAresUserProfileEntity[]) retrieveServerMapData(serverResponse, GFIAresUserProfileEntity[].class);
        } catch (Exception e) {
            throw new ProfileNotFoundException((new StringBuffer()).append("client error for call getAresProfileByGroupId(").append(groupId).append(", ").append(bCallServer).append(")").toString(), e);
        }
    }

    /**
     * Checks the raw response in three cases. A QueryServiceException is wrapped; a non-null value
     * of the wrong class is rejected; null or a matching value is returned for the caller to cast.
     * Whatever this throws is caught by the caller's catch-all and wrapped again with the call's
     * arguments.
     */
    private Object retrieveServerMapData(Object serverResponse, Class expectedClass) throws ProfileNotFoundException {
        // The client can return a QueryServiceException as the response value instead of throwing
        // it. It is checked first, so it surfaces as the cause rather than as a type mismatch.
        if (serverResponse instanceof QueryServiceException)
            throw new ProfileNotFoundException("Exception from RDSServer:", (Exception) serverResponse);
        // Null skips the check and is returned, so every caller must allow null. For example, a
        // List sent where GFIDeskProfileEntity[] is expected names the List's class and
        // [Lzallarex.entities.GFIDeskProfileEntity; in the message.
        if (serverResponse != null && !expectedClass.isInstance(serverResponse))
            throw new ProfileNotFoundException((new StringBuffer()).append("Got unexpected server response  of type ").append(serverResponse.getClass().getName()).append(" instead of ").append(expectedClass.getName()).toString());
        else
            return serverResponse;
    }

    /**
     * Gives today's date in the JVM default time zone as eight digits: year, month, then day. It
     * uses the same pattern the full product lookup checks, so its result always passes that
     * check.
     */
    private String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format((new Date()));
    }

}
