/*
 * Exercises GFICacheManager. A setup fills cache 1 with five Items; the test adds versioned
 * caches, runs select text and precompiled selects, and registers listeners. Selects return entity
 * IDs in cursor order, and each expected list below is traced from the setup table. Listeners
 * added with addListener may be called on another thread, so that test reads from a blocking
 * queue. Entity callbacks are checked directly after addUpdate.
 */
package zallarex.cache;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIEntityCallback;

public class GFICacheManagerTest {
    /**
     * JUnit builds a new test instance for each method, so every test starts from a fresh manager
     * and its own cache 1.
     */
    private final GFICacheManager mgr = new GFICacheManager();

    /** Cache 1 (one version): column "code" added and indexed the way the client does, Qty unindexed. */
    @Before
    public void fill() {
        mgr.newCache(1, Item.class);
        mgr.addColumn(1, "code", String.class, e -> ((Item) e).getCode());
        mgr.setSecondaryIndex(1, "code");
        // The setup gives IDs 1 to 5 to: abc/30, abd/10, xbc/40, ab/20 and aabc/50.
        String[] codes = {"abc", "abd", "xbc", "ab", "aabc"};
        int[] qtys = {30, 10, 40, 20, 50};
        for (int i = 0; i < codes.length; i++) {
            mgr.addUpdate(new Item(1, i + 1, 1, codes[i], qtys[i]), false);
        }
    }

    /**
     * The helper drains the result set, collecting the entity ID of each row in the order the
     * cursor gives.
     */
    private List<Integer> ids(GFIResultSet rs) {
        List<Integer> ids = new ArrayList<>();
        while (rs.next()) {
            ids.add(rs.getStar().getEntityID());
        }
        return ids;
    }

    private List<Integer> ids(String where) throws ParseException {
        return ids(mgr.execSelect("select * from 1 " + where));
    }

    @Test
    public void addsUpdatesDeletesAndGetsVersions() {
        // Cache 1 keeps one version, so version 2 of entity 1 replaces version 1, and a lookup of
        // version 1 finds nothing.
        mgr.addUpdate(new Item(1, 1, 2, "new", 1), false);
        assertEquals("new", ((Item) mgr.getLatestVersion(1, 1)).getCode());
        assertNull(mgr.getEntity(1, 1, 1));
        // Cache 2 keeps three versions. After versions 1 to 4 are added, version 1 is gone and the
        // rows run oldest first from v2, under getter-derived column names.
        mgr.newCache(2, Item.class, 3);
        for (int v = 1; v <= 4; v++) {
            mgr.addUpdate(new Item(2, 7, v, "v" + v, v), false);
        }
        GFIResultSet rs = mgr.getAllVersions(2, 7);
        assertEquals(3, rs.getRowCount());
        assertTrue(rs.next());
        assertEquals("v2", rs.getString("Code"));
        assertEquals(Integer.valueOf(2), rs.getInteger("EntityVersion"));
        // Deleting version 4 leaves version 3 as the latest. Deleting the entity removes every
        // version, which leaves cache 2 empty.
        mgr.delete(2, 7, 4, false);
        assertEquals(3, mgr.getLatestVersion(2, 7).getEntityVersion());
        mgr.delete(2, 7, false);
        assertEquals(0, mgr.size(2));
        // The total counts the five entities of cache 1 once each, and nothing from the empty
        // cache 2.
        assertEquals(5, mgr.size());
    }

    @Test
    public void selectsWithEachOperator() throws Exception {
        assertEquals(Arrays.asList(1), ids("where code = \"abc\""));
        // Qty 30 and 20 qualify (IDs 1 and 4). The keywords are case-insensitive.
        assertEquals(Arrays.asList(1, 4), ids("WHERE Qty >= 20 and Qty < 40 and Qty != 25"));
        // Reversed bounds still cover 10 to 30, giving IDs 2, 4 and 1, which come back in ID
        // order.
        assertEquals(Arrays.asList(1, 2, 4), ids("where Qty between 30 and 10"));
        // "ab%" matches abc, abd and ab but not aabc.
        assertEquals(Arrays.asList(1, 2, 4), ids("where code like \"ab%\""));
        assertEquals(Arrays.asList(1, 3), ids("where code like \"_bc\""));
        assertEquals(Arrays.asList(1, 3), ids("where code IN (\"abc\",\"xbc\")"));
        // Only Qty 40 and 50 are outside the list.
        assertEquals(Arrays.asList(3, 5), ids("where Qty not in (10, 20, 30)"));
        // The subquery picks codes with Qty over 35, which are xbc and aabc.
        assertEquals(Arrays.asList(3, 5), ids("where code in (select code from 1 where Qty > 35)"));
        assertEquals(Arrays.asList(4), ids("where (code = \"abc\" or code = \"ab\") and Qty < 25"));
        // Without parentheses "and" binds tighter: abc, or else ab with Qty under 25.
        assertEquals(Arrays.asList(1, 4), ids("where code = \"abc\" or code = \"ab\" and Qty < 25"));
        // Ascending Qty gives 10, 20, 30, 40, 50, which is IDs 2, 4, 1, 3, 5.
        assertEquals(Arrays.asList(2, 4, 1, 3, 5), ids("order by Qty asc"));
        try {
            // The ID column is EntityID. "id" is no column, so parsing fails.
            ids("where id = 3");
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void runsPrecompiledSelectWithNewValues() throws Exception {
        // The first word names the select. Each $$n$$ is a slot that setParam fills by index
        // before each run.
        mgr.createPrecompiledSelect("byQty select * from 1 where Qty > $$0$$ and code like $$1$$");
        PrecompiledSelect select = mgr.getPrecompiledSelect("byQty");
        select.setParam(0, 15);
        select.setParam(1, "%bc");
        // With Qty over 15 and a code ending in bc, abc, xbc and aabc match. ab has Qty 20 but
        // fails the pattern.
        assertEquals(Arrays.asList(1, 3, 5), ids(mgr.execPrecompiledSelect(select)));
        select.setParam(0, 35);
        // Only the first parameter changes, and the pattern from the earlier run is kept.
        assertEquals(Arrays.asList(3, 5), ids(mgr.execPrecompiledSelect(select)));
    }

    @Test
    public void listenersHearChanges() throws Exception {
        // The queue and the timed poll allow for listeners that run on other threads.
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        GFICacheListener[] once = new GFICacheListener[1]; // takes itself off, then fails
        once[0] = e -> { heard.add("once"); mgr.removeListener(1, once[0]); throw new IllegalStateException("listener fails"); };
        mgr.addListener(1, once[0]);
        // The event type comes through as 1 for the add, 2 for the update and 4 for the delete, as
        // the asserts show.
        mgr.addListener(1, e -> e.getData().forEach(o -> heard.add("plain" + ((GFICacheEvent) o).getType())));
        mgr.addListener(1, new GFICacheListenerWithClosure() {
            public void cacheUpdate(GFICacheEvents e) {
            }

            public void cacheUpdate(GFICacheEvents e, Object closure) {
                e.getData().forEach(o -> heard.add(closure + "" + ((GFICacheEvent) o).getType()));
            }
        }, "closure");
        Item item = new Item(1, 9, 1, "q", 1);
        // The entity listener is added only after this add, so it hears just the update and the
        // delete.
        mgr.addUpdate(item, true);
        mgr.addEntityListener(1, item, new GFIEntityCallback((type, updated, target) -> heard.add("entity" + type), item));
        mgr.addUpdate(new Item(1, 9, 2, "q", 2), true);
        mgr.delete(1, 9, true);
        List<String> got = new ArrayList<>();
        // Nine events are expected: three plain, three closure, two entity and one from the
        // listener that removes itself. A timed-out poll adds null, which filter skips, so a
        // missing event shows up as a shorter list.
        while (got.size() < 9) {
            got.add(heard.poll(5, TimeUnit.SECONDS));
        }
        assertEquals(Arrays.asList("plain1", "plain2", "plain4"), filter(got, "plain"));
        assertEquals(Arrays.asList("closure1", "closure2", "closure4"), filter(got, "closure"));
        assertEquals(Arrays.asList("entity2", "entity4"), filter(got, "entity"));
        // The throwing listener hears only the first event, and its exception does not keep the
        // other listeners from hearing all three.
        assertEquals(Arrays.asList("once"), filter(got, "once"));
    }

    private static List<String> filter(List<String> got, String prefix) {
        List<String> out = new ArrayList<>();
        got.forEach(s -> { if (s != null && s.startsWith(prefix)) out.add(s); });
        return out;
    }

    @Test
    public void betweenOnEntityIdIncludesBothBounds() throws Exception {
        // Both bounds are inclusive in either order.
        assertEquals(Arrays.asList(2, 3, 4), ids("where EntityID between 2 and 4"));
        assertEquals(Arrays.asList(2, 3, 4), ids("where EntityID between 4 and 2"));
    }

    @Test
    public void likeUnderscoreIsExactlyOneCharacter() throws Exception {
        // "a_c" needs exactly one character between a and c, so aabc and ab do not match.
        assertEquals(Arrays.asList(1), ids("where code like \"a_c\""));
        assertEquals(Arrays.asList(4), ids("where code like \"a_\""));
        assertEquals(Arrays.asList(2), ids("where code like \"a_d%\""));
        // With no wildcard, like matches only the whole code, and no code is "a".
        assertEquals(Arrays.asList(), ids("where code like \"a\""));
    }

    @Test
    public void reAddedVersionReplacesTheKey() throws Exception {
        // Re-adding the same version three times replaces it rather than filling the three version
        // slots.
        mgr.newCache(2, Item.class, 3);
        for (String code : new String[] {"first", "second", "third"}) {
            mgr.addUpdate(new Item(2, 7, 1, code, 1), false);
        }
        GFIResultSet rs = mgr.getAllVersions(2, 7);
        rs.next();
        assertEquals("third", rs.getString("Code"));
        // The select on both columns proves the index follows the replacing entity.
        assertEquals(Arrays.asList(7), ids(mgr.execSelect("select * from 2 where EntityID = 7 and Code = \"third\"")));
    }

    @Test
    public void entityListenerMayRemoveItself() {
        // The callback removes itself while it is being dispatched. The other callback must still
        // run, and it must not run twice.
        Item item = new Item(1, 1, 2, "abc", 30);
        List<String> heard = new ArrayList<>();
        GFIEntityCallback[] once = new GFIEntityCallback[1];
        once[0] = new GFIEntityCallback((type, updated, target) -> {
            heard.add("once");
            mgr.removeEntityListener(1, updated, once[0]);
        }, item);
        mgr.addEntityListener(1, item, once[0]);
        mgr.addEntityListener(1, item, new GFIEntityCallback((type, updated, target) -> heard.add("always"), null));
        mgr.addUpdate(item, false);
        mgr.addUpdate(item, false);
        // These callbacks run within addUpdate even with notification off, as the plain list shows
        // with no waiting.
        assertEquals(Arrays.asList("once", "always", "always"), heard);
    }

    @Test
    public void rejectsWhatIsNoColumnOrValueOfIt() {
        // The rejected cases are an unknown column, an unknown cache, a string for the integer
        // EntityID, an unfilled slot in a plain select, a subquery selecting * instead of one
        // column, trailing text, and a descending order.
        for (String bad : new String[] {"select * from 1 where Nope = 1", "select * from 9",
            "select * from 1 where EntityID = \"x\"", "select * from 1 where Qty = $$0$$",
            "select * from 1 where code in (select * from 1)", "select * from 1 where code = \"a\" #",
            "select * from 1 order by Qty desc"}) {
            try {
                mgr.execSelect(bad);
                fail(bad);
            } catch (ParseException expected) {
            }
        }
    }
}
