/*
 * Builds a composite cache of type 3 from primary Items of type 1 and secondary Items of type 2,
 * all under source S. A key relationship links them: the secondary's Code equals the primary's
 * Ref, and the secondary's Ref equals the primary's Code. The composite is created after a
 * notified primary add, then follows secondary changes. A second test checks that
 * EntityLockerCache hands a contended lock to waiters in version order and ignores interrupts and
 * stray wakeups.
 */
package zallarex.cache;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import zallarex.entities.GFICompositeInterface;

public class GFICompositeCacheManagerTest {
    /** The composite (type 3) of an Item of type 1 and its secondary Item of type 2. */
    public static class Pair extends GFICompositeInterface {
        /**
         * Type 3 must match the composite type given to newPrimaryAndCompositeCaches.
         */
        public int getEntityType() {
            return 3;
        }
    }

    @Test
    public void compositeGetsAndFollowsItsSecondary() throws Exception {
        GFICompositeCacheManager ccm = new GFICompositeCacheManager();
        GFIMultiSrcCacheManager ms = ccm.getMultiSrcCacheManager();
        String[] src = {"S"};
        ccm.newPrimaryAndCompositeCaches(1, Item.class, src, 3, Pair.class);
        // secondary.Code = primary.Ref and secondary.Ref = primary.Code
        ccm.getKeyRelMgr(1).addKeyRelationship(2, Item.class, src, new String[] {"Code", "Ref"},
            new String[] {"Ref", "Code"}, (type, names, values) -> {
                try {
                    // The finder runs a select in source S's manager and returns the first match
                    // or null. ParseException is wrapped because the lambda cannot throw it.
                    GFIResultSet rs = ms.getCacheMgr("S").execSelect("select * from " + type + " where "
                        + names[0] + " = \"" + values[0] + "\" and " + names[1] + " = \"" + values[1] + "\"");
                    return rs.next() ? rs.getStar() : null;
                } catch (ParseException e) {
                    throw new IllegalStateException(e);
                }
            });
        ccm.getKeyRelMgr(1).addSecondaryCaches(ms);
        // Listeners go on the primary cache, so only the primary add with notification on triggers
        // building the composite.
        ccm.addPrimaryCacheListeners();
        // Entity 7 has Code a and Ref b. Entity 8 has the keys swapped, Code b and Ref a.
        ms.addUpdate(new Item(2, 7, 1, "a", "b", 0, "S"), false);
        ms.addUpdate(new Item(2, 8, 1, "b", "a", 0, "S"), false);
        // The primary has Code b and Ref a, so the matching secondary needs Code a and Ref b,
        // which is entity 7.
        ms.addUpdate(new Item(1, 1, 1, "b", "a", 0, "S"), true);
        // The composite appears asynchronously, so the test polls for up to 500 times 10 ms.
        for (int i = 0; i < 500 && ms.getLatestVersion(3, 1, "S") == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(7, ((Pair) ms.getLatestVersion(3, 1, "S")).getSecondaryEntity(2).getEntityID());
        Item changed = new Item(2, 7, 2, "a", "b", 5, "S");
        ms.addUpdate(changed, false);
        // The composite now holds the very object from the new version, not a copy made earlier.
        assertSame(changed, ((Pair) ms.getLatestVersion(3, 1, "S")).getSecondaryEntity(2));
        // A key field read as null no longer matches, so the composite moves to the one that does.
        ms.addUpdate(new Item(2, 9, 1, "a", "b", 0, "S"), false);
        ms.addUpdate(new Item(2, 7, 3, "a", null, 5, "S"), false);
        assertEquals(9, ((Pair) ms.getLatestVersion(3, 1, "S")).getSecondaryEntity(2).getEntityID());
    }

    @Test
    public void lockQueuesWaitersByVersion() throws Exception {
        // The lock cache is a process-wide singleton, and the key is built from an Item's type and
        // ID.
        EntityLockerCache locks = EntityLockerCache.getInstance();
        EntityKey key = new EntityKey(new Item(9, 1, 1, null, 0));
        // The main thread holds the lock first, so each waiter started below blocks.
        locks.getLock(key, new EntityRequest(1, new Item(9, 1, 1, null, 0)));
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        List<Thread> waiters = new ArrayList<>();
        List<EntityRequest> requests = new ArrayList<>();
        // Each waiter is started only after the previous one reaches WAITING, so they queue in a
        // known order: 3, then 2, then 2.
        for (int version : new int[] {3, 2, 2}) {
            Item item = new Item(9, 1, version, null, 0);
            EntityRequest request = new EntityRequest(1, item);
            Thread t = new Thread(() -> {
                locks.getLock(key, request);
                order.add(item.getEntityVersion());
                order.add(Thread.currentThread().isInterrupted() ? -1 : 0);
                locks.releaseLock(key);
            });
            t.start();
            while (t.isAlive() && t.getState() != Thread.State.WAITING) {
                Thread.sleep(1);
            }
            waiters.add(t);
            requests.add(request);
        }
        // Neither an interrupt nor a wakeup without the hand-off gives a waiter the lock.
        waiters.get(0).interrupt();
        // The waiter appears to wait on its request object, so a bare notify on that object gives
        // a wakeup with no hand-off.
        synchronized (requests.get(1)) {
            requests.get(1).notify();
        }
        waiters.get(0).join(200);
        assertTrue(waiters.get(0).isAlive() && waiters.get(1).isAlive());
        // After the release the waiters are served by ascending version, with equal versions in
        // arrival order. The interrupted waiter still gets the lock last, with its interrupt flag
        // set, which records -1.
        locks.releaseLock(key);
        for (Thread t : waiters) {
            t.join(5000);
        }
        assertEquals(Arrays.asList(2, 0, 2, 0, 3, -1), order);
    }
}
