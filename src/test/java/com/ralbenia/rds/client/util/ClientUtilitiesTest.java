/*
 * Covers several RDS client utilities. QueryBuilder turns an ordered parameter map into select
 * text, and CacheQueryKeys refuses unknown fields. SimpleCache files objects under primary and
 * alternate RDSIndex keys that a SimpleIndexHelper derives from each object.
 * RDSQueryServiceProvider reads product groups and types from Properties. The second test fills
 * LocalCacheUtil's maps before it builds an RDSClientCacheManager, then selects an entity by a
 * column that only a getter defines.
 */
package com.ralbenia.rds.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

import com.ralbenia.rds.client.cache.Index;
import com.ralbenia.rds.client.cache.RDSClientCacheManager;
import com.ralbenia.rds.client.cache.RDSIndex;
import com.ralbenia.rds.client.cache.SimpleCache;
import com.ralbenia.rds.client.cache.SimpleCacheParameters;
import com.ralbenia.rds.client.cache.SimpleIndexHelper;
import com.ralbenia.rds.client.exception.CacheException;
import com.ralbenia.rds.client.exception.FieldDoesNotExistException;
import com.ralbenia.rds.client.queryservice.providers.RDSQueryServiceProvider;
import com.ralbenia.refservices.common.ClientAttributes;

import zallarex.entities.GFIRDSAccountEntity;

public class ClientUtilitiesTest {

    /**
     * Queries built from parameters (one that fails with its own select column leaves the next one's
     * select *), a simple cache over RDSIndex keys (an update or delete keeps the other objects under
     * a shared alternate index and drops the object's own indexes), a provider's product groups.
     */
    @Test
    public void queriesCacheAndProductGroups() throws Exception {
        // A LinkedHashMap keeps insertion order, so the where clause reads Deleted before GroupId.
        // DeskName set to ALL_STR drops out of both queries, as the expected text shows.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put(CacheQueryKeys.DeletedKey, "N");
        params.put(CacheQueryKeys.GroupId, 20);
        params.put(CacheQueryKeys.DeskName, QueryBuilder.ALL_STR);
        try {
            // The map holds a field no cache key knows, so the build throws before any text is
            // made, even though a select column is given.
            QueryBuilder.buildQuery(Cache.UserGroup, Map.of("Colour", "red"), CacheQueryKeys.GroupId);
            fail();
        } catch (FieldDoesNotExistException expected) {
        }
        // String values are quoted and numbers are not, with doubled spaces around "and". The
        // select * shows that GroupId, the select column of the failed call, was not carried into
        // this one.
        assertEquals("select * from UserGroup where  Deleted = \"N\"  and  GroupId = 20 ",
            QueryBuilder.buildQuery(Cache.UserGroup, params));
        // The in-form wraps each single value in "in ( ... )" and keeps the same key order and
        // spacing quirks as the equals form.
        assertEquals("select * from UserGroup where  Deleted in (\"N\" )   and  GroupId in (20 )  ",
            QueryBuilder.buildInQuery(Cache.UserGroup, params));
        try {
            // isQuotes decides per key whether a value is quoted, and it throws for a key it does
            // not know.
            CacheQueryKeys.isQuotes("Colour");
            fail();
        } catch (FieldDoesNotExistException expected) {
        }

        SimpleCacheParameters parameters = new SimpleCacheParameters();
        // The helper reads each String[] as {id, city, ...}. Its primary key is built from "id"
        // plus the first element, which the cache finds again as RDSIndex("id1").
        parameters.idxH = new SimpleIndexHelper() {
            public Index getPrimaryIndex(Object desk) {
                return new RDSIndex("id", ((String[]) desk)[0]);
            }
            public Vector getAltIndexList(Object desk) {
                // Arrays longer than two elements get no alternate list here, which the
                // three-element entry added further down exercises.
                return ((String[]) desk).length > 2 ? null : getReflectionIndexList(desk);
            }
            public Vector getReflectionIndexList(Object desk) {
                return new Vector(List.of(new RDSIndex("city", ((String[]) desk)[1])));
            }
        };
        SimpleCache cache = new SimpleCache();
        cache.initialize(parameters);
        // Both arrays share the city NY, so they land under one alternate key, cityNY.
        String[] rates = { "1", "NY" }, credit = { "2", "NY" };
        cache.add(rates);
        cache.add(credit);
        assertSame(rates, cache.get(new RDSIndex("id1")));
        // The list order is not checked, only membership. Arrays compare by identity, so the set
        // tells the two objects apart.
        assertEquals(Set.of(rates, credit), new HashSet<>((List) cache.getAlternate(new RDSIndex("cityNY"))));
        // newRates has the same contents as rates but is a different array, so the identity-based
        // check below proves the stored object was replaced.
        String[] newRates = { "1", "NY" };
        cache.update(new RDSIndex("id1"), newRates);
        assertEquals(Set.of(newRates, credit), new HashSet<>((List) cache.getAlternate(new RDSIndex("cityNY"))));
        cache.delete(new RDSIndex("id2"));
        assertEquals(List.of((Object) newRates), cache.getAlternate(new RDSIndex("cityNY")));
        // Deleting id2 also removes its own key from the alternate map, while the shared cityNY
        // list keeps the other object.
        assertFalse(cache.containsAlternate(new RDSIndex("id2")));
        // An object's primary key also works as an alternate key that holds a one-element list.
        assertEquals(List.of((Object) newRates), cache.getAlternate(new RDSIndex("id1")));
        cache.add(new String[] { "3", "NY", "by reflection" });
        cache.delete(new RDSIndex("id3"));
        assertEquals(List.of((Object) newRates), cache.getAlternate(new RDSIndex("cityNY")));
        // Once the only NY object moves to LA, the cityNY key is dropped entirely, so getAlternate
        // returns null rather than an empty list.
        cache.update(new RDSIndex("id1"), new String[] { "1", "LA" });
        assertNull(cache.getAlternate(new RDSIndex("cityNY")));
        assertEquals(new RDSIndex(null), new RDSIndex(null, "1"));
        assertFalse(new RDSIndex("id1").equals(null) || new RDSIndex("id1").equals("id1"));

        Properties props = new Properties();
        // Keys read "rds.client.<type>.cache.<n>" to name a group, and "...cache.<group>.types" to
        // list space-separated types. The type "ejb" matches the provider's first constructor
        // argument.
        props.put("rds.client.ejb.cache.1", "Bond");
        props.put("rds.client.ejb.cache.Bond.types", "GOVT CORP");
        props.put("rds.client.ejb.cache.Bond.class", "zallarex.entities.GFIRDSProductEntity");
        props.put("rds.client.ejb.cache.2", "CMO");
        // The query methods return null because this test only reaches the constructor's property
        // reading.
        RDSQueryServiceProvider provider = new RDSQueryServiceProvider("ejb", props) {
            public Map executeQuery(String query, ClientAttributes attributes) { return null; }
            public Map executeAsyncQuery(String query, ClientAttributes attributes) { return null; }
            public Map queryByKey(Object cacheId, Object key, Set values, ClientAttributes attributes) { return null; }
            public Map getByKey(Object cacheId, Object key, Object value, ClientAttributes attributes) { return null; }
            public Map getByMap(String cacheId, String method, Map map, ClientAttributes attributes) { return null; }
        };
        assertEquals(Set.of("Bond", "CMO"), provider.getSupportedProductGroups());
        // The types string is split on spaces and keeps its order.
        assertEquals(List.of("GOVT", "CORP"), provider.getSupportedProductTypes("Bond"));
        // CMO has no types entry, so the answer is null, not an empty list.
        assertNull(provider.getSupportedProductTypes("CMO"));
    }

    /**
     * The local cache manager over a column its getter names: a select by a value with a dollar sign
     * finds the entity, and a select over no column fails.
     */
    @Test
    public void localCacheSelect() throws Exception {
        // These entries register entity type "3" as Account, backed by BudgetAccount and indexed
        // through the getBudgetCode getter, with an empty subentity index. The cache name Accounts
        // maps back to type 3, which execSelect uses.
        LocalCacheUtil.getEntityTypeToEntityNameMap().put("3", "Account");
        LocalCacheUtil.getEntityNameToEntityClassMap().put("Account", BudgetAccount.class.getName());
        LocalCacheUtil.getEntityNameToEntityReflectionIndexMap().put("Account", "getBudgetCode");
        LocalCacheUtil.getEntityNameToEntitySubentityIndexMap().put("Account", "");
        LocalCacheUtil.getCacheNameToEntityTypeMap().put("Accounts", "3");
        RDSClientCacheManager manager = new RDSClientCacheManager();
        BudgetAccount account = new BudgetAccount();
        account.setEntityID(5);
        account.setSALM("US$1");
        manager.addUpdate(account, false);
        // The column name budgetCode is matched to the getter getBudgetCode. The value's dollar
        // sign is taken literally.
        assertEquals(List.of(account), manager.execSelect("Accounts", "budgetCode", Set.of("US$1")));
        try {
            // No getter defines salesCode, so the select fails instead of returning an empty list.
            manager.execSelect("Accounts", "salesCode", Set.of("US$1"));
            fail("select over no column answered");
        } catch (CacheException expected) {
        }
    }

    /** An account with a getter whose name holds "get" twice. */
    public static class BudgetAccount extends GFIRDSAccountEntity {
        /**
         * The getter returns the value given to setSALM. It only exists to give the cache a column
         * named by a getter rather than by a field.
         */
        public String getBudgetCode() {
            return getSALM();
        }
    }
}
