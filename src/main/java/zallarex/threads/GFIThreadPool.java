package zallarex.threads;

import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Fixed-size pool with an unbounded FIFO queue. stop() discards pending requests instead of
 * draining them.
 */
public class GFIThreadPool {

    static Category cat = Category.getInstance(GFIThreadPool.class.getName());

    private static int id = 0;
    private ArrayList requests = new ArrayList(0);
    private GFIThreadPoolThread[] pool;
    private volatile boolean shouldRun = true;

    /**
     * Pre-increment, so the first default-named pool ends in "#1".
     */
    public GFIThreadPool(int size) {
        this(size, "GFIThreadPoolThread#" +(++id));
    }

    public GFIThreadPool(int size, String name) {
       this(size,name,5);
    }

    public GFIThreadPool(int size,String name,int priority) {
        // Rejected before any thread is created.
        if (size <= 0) { cat.error("Size cannot be <= 0"); throw new IllegalArgumentException("Size cannot be <= 0"); }
        pool = new GFIThreadPoolThread[size];
        for (int i = 0; i < size; i++) {
            pool[i] = new GFIThreadPoolThread(this,name+"-"+Integer.toString(i),priority);
        }
    }

    /**
     * stop - a method to kill all running threads.
     */
    public void stop() {
        // Under the queue lock, so addRequest() after this sees shouldRun false and throws. A task
        // that is running finishes before its worker exits.
        synchronized(requests) {
            shouldRun = false;
            removeAllRequests();
            for (int i = 0; i < pool.length; i++) {
                // interrupt all threads
                pool[i].interrupt();
            }
        } // synchronized(requests)
    }

    /**
     * addRequest - a method to add the a new runnable target to the queue
     * for processing.
     */
    public void addRequest(Runnable target) {
        synchronized(requests) {
            if (shouldRun) {
                requests.add(target);
                // One request wakes one idle worker.
                requests.notify();
            }
            else {
                cat.error("ThreadPool Was Stopped");
                throw new IllegalArgumentException("ThreadPool Was Stopped");
            }
        }
    }

    /**
     * removeRequest - a method to remove a request from the queue.
     */
    public boolean removeRequest(Runnable target) {
        synchronized(requests) {
            return requests.remove(target);
        }
    }

    /**
     * removeAllRequests - a method to remove all pending requests.
     */
    public void removeAllRequests() {
        synchronized(requests) {
            requests.clear();
        }
    }

    /**
     * getRunnable - a method, called by a GFIThreadPoolThread to get their next
     * runnable target to run.
     */
    private Runnable getRunnable() throws InterruptedException {
        synchronized(requests) {
            // A loop because another worker may take the item first, or the wait may return
            // without one.
            while (requests.size() == 0) {
                requests.wait();
            }
            // Oldest request first.
            return (Runnable)requests.remove(0);
        }
    }

    /**
     * GFIThreadPoolThread - a generic thread on which the runnables are executed.
     */
    static class GFIThreadPoolThread extends Thread {

        String name;
		private final GFIThreadPool threadPool;
        
        public GFIThreadPoolThread(GFIThreadPool threadPoolIn, String name,int priority) {
			threadPool = threadPoolIn;
            this.name = name;
            setPriority(priority);
            cat.info("Starting GFIThreadPoolThread : " + name);
            start();
        }

        public void run() {
            // The thread's start method will call this method.
            // It will run continously until stop() is called on the GFIThreadPool, 
			// at which point it will die.
            while (threadPool.shouldRun) {
                // Exceptions from a task are logged and the worker keeps going. Errors are not
                // caught and end that worker.
                try {
                    // The call to GFIThreadPool.getRunnable() will either throw
                    // an Interrupted Exception or return a runnable target...
                    threadPool.getRunnable().run();
               } // try
               catch (InterruptedException x) {
                    // Interrupted while waiting for requests; the loop re-checks shouldRun.
               }
                catch (Exception x) {
                // Uncaught user exception
                cat.error("GFIThreadPool["+name+"] Uncaught User Exception in Runnable :");
                x.printStackTrace(System.out);
                } // catch        
            } // while
        } // GFIThreadPoolThread.run()
    } // GFIThreadPoolThread
 
} // GFIThreadPool
