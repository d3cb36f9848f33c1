/*
 * Shows GFIMultiSrcCacheManager keeping separate caches per source system and entity type. It
 * routes each Item by its source to the matching cache and counts and queries them per source or
 * across all.
 */
package zallarex.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GFIMultiSrcCacheManagerTest {
    @Test
    public void routesEntitiesBySourceSystem() {
        GFIMultiSrcCacheManager ms = new GFIMultiSrcCacheManager();
        ms.newCache(1, Item.class, "A");
        ms.newCache(2, Item.class, "A");
        // Source B's type-1 cache keeps three versions, while A's use the default.
        ms.newCache(1, Item.class, 3, "B");
        ms.addUpdate(new Item(1, 1, 1, "a", null, 0, "A"), false);
        ms.addUpdate(new Item(1, 2, 1, "a", null, 0, "A"), false);
        // The same type and ID under source B is a separate entity from A's.
        ms.addUpdate(new Item(1, 1, 1, "b", null, 0, "B"), false);
        assertEquals(2, ms.size(1, "A"));
        assertEquals(0, ms.size(2, "A"));
        assertEquals(1, ms.size(1, "B"));
        assertEquals("b", ((Item) ms.getLatestVersion(1, 1, "B")).getCode());
        // queryAllCaches searches every source and type, and finds entity 1 in A and in B.
        assertEquals(2, ms.queryAllCaches("where EntityID = 1").size());
    }
}
