package zallarex.threads;

import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Fixed-size pool that runs queued Runnables in FIFO order. Unlike stop(), join() lets the queue
 * drain before the workers exit.
 */
public class GFIBlockingThreadPool {

    static Category cat = Category.getInstance(GFIBlockingThreadPool.class.getName());

    /**
     * Shared by all instances. The pre-increment means the first default-named pool ends in "#1".
     */
    private static int id = 0;
    private ArrayList requests = new ArrayList(0);
    private GFIBlockingThreadPoolThread[] pool;
    private volatile boolean shouldEnqueue = true;
    private volatile boolean shouldRun = true;

    /**
     * Workers set this to true whenever they find the queue empty. join() waits on it.
     */
    GFICondition queueEmpty = new GFICondition(false);

    public GFIBlockingThreadPool(int size) {
        this(size,"GFIBlockingThreadPoolThread#"+(++id));
    }

    public GFIBlockingThreadPool(int size,String name) {
       this(size,name,5);
    }

    public GFIBlockingThreadPool(int size, int priority) {
          this(size,"GFIBlockingThreadPoolThread#"+(++id),priority);
    }

    public GFIBlockingThreadPool(int size,String name,int priority) {
    // Rejected before any thread is created, so a failed constructor leaves no running workers.
    if (size <= 0) { cat.error("Size cannot be <= 0"); throw new IllegalArgumentException("Size cannot be <= 0"); }
        pool = new GFIBlockingThreadPoolThread[size];
        for (int i = 0; i < size; i++) {
            // Each worker starts in its own constructor. A pool of 3 named "p" has workers "p-0",
            // "p-1" and "p-2", all running before this returns.
            pool[i] = new GFIBlockingThreadPoolThread(this,name+"-"+Integer.toString(i),priority);
        }
    }


    /**
     * stop - a method to kill all running threads.
     */
    public void stop() {
        // Holding the queue lock means no worker can take a request between the flag change and
        // the clear.
        synchronized(requests) {
            shouldEnqueue = false;
			shouldRun = false;
            removeAllRequests();
            // Releases a join() blocked on queueEmpty, because after the clear no worker may ever
            // report the queue empty. notify() wakes only one waiter.
            synchronized (queueEmpty) { queueEmpty.set(true); queueEmpty.notify(); } 
			for (int i = 0; i < pool.length; i++) {
                // interrupt all threads
                pool[i].interrupt();
            }
        } // synchronized(requests)
    }

	/* 
	 * Blocks new requests, waits on the GFICondition until the
	 * queue has been emptied, then stops and joins all threads.
	 */
	public void join() throws InterruptedException {
	    // Stops new input first, so the queue can only shrink from here on.
	    shouldEnqueue = false;

		// Resetting before waking the workers means only emptiness seen after this point releases
		// the wait below.
		synchronized(queueEmpty){queueEmpty.set(false);}

		synchronized (requests) {
			// Wakes idle workers so they re-check the queue and report it empty.
			requests.notifyAll();
		}

		synchronized (queueEmpty) {
			// Waits only once, not in a loop. If a worker already reported empty, it does not wait
			// at all.
			if (!queueEmpty.get()) queueEmpty.wait();
		}	

		// Clearing shouldRun and waking everyone makes idle workers throw from getRunnable() and
		// leave their loop, so the joins below can finish.
		shouldRun = false;

		synchronized (requests) {
			requests.notifyAll();
		}

        for (int i = 0; i < pool.length; i++) {
            // A task that is still running delays this until it returns.
            pool[i].join();
        }
	}

    /**
     * blockInput - a method to block the enqueue of any new requests.
     */
    public void blockInput() {
        shouldEnqueue = false;
    }

    /**
     * enableInput - a method to re-enable the enqueue of any new requests.
     */
    public void enableInput() {
        shouldEnqueue = true;
    }

    public boolean isEnabled() {
        return shouldEnqueue;
    }

    /**
     * addRequest - a method to add the a new runnable target to the queue
     * for processing.
     */
    public void addRequest(Runnable target) {
        // Checked under the lock, so join() cannot let the workers go between the check and the
        // add. A blocked pool rejects the request with IllegalArgumentException instead of queueing it.
        synchronized (requests) {
        if (shouldEnqueue) {
            	requests.add(target);
            	// One request wakes one idle worker.
            	requests.notify();
		}	
		else {
			cat.warn("ThreadPool is blocked"); throw new IllegalArgumentException("ThreadPool is blocked");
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
     * getRunnable - a method, called by a GFIBlockingThreadPoolThread to get their next
     * runnable target to run.
     */
    private Runnable getRunnable() throws InterruptedException {
        synchronized(requests) {
            // A loop rather than an if, because another worker may take the item first, or the
            // wait may return without one.
            while (requests.size() == 0) {
				synchronized (queueEmpty) {
                    // signal that the queue is empty
                    queueEmpty.set(true);	
                    queueEmpty.notifyAll();
				}	
				// Throws only when the queue is empty. Requests still pending after shouldRun is
				// cleared are still handed out, and join() relies on this.
				if (!shouldRun) {cat.error("Thread Pool Stopped");throw new InterruptedException("Thread Pool Stopped");}

                requests.wait();
            }
            // Oldest request first.
            return (Runnable)requests.remove(0);
        }
    }

    /**
     * GFIBlockingThreadPoolThread - a generic thread on which the runnables are executed.
     */
    static class GFIBlockingThreadPoolThread extends Thread {

        String name;
		private final GFIBlockingThreadPool threadPool;
        
        public GFIBlockingThreadPoolThread(GFIBlockingThreadPool threadPoolIn, String name,int priority) {
			threadPool = threadPoolIn;
            this.name = name;
            setPriority(priority);
            start();
        }

        public void run() {
            // The thread's start method will call this method.
            // It will run continously until the GFIBlockingThreadPool is stopped, 
			// at which point it will die.
            while (threadPool.shouldRun) {
                // Exceptions from a task are logged and the worker keeps going. Errors are not
                // caught and end that worker.
                try {
                    // The call to GFIBlockingThreadPool.getRunnable() will either throw
                    // an Interrupted Exception or return a runnable target...
                    threadPool.getRunnable().run();
               } // try
               catch (InterruptedException x) {
                    // Interrupted while waiting for requests; the loop re-checks shouldRun.
               }
                catch (Exception x) {
                // Uncaught user exception
                cat.error("GFIBlockingThreadPool["+name+"] Uncaught User Exception in Runnable :");
                x.printStackTrace(System.out);
                } // catch        
            } // while
        } // GFIBlockingThreadPoolThread.run()
    } // GFIBlockingThreadPoolThread
 
} // GFIBlockingThreadPool
