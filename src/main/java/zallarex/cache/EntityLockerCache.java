package zallarex.cache;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * This class locks the Cache by Entity.
 */

public final class EntityLockerCache
{
    /**
     * Per-entity lock. A key with no map entry is free. A key with an empty list is held with
     * nobody waiting. Each list entry is a waiter, and the list is kept sorted by entity version.
     */
    private static Logger s_Log =
        Logger.getLogger(EntityLockerCache.class.getName());

    /**
     * 
     * Instance Variables for EntityLockerCache Object
     */
    private static EntityLockerCache s_EntityCache = null;
    private static Object s_LockObject = new Object();
    private HashMap m_EntityHashMap = null;

    /**
     * Orders requests by ascending entity version. The result is negative when the left request
     * has the lower version, so lower versions sit nearer the head and are woken first.
     */
    private static final Comparator ENTITY_VERSION_COMPARATOR =
        new Comparator()
        {
            public int compare(Object p_Left, Object p_Right)
            {

                /**
                 * Typecast p_Left and p_Right as EntityRequest Objects.
                 */
                EntityRequest l_LeftRequest = (EntityRequest) p_Left;
                EntityRequest l_RightRequest = (EntityRequest) p_Right;

                return l_LeftRequest.getEntityRequestVersion()
                    - l_RightRequest.getEntityRequestVersion();
            }
        };

    /**
     * EntityLockerCache constructor.
     */
    private EntityLockerCache()
    {
        if (s_Log.isDebugEnabled())
        {
            s_Log.debug("EntityLockerCache created.");
        }

        m_EntityHashMap = new HashMap();
    }

    /**
     * Gets the instance of the EntityLockerCache.
     * 
     * @return EntityLockerCache - The instance of the EntityLockerCache.
     */
    public static EntityLockerCache getInstance()
    {
        // The check and the creation happen under s_LockObject, so concurrent first calls create
        // only one instance.
        synchronized (s_LockObject)
        {
            if (null == s_EntityCache)
            {
                s_EntityCache = new EntityLockerCache();
            }
        }

        return s_EntityCache;
    }

    /**
     * Obtains a lock on a cache by Entity.
     * 
     * @param p_Key - Key provided by caller. 
     * @param p_Request - The EntityRequest of the Entity.   
     */
    public void getLock(EntityKey p_Key, EntityRequest p_Request)
    {
        if (s_Log.isDebugEnabled())
        {
            s_Log.debug(new StringBuffer("Trying to getLock for ")
                .append(p_Key.toString()).toString());
        }

        LinkedList l_ListQueue;
        boolean l_Interrupted = false;
        try
        {
            synchronized (m_EntityHashMap)
            {
                // The lookup, the queue creation and the insertion all happen under the map
                // monitor. releaseLock uses the same monitor, so a hand-off can never observe a
                // half-updated queue.
                l_ListQueue = (LinkedList) m_EntityHashMap.get(p_Key);

                /**
                 * 1. If ListQueue is null, create it.  
                 * 2. If the ListQueue size=0, put the Entity Request on the Queue and wait.
                 * 3. If ListQueue size>0,insert the Entity Request in the correct order.  
                 */
                if (null == l_ListQueue)
                {
                    if (s_Log.isDebugEnabled())
                    {
                        s_Log
                            .debug(new StringBuffer("LinkedList for ")
                                .append(p_Key.toString())
                                .append(
                                    " was NULL.  Creating a new one.")
                                .toString());
                    }
                    // The first caller for a key creates an empty queue and returns at once,
                    // holding the lock without waiting.
                    l_ListQueue = new LinkedList();
                    m_EntityHashMap.put(p_Key, l_ListQueue);

                    if (s_Log.isDebugEnabled())
                    {
                        s_Log.debug(new StringBuffer("Lock obtained for ")
                            .append(p_Key.toString()).toString());
                    }

                    return;
                }
                else if (0 == l_ListQueue.size())
                {
                    if (s_Log.isDebugEnabled())
                    {
                        s_Log
                            .debug(new StringBuffer("LinkedList for ")
                                .append(p_Key.toString())
                                .append(
                                    " was of size 0.  Adding request and waiting.")
                                .toString());
                    }

                    // The list is empty: the lock is held but nobody waits yet, so this request
                    // becomes the only waiter.
                    l_ListQueue.add(p_Request);
                }
                else
                {
                    if (s_Log.isDebugEnabled())
                    {
                        s_Log
                            .debug(new StringBuffer("LinkedList for ")
                                .append(p_Key.toString())
                                .append(
                                    " was greater than 0.  Trying to find insertion point.")
                                .toString());
                    }

                    // binarySearch needs the list sorted by ENTITY_VERSION_COMPARATOR. Inserting
                    // at the computed point is what keeps it sorted.
                    int l_InsertPoint =
                        Collections.binarySearch(l_ListQueue, p_Request,
                                                 ENTITY_VERSION_COMPARATOR);
                    // For a version not in the list, binarySearch returns -(insertion point) - 1,
                    // and this line turns that back into the insertion point. For example, queued
                    // versions [2, 5] and request version 4 give -2, so the request goes in at
                    // index 1. A version already queued goes in after the one found.
                    l_InsertPoint = l_InsertPoint < 0 ? (l_InsertPoint + 1) * -1 : l_InsertPoint + 1;

                    if (s_Log.isDebugEnabled())
                    {
                        s_Log.debug(new StringBuffer("Adding request ")
                            .append(p_Request.toString()).append(" at ").append(
                                                                                l_InsertPoint)
                            .toString());
                    }

                    l_ListQueue.add(l_InsertPoint, p_Request);
                }

            }

            // The map monitor is released before waiting so releaseLock can take it. The ready
            // flag, read under the request's own monitor, covers a release that lands between
            // leaving the map block and calling wait, so that notify is not missed. It is read
            // again after each wakeup, so only the hand-off in releaseLock ends the wait.
            synchronized (p_Request)
            {

                while (p_Request.isReady() == false) {
                    if (s_Log.isDebugEnabled())
                    {
                        s_Log.debug(new StringBuffer("Request ").append(
                                                                        p_Request.toString())
                            .append(" is waiting now.").toString());
                    }
                    // An interrupt does not give up the queued request; it is kept for the caller
                    // once the lock is held.
                    try { p_Request.wait(); }
                    catch (InterruptedException ie) { l_Interrupted = true; }
                }
            }

        } finally {
            if (l_Interrupted) Thread.currentThread().interrupt();
        }
    }

    /**
     * Releases the lock on the cache by Entity.
     * 
     * @param p_Key - Key used to release the lock.
     */
    public void releaseLock(EntityKey p_Key)
    {
        
        /**
         * Get the ListQueue from the HashMap.
         */
        synchronized (m_EntityHashMap)
        {

            if (s_Log.isDebugEnabled())
            {
                s_Log.debug(new StringBuffer(
                                             "Obtained synchronization of m_EntityHashMap for ")
                    .append(p_Key.toString()).toString());
            }

            LinkedList l_ListQueue = (LinkedList) m_EntityHashMap.get(p_Key);

            /**
             * If ListQueue is NULL or of size 0 remove the key from the HashMap,
             * if not remove the first Request on ListQueue.
             */
            if ((null == l_ListQueue) || (0 == l_ListQueue.size()))
            {
                // With no waiters the entry is removed. The next getLock for this key then takes
                // the no-wait path.
                m_EntityHashMap.remove(p_Key);
            }
            else
            {
                // The waiter leaves the queue before it is woken. From here on it holds the lock
                // and must call releaseLock itself.
                EntityRequest l_NextRequest =
                    (EntityRequest) l_ListQueue.remove(0);
                synchronized (l_NextRequest)
                {
                    if (s_Log.isDebugEnabled())
                    {
                        s_Log.debug(new StringBuffer("Request ").append(
                                                                        l_NextRequest.toString()).append(
                                                                                                         " is being notified now.").toString());
                    }
                    // ready() is set before notify, under the same monitor getLock checks. A
                    // waiter that has not yet reached wait() sees the flag and does not block.
                    l_NextRequest.ready();
                    l_NextRequest.notify();
                }

            }

        }

    }

}
