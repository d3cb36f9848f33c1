package zallarex.threads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * for properties, use
 * gfithreadpool.max.pool.size
 * gfithreadpool.min.avail.pool
 * gfithreadpool.thread.step
 * gfithreadpool.thread.idle.time
 * gfithreadpool.manager.sleep.time
 */
public class GFIManagedThreadPool {

    static Category cat = Category.getInstance(GFIManagedThreadPool.class.getName());

    /**
     * Post-increment, so the first pool is named "GFIManagedThreadPool_0".
     */
    private static int m_id = 0;
    /**
     * A synchronized list that is also locked explicitly, because wait() and notify() need its
     * monitor.
     */
    private List m_requests = Collections.synchronizedList(new ArrayList());
    private GFIThreadPoolManager m_poolManager;
    private List m_pool;
    private volatile boolean m_shouldRun = true;
    private String m_name = null;
    private int m_priority = 0;
	private Properties m_prop;

    /**
     * No properties means every manager default applies.
     */
    public GFIManagedThreadPool() {
        this(null);
    }

    public GFIManagedThreadPool(Properties prop) {
        this (prop,5);
    }

    /**
     * The manager is created last because it reads m_prop, m_name, m_priority and m_pool. It
     * starts the minimum number of threads and its own loop. If the minimum exceeds the maximum,
     * it throws IllegalArgumentException out of this constructor.
     */
    public GFIManagedThreadPool(Properties prop,int thread_priority) {

		m_pool = Collections.synchronizedList(new ArrayList());
        m_name = "GFIManagedThreadPool_"+(m_id++);
        m_priority = thread_priority;
		m_prop = (prop==null)?(new Properties()):(prop);
        m_poolManager = new GFIThreadPoolManager(this);//starts the thread pool up
    }
   
	
    /**
     * stop - a method to kill all running threads.
     */
    public void stop() {
        // Each worker is flagged before it is interrupted, so a worker woken from wait() sees the
        // flag and dies. A task that is running finishes first. The pool is locked before the
        // requests, the manager's order, so a manager pass and stop() cannot wait on each other.
        synchronized(m_pool) {
        synchronized(m_requests) {
            m_shouldRun = false;

            removeAllRequests();
			for (int i=0; i < m_pool.size(); i++) {
                // stop and interrupt all threads
                ((GFIThreadPoolThread)m_pool.get(i)).stopGfiThread();
                ((GFIThreadPoolThread)m_pool.get(i)).interrupt();
            }
            // Also empties the available list, so the manager no longer sees any available
            // threads.
            m_poolManager.stopManager();
        } // synchronized(requests)
        } // synchronized(pool)
    }


    /**
     * Re-reads every key without re-checking min against max. The pool is resized only by later
     * manager passes.
     */
    public void dynamicReload(Properties prop) {
        m_prop  = prop;
        m_poolManager.loadProperties();
    }


    /**
     * addRequest - a method to add the a new runnable target to the queue
     * for processing.
     */
    public void addRequest(Runnable target) {
        synchronized(m_requests) {
            // Checked under the lock, so nothing can be queued after stop() has cleared the queue.
            if (m_shouldRun) {
                cat.debug("Added new Request for "+m_name+". Total request queue size is: "+m_requests.size());
                m_requests.add(target);
                m_requests.notify();
            }
            else {
			    cat.error("ThreadPool Was Stopped");throw new IllegalArgumentException("ThreadPool Was Stopped");
		    }
	    }	
    }

    /**
     * removeRequest - a method to remove a request from the queue.
     */
    public boolean removeRequest(Runnable target) {
        synchronized(m_requests) {
            return m_requests.remove(target);
        }
    }

    /**
     * removeAllRequests - a method to remove all pending requests.
     */
    public void removeAllRequests() {
        synchronized(m_requests) {
            m_requests.clear();
        }
    }

    /**
     * getRunnable - a method, called by a GFIThreadPoolThread to get their next
     * runnable target to run.
     */
    private Runnable getRunnable() throws InterruptedException {
        synchronized(m_requests) {
            while (m_requests.size() == 0) {
                // There is no stop check here; the worker checks its flag before calling. A waiting
                // worker leaves only when interrupted.
                m_requests.wait();
            }

            // Logs the size that will remain after this removal.
            cat.debug("Processing Request for "+m_name+". Total request queue size is: "+(m_requests.size()-1));
            return (Runnable)m_requests.remove(0);
        }
    }

    public int getRequestQueueSize() {
        return m_requests.size();
    }
    
    private GFIThreadPoolManager getGFIThreadPoolManager() {
        return m_poolManager;
    }

    private List getPool() {
        return m_pool;
    }

    /**
     * GFIThreadPoolThread - a generic thread on which the runnables are executed.
     */
    static class GFIThreadPoolThread extends Thread {

        String m_gfiname = null;
        private boolean m_isAvailable = false;
        /**
         * Starts at construction, so a thread that has never run counts as idle from its creation.
         */
        private long m_lastUsed = System.currentTimeMillis();
        private boolean m_gfiThreadShouldRun = true;
		private final GFIManagedThreadPool managedPool;
        
        public GFIThreadPoolThread(GFIManagedThreadPool managedPool, String name,int priority) {
			this.managedPool = managedPool;
            m_gfiname = name;
            setPriority(priority);
            m_isAvailable = true;
            cat.info("Starting GFIThreadPoolThread : " + m_gfiname);
            start();
        }

        public void run() {
            // The thread's start method will call this method.
            // It will run continously until it is stopped by the GFIManagedThreadPool
			// or its manager, at which point it will die.
            while (m_gfiThreadShouldRun) {
                try {
                    // The call to GFIManagedThreadPool.getRunnable() will either throw
                    // an Interrupted Exception or return a runnable target...
                    processNextRequest();
               } // try
               catch (InterruptedException x) {
                    // Interrupted while waiting for requests; the loop re-checks m_gfiThreadShouldRun.
               }
                catch (Exception x) {
                // Uncaught user exception
                cat.error("GFIManagedThreadPool["+m_gfiname+"] Uncaught User Exception in Runnable :");
                x.printStackTrace(System.out);
                } // catch        
            } // while
            cat.debug("Thread: " + this + " Dying..");
        } // GFIThreadPoolThread.run()

        private void processNextRequest() throws InterruptedException {

            Runnable runnable;
            // Taking a request and leaving the available list happen under the requests lock,
            // which the manager holds while it picks threads to retire, so a thread that is
            // retired takes no request and one that has taken a request is not retired.
            synchronized (managedPool.m_requests) {
                if (!m_gfiThreadShouldRun) return;
                runnable = managedPool.getRunnable();

                // Leaves the available list while the task runs and rejoins it afterwards with a
                // fresh timestamp.
                setIsAvailable(false);
            }

            runnable.run();

            setIsAvailable(true);
        }

        /**
         * Whole seconds, truncated. At 10999 ms since last use this returns 10, which is not above
         * the default limit of 10.
         */
        private long getIdleTime() {
            long currMillis = System.currentTimeMillis();
            return (currMillis-m_lastUsed)/1000;
        }

        private void stopGfiThread() {
            m_gfiThreadShouldRun = false;
        }

        /**
         * Only the transition to available refreshes m_lastUsed. Both directions update the
         * manager's list.
         */
        private void setIsAvailable(boolean newValue) {
            m_isAvailable = newValue;
            if (m_isAvailable) {
                m_lastUsed = System.currentTimeMillis();
                managedPool.getGFIThreadPoolManager().setThreadAvailable(this);
            }
            else {
                managedPool.getGFIThreadPoolManager().setThreadInUse(this);
            }
        }
        private boolean isAvailable() {
            return m_isAvailable;
        }
    }

    /**
     * Runs a periodic loop that grows the pool when too few threads are free and retires idle ones
     * otherwise.
     */
    public static class GFIThreadPoolManager extends Thread {
        private boolean m_GFIThreadPoolManagerShouldRun;
        private List m_availThreads;

        //configurable
        private int m_maxIdleTime;
        private int m_maxPoolSize;
        private int m_minAvailPool;
        private int m_threadStep;
        private int m_sleepTime;
		private final GFIManagedThreadPool managedPool;

        /**
         * Defaults are idle 10 s, max pool 10, min available 1, step 2 and sleep 5 s. Properties
         * loaded in init() override them.
         */
        public GFIThreadPoolManager(GFIManagedThreadPool managedPool) {
			this.managedPool = managedPool;
            m_GFIThreadPoolManagerShouldRun = true;
            m_availThreads = null;
            m_maxIdleTime = 10;
            m_maxPoolSize = 10;
            m_minAvailPool = 1;
            m_threadStep = 2;
            m_sleepTime = 5;
            init();

            new Thread(this).start();
        }

        private void init() {
            loadProperties();

            // Checked only here, at construction.
            if (m_minAvailPool>m_maxPoolSize) {
                cat.error("ThreadPool Was Stopped: Cannot have a min_avail_pool_size greater than the max_pool_size");
                throw new IllegalArgumentException("ThreadPool Was Stopped: Cannot have a min_avail_pool_size greater than the max_pool_size");
            }
            initPool();
        }

        private void loadProperties() {
            cat.debug("Initializing pool variables");

            // A missing key keeps the current value, whether that is the default or an earlier
            // load. A non-numeric value throws NumberFormatException.
            m_maxPoolSize = managedPool.m_prop.getProperty("gfithreadpool.max.pool.size")!=null?Integer.parseInt(managedPool.m_prop.getProperty("gfithreadpool.max.pool.size")):m_maxPoolSize;
            m_minAvailPool = managedPool.m_prop.getProperty("gfithreadpool.min.avail.pool")!=null?Integer.parseInt(managedPool.m_prop.getProperty("gfithreadpool.min.avail.pool")):m_minAvailPool;
            m_threadStep = managedPool.m_prop.getProperty("gfithreadpool.thread.step")!=null?Integer.parseInt(managedPool.m_prop.getProperty("gfithreadpool.thread.step")):m_threadStep;
            m_maxIdleTime = managedPool.m_prop.getProperty("gfithreadpool.thread.idle.time")!=null?Integer.parseInt(managedPool.m_prop.getProperty("gfithreadpool.thread.idle.time")):m_maxIdleTime;
            m_sleepTime = managedPool.m_prop.getProperty("gfithreadpool.manager.sleep.time")!=null?Integer.parseInt(managedPool.m_prop.getProperty("gfithreadpool.manager.sleep.time")):m_sleepTime;        
            cat.warn("----------------GFIManagedThreadPool------------------");
            cat.warn("----------------Property Iteration--------------------");
            cat.warn("----------------Sleep time "+ m_sleepTime +"------------");
            cat.warn("----------------IdleTime "+ m_maxIdleTime +"------------");
            cat.warn("----------------Thread step "+ m_threadStep +"----------");
            cat.warn("----------------Avail Pool "+ m_minAvailPool +"---------");
            cat.warn("----------------max pool size "+ m_maxPoolSize +"-------");
            cat.warn("----------------Property Iteration End----------------");
        }

        private void initPool() {
            cat.debug("creating initial pool of " + m_minAvailPool + " GFIThreadPoolThreads");
            // Initial threads are named with suffixes 0 to min-1.
            for (int i = 0; i < m_minAvailPool; i++) {
                managedPool.m_pool.add(new GFIThreadPoolThread(managedPool,managedPool.m_name+"-"+Integer.toString(i),managedPool.m_priority));
            }

            m_availThreads = Collections.synchronizedList(new ArrayList());
            // Every initial thread starts out counted as available.
            m_availThreads.addAll(managedPool.m_pool);
            cat.debug("Assigning GFIThreadPool.m_pool to m_availThreads");
        }    

        private void setThreadInUse(GFIThreadPoolThread GFIThread) {
            synchronized (m_availThreads) {
                cat.debug("in use: "+GFIThread);
                m_availThreads.remove(GFIThread);
            }
        }

        private void setThreadAvailable(GFIThreadPoolThread GFIThread) {
            synchronized (m_availThreads) {
                cat.debug("avail: "+GFIThread);
                m_availThreads.add(GFIThread);
            }
        }
           
        private int getNumAvailThreads() {
            return m_availThreads.size();
        }
            
        /**
         * A pass either grows the pool or retires threads, never both, then sleeps.
         */
        public void run() {
            boolean queueAmended = false;
            while (m_GFIThreadPoolManagerShouldRun) {
                // check to see if we should be growing the queue
                queueAmended = manageAvailQueue();
                if (!queueAmended) {
                    retireIdleThreads();
                }
                sleepForAllocatedPeriod();
            }
        }

        private void sleepForAllocatedPeriod() {
            try {
                // Seconds to milliseconds, so 5 becomes 5000 ms. An interrupt only cuts the sleep
                // short. The loop flag decides whether to continue.
                Thread.sleep(m_sleepTime*1000);
            } 
            catch(InterruptedException ie) {
                cat.error(ie);
                ie.printStackTrace(System.out);
            }            
        }

        private void retireIdleThreads() {
            // Retire idle available threads only when there is no pending work,
            // never shrinking the pool below the minimum available size.
            if (m_availThreads.size() > m_minAvailPool && managedPool.m_pool.size() > m_minAvailPool && managedPool.getRequestQueueSize() < 1) {
                // Pool 7 and min 1 allow up to 6 retirements. Only threads accepted by
                // shouldRemove count.
                int num_allowed_to_retire = managedPool.m_pool.size() - m_minAvailPool;
                int count = 0;

                cat.debug("Attempting to retire idle threads");
                synchronized (managedPool.m_pool) {
                synchronized (managedPool.m_requests) {
                    cat.debug("got lock");
                    cat.debug("Pool Size"+managedPool.m_pool.size()+"  RequestQueue"+managedPool.getRequestQueueSize()+" avail Pool "+m_availThreads.size());
                    for (int i=0; i < managedPool.m_pool.size(); i++) {
                        GFIThreadPoolThread thread = (GFIThreadPoolThread)managedPool.m_pool.get(i);
                        if (shouldRemove(thread)) {                    
                            boolean res = removefromQueues(thread);
                            cat.debug("Removing.."+thread +" "+res);
                            if (++count == num_allowed_to_retire) {
                                cat.debug("Pool in temporary equilibrium: pool size "+ managedPool.m_pool.size()+" Avail: "+m_availThreads.size());
                                return;
                            }
                        }        
                    }
                }
                }
            }
        }         

        private boolean shouldRemove(GFIThreadPoolThread thread) {
            // Idle strictly longer than the limit, and not running a task.
            return (thread.getIdleTime() > m_maxIdleTime && thread.isAvailable());
        }
        
        private boolean removefromQueues(GFIThreadPoolThread thread) {
            // Takes the locks in the same order as manageAvailQueue, pool then available. True
            // only if the thread was in both lists.
            synchronized (managedPool.m_pool) {
                synchronized(m_availThreads) {
                    boolean pool_bool = false;
                    boolean avail_bool = false;
                    pool_bool = managedPool.m_pool.remove(thread);
                    avail_bool = m_availThreads.remove(thread);
                    // Flag before interrupt, so the woken thread exits its loop instead of waiting
                    // again.
                    thread.stopGfiThread();
                    thread.interrupt();
                    cat.debug("pool removed? " +pool_bool+" avail pool? "+avail_bool);
                    return (pool_bool && avail_bool);
                }
            }
        }

        private boolean manageAvailQueue() {
            // grow the pool only when too few threads are available and the
            // maximum pool size has not been reached; thresholds come from the properties
            boolean poolSizeAmended = false;
            if (getNumAvailThreads() < m_minAvailPool && managedPool.m_pool.size() < m_maxPoolSize) {
                synchronized (managedPool.m_pool) {//lock on pool
                    synchronized (m_availThreads) {//lock on available
                        // stop() flags the pool's threads under the pool lock; threads made after
                        // it would never be flagged.
                        if (!m_GFIThreadPoolManagerShouldRun) return poolSizeAmended;
                        // The step is capped by the room left. With max 10, pool 9 and step 2,
                        // only 1 thread is added.
                        int potential_growth = m_maxPoolSize-managedPool.m_pool.size();
                        int step_size = potential_growth>m_threadStep?m_threadStep:potential_growth; 
                        //step into it
                        cat.debug("*********num avail threads "+getNumAvailThreads() +" minPoolSize "+m_minAvailPool+"****Stepping by: "+step_size+"");
                        generateNewGFIThreads(step_size);
                        poolSizeAmended = true;
                    }        
                }        
            }
            return poolSizeAmended;
        }

        private void generateNewGFIThreads(int step_size) {
            cat.debug("***Attempting to generate "+step_size +" new threads**");
            for (int i=0; i<step_size;i++) {
                // Suffix is i plus the current pool size, which grows with each add. With a pool of
                // 3, two new threads get suffixes 3 and 5.
                GFIThreadPoolThread GFIThread = new GFIThreadPoolThread(managedPool,managedPool.m_name+"-"+Integer.toString(i+managedPool.m_pool.size()),managedPool.m_priority);
                managedPool.m_pool.add(GFIThread);
                setThreadAvailable(GFIThread);
            }
            cat.debug("num avail threads after step: "+getNumAvailThreads());
            cat.debug("Total pool size: "+managedPool.getPool().size());
        }

        public void stopManager() {
            m_GFIThreadPoolManagerShouldRun  = false;
            m_availThreads.clear();
            interrupt();
        }
    }
 
} // GFIManagedThreadPool
