/*
 * Builds static lookup tables for local caches from the properties under rds.client.gficache.,
 * read from the property cache of the server query manager obtained through SpringUtils.
 * initialize must run before the tables hold anything. It fills them in two passes: first entity
 * names and cache-name pairs, then each entity's type, class and index-helper settings.
 * getLocalCacheIDs then resolves comma-separated wildcard cache patterns against the loaded cache
 * names into a map from entity type to source system. All tables are shared static state, handed
 * out live by the getters and replaceable through the setters.
 */
package com.ralbenia.rds.client.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class LocalCacheUtil {
    private static final Logger LOG = Logger.getLogger(LocalCacheUtil.class.getName());

    /**
     * Entity names, taken from the values, not the keys, of rds.client.gficache. properties whose
     * keys carry none of the reserved fragments.
     */
    static Set supportedEntityNames = new HashSet();

    /**
     * Reverse map from the value of each <entity>.type property to the entity name.
     */
    static HashMap entityTypeToEntityNameMap = new HashMap();

    static HashMap entityNameToEntityClassMap = new HashMap();

    /**
     * Value of the <entity>.indexhelper.reflectionIndex property per entity name; the subentity
     * map below is filled the same way from .indexhelper.subentityIndex.
     */
    static HashMap entityNameToEntityReflectionIndexMap = new HashMap();

    static HashMap entityNameToEntitySubentityIndexMap = new HashMap();

    // map available caches to corresponding entity types
    static HashMap cacheNameToEntityTypeMap = new HashMap();

    /**
     * Cache name to source system, from the two halves of each cacheNameToSrcSys value;
     * srcSystemToCacheNameMap holds the reverse, a list of cache names per source system.
     */
    static HashMap cacheNameToSrcSystemMap = new HashMap();

    static HashMap srcSystemToCacheNameMap = new HashMap();

    /**
     * Entity type to the list of cache names configured for it, the reverse of
     * cacheNameToEntityTypeMap.
     */
    static HashMap supportedCacheNamesMap = new HashMap();

    /**
     * Nothing is cleared first, so a second call appends every cache name to the lists again and
     * leaves duplicates, while map entries are simply overwritten.
     */
    public static void initialize() {
        initializeMaps();
    }

    @SuppressWarnings({ "unchecked", "boxing" })
    private static void initializeMaps() {
        Map<String, String> allProps = SpringUtils.getQueryManager().getServerQueryManager().getPropertyCacheImpl()
                .getAllProperties();

        // First pass: each key becomes an entity name, a cache-to-entity-type pair or a
        // cache-to-source-system pair; .type, .class and index-helper keys wait for the second
        // pass.
        for(Iterator itOfAllProps=allProps.keySet().iterator();itOfAllProps.hasNext();) {
            String property = (String) itOfAllProps.next();
            // get the enabled cache tokens from properties
            if (property.startsWith("rds.client.gficache.") && property.indexOf(".class") == -1
                    && property.indexOf(".type") == -1
                    && property.indexOf(".reflectionIndex") == -1
                    && property.indexOf(".subentityIndex") == -1
                    && property.indexOf("supportedCacheNames") == -1
                    && property.indexOf("cacheNameToSrcSys") == -1) {
                // The property's value is stored, so the value names the entity; the key only has
                // to avoid every reserved fragment tested above.
                getSupportedEntityNames().add(allProps.get(property));
            } else if (property.startsWith("rds.client.gficache.supportedCacheNames")) {

                // The -1 limit keeps trailing empty parts, so A:B gives cache A with entity type
                // B, A: still has two parts and is kept, and A:B:C has three and is skipped. A
                // repeated cache name overwrites its type but is appended to the list again.
                String[] cacheNameAndEntityType = String.valueOf(allProps.get(property)).split(":", -1);
                if (cacheNameAndEntityType.length == 2) {
                    getCacheNameToEntityTypeMap().put(cacheNameAndEntityType[0], cacheNameAndEntityType[1]);
                    if (getSupportedCacheNamesMap().get(cacheNameAndEntityType[1]) == null) {
                        ArrayList cacheList = new ArrayList();
                        cacheList.add(cacheNameAndEntityType[0]);
                        getSupportedCacheNamesMap().put(cacheNameAndEntityType[1], cacheList);
                    } else {
                        ((ArrayList) getSupportedCacheNamesMap().get(cacheNameAndEntityType[1])).add(cacheNameAndEntityType[0]);
                    }
                }

            } else if (property.startsWith("rds.client.gficache.cacheNameToSrcSys")) {
                // Same split rule as above, here for pairs of cache name and source system.
                String[] cts = String.valueOf(allProps.get(property)).split(":", -1);
                if (cts.length == 2) {
                    getCacheNameToSrcSystemMap().put(cts[0], cts[1]);
                    if (getSrcSystemToCacheNameMap().get(cts[1]) == null) {
                        ArrayList cacheList = new ArrayList();
                        cacheList.add(cts[0]);
                        getSrcSystemToCacheNameMap().put(cts[1], cacheList);
                    } else
                        ((ArrayList) getSrcSystemToCacheNameMap().get(cts[1])).add(cts[0]);
                }
            }
        }
        // Second pass, which needs the complete entity-name set from the first; it rescans every
        // key for each entity, so its cost is entities times properties.
        LOG.debug("supportedEntityNames size: " + getSupportedEntityNames().size());
        Iterator itOfSupportedEntityNames=supportedEntityNames.iterator();
        for (;itOfSupportedEntityNames.hasNext();) {
            String supprotedEntityName = (String) itOfSupportedEntityNames.next();
            for(Iterator itOfAllProps1=allProps.keySet().iterator();itOfAllProps1.hasNext();) {
                String property =(String) itOfAllProps1.next();
                // Only exact keys .type, .class, .indexhelper.reflectionIndex and
                // .indexhelper.subentityIndex under rds.client.gficache.<entity> are read. If two
                // entities share a type value, the map keeps whichever is seen last.
                if (property
                        .equals("rds.client.gficache." + supprotedEntityName + ".type")) {
                    getEntityTypeToEntityNameMap().put(allProps.get(property),
                            supprotedEntityName);
                } else if (property.equals("rds.client.gficache."
                        + supprotedEntityName + ".class")) {
                    getEntityNameToEntityClassMap().put(supprotedEntityName,
                            allProps.get(property));
                } else if (property.equals("rds.client.gficache."
                        + supprotedEntityName + ".indexhelper"
                        + ".reflectionIndex")) {
                    getEntityNameToEntityReflectionIndexMap().put(
                            supprotedEntityName, allProps.get(property));
                } else if (property.equals("rds.client.gficache."
                        + supprotedEntityName + ".indexhelper"
                        + ".subentityIndex")) {
                    getEntityNameToEntitySubentityIndexMap().put(supprotedEntityName, allProps.get(property));
                }
            }
        }
    }

    /**
     * The setters replace a whole table without rerunning initialize; the getters return the live
     * objects, which initializeMaps itself fills through them.
     */
    public static Set getSupportedEntityNames() {
        return supportedEntityNames;
    }

    public static void setSupportedEntityNames(Set supportedEntityNames) {
        LocalCacheUtil.supportedEntityNames = supportedEntityNames;
    }

    public static HashMap getEntityNameToEntityClassMap() {
        return entityNameToEntityClassMap;
    }

    public static void setEntityNameToEntityClassMap(HashMap entityNameToEntityClassMap) {
        LocalCacheUtil.entityNameToEntityClassMap = entityNameToEntityClassMap;
    }

    public static HashMap getEntityNameToEntityReflectionIndexMap() {
        return entityNameToEntityReflectionIndexMap;
    }

    public static void setEntityNameToEntityReflectionIndexMap(HashMap entityNameToEntityReflectionIndexMap) {
        LocalCacheUtil.entityNameToEntityReflectionIndexMap = entityNameToEntityReflectionIndexMap;
    }

    public static HashMap getEntityNameToEntitySubentityIndexMap() {
        return entityNameToEntitySubentityIndexMap;
    }

    public static void setEntityNameToEntitySubentityIndexMap(HashMap entityNameToEntitySubentityIndexMap) {
        LocalCacheUtil.entityNameToEntitySubentityIndexMap = entityNameToEntitySubentityIndexMap;
    }

    public static HashMap getEntityTypeToEntityNameMap() {
        return entityTypeToEntityNameMap;
    }

    public static void setEntityTypeToEntityNameMap(HashMap entityTypeToEntityNameMap) {
        LocalCacheUtil.entityTypeToEntityNameMap = entityTypeToEntityNameMap;
    }

    public static HashMap getCacheNameToEntityTypeMap() {
        return cacheNameToEntityTypeMap;
    }

    public static void setCacheNameToEntityTypeMap(HashMap cacheNameToEntityTypeMap) {
        LocalCacheUtil.cacheNameToEntityTypeMap = cacheNameToEntityTypeMap;
    }

    /**
     * Returns null for a null or blank argument; otherwise it returns entity type to source system
     * for each cache name matched by any pattern. A pattern that is just * is skipped, so * alone
     * yields an empty map.
     */
    public static Map getLocalCacheIDs(String cacheIdString) {
        Map results = new HashMap();
        if (cacheIdString != null && cacheIdString.trim().length() != 0) {

            List cacheIds = new ArrayList();
            java.util.StringTokenizer st = new java.util.StringTokenizer(cacheIdString,
                    ",");
            while (st.hasMoreTokens()) {
                cacheIds.add(st.nextToken());
            }

            for (Iterator iter = cacheIds.iterator(); iter.hasNext();) {
                String cacheID = iter.next().toString();
                if (cacheID.equalsIgnoreCase("*")) {
                    continue;
                } else {
                    // turn the wildcard pattern into a regular expression over printable characters
                    cacheID = cacheID.replaceAll("[*]", "[ -~]*");
                    // With the anchors the whole name must match, e.g. User* becomes ^User[ -~]*$,
                    // which matches UserGroup but not MyUserGroup; other characters keep their
                    // regex meaning, and tokens are not trimmed.
                    cacheID = "^" + cacheID + "$";
                    for (Iterator availIdsIt = getCacheNameToEntityTypeMap().keySet().iterator(); availIdsIt
                            .hasNext();) {
                        String key = availIdsIt.next().toString().trim();
                        boolean isMatch = Pattern.matches(cacheID, key);
                        if (isMatch) {
                            // Only the first matching cache per entity type is kept; keys come
                            // from a HashMap, so which one comes first is not fixed when several
                            // caches share a type.
                            if (!results.containsKey(getCacheNameToEntityTypeMap().get(key)))
                                results.put(getCacheNameToEntityTypeMap().get(key), getCacheNameToSrcSystemMap().get(key));
                        }
                    }
                }
            }
            return results;
        }
        return null;
    }

    public static HashMap getCacheNameToSrcSystemMap() {
        return cacheNameToSrcSystemMap;
    }

    public static void setCacheNameToSrcSystemMap(HashMap cacheNameToSrcSystemMap) {
        LocalCacheUtil.cacheNameToSrcSystemMap = cacheNameToSrcSystemMap;
    }

    public static HashMap getSrcSystemToCacheNameMap() {
        return srcSystemToCacheNameMap;
    }

    /**
     * This replaces srcSystemToCacheNameMap, the map from source system to its list of cache
     * names.
     */
    public static void setsrcSystemToCacheNameMap(HashMap srcSystemToCacheNameMap) {
        LocalCacheUtil.srcSystemToCacheNameMap = srcSystemToCacheNameMap;
    }

    public static HashMap getSupportedCacheNamesMap() {
        return supportedCacheNamesMap;
    }

    public static void setSupportedCacheNamesMap(HashMap supportedCacheNamesMap) {
        LocalCacheUtil.supportedCacheNamesMap = supportedCacheNamesMap;
    }

}
