package zallarex.threads;

import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * This class implements a lock object that can be used to achieve a
 * multiple-reader/single-writer locking mechanism. It also allows user to decide
 * what kind of priority is to be given to reader requests with respect to writer
 * requests. The three priority schemes are: write over read, read over write,
 * and equal priority. The locks are reentrant, but not upgradable. <br>
 * 
 * Following is an example of the use of this class: <br>
 * 
 * RWLock lock = new RWLock(RWLock.EQUAL); <br>
 * lock.readLock(); <br>
 * \/* Code *\/ <br>
 * lock.releaseLock(); <br>
 * \/* More code *\/ <br>
 * lock.writeLock(); <br>
 * \/* Code *\/ <br>
 * lock.releaseLock(); 
 * 
 */
public class RWLock {
/**
 * Every lock shares this category; the static block below gives it a default setup.
 */
static Category cat =
    Category.getInstance(RWLock.class.getName());

    static {
	// Sets up console logging at WARN only when the root has no appenders, so an existing log4j
	// setup is left alone. At WARN, the debug output of printQueue is dropped.
	if (!Category.getRoot().getAllAppenders().hasMoreElements()) {
	    BasicConfigurator.configure();
	    Category.getRoot().setPriority(Priority.WARN);
	}
    }

    private static final int READER = 0;
    private static final int WRITER = 1;

    public static final int READ_GREATER_THAN_WRITE = 0;
    public static final int WRITE_GREATER_THAN_READ = 1;
    public static final int EQUAL = 2;

    /**
     * Queue of RWNode requests in grant order, one node per thread. Running holders sit ahead of
     * waiters, so a node's position decides when it may proceed.
     */
    private Vector requests;
    private int priorityScheme;

    /**
     * This constructor is used to set the priority scheme for the lock object.
     * 
     * @param priorityScheme
     *            one of the values READ_GREATER_THAN_WRITE, WRITE_GREATER_THAN_READ
     *            or EQUAL
     * 
     * @exception IllegalArgumentException
     *                if priorityScheme is not a valid integer
     */
    public RWLock(int priorityScheme) {
        // Only the three scheme constants are accepted; any other value throws before the lock can
        // be used.
        requests = new Vector(0);
        switch (priorityScheme) {
        case READ_GREATER_THAN_WRITE:
        case WRITE_GREATER_THAN_READ:
        case EQUAL:
            this.priorityScheme = priorityScheme;
            break;

        default:
        cat.error("Invalid Priority Scheme");
        throw new IllegalArgumentException("Invalid Priority Scheme");
        }
    }

    /**
     * This method returns the priority scheme with which this lock has been
     * created.
     * 
     * @return the priority scheme
     */
    public int getPriorityScheme() {
        return priorityScheme;
    }

    /**
     * This method acquires read lock on the object.
     */
    public synchronized void readLock() {
        RWNode node;
        // A thread already in the queue reuses its node, which makes the lock reentrant. A thread
        // that holds the write lock may also nest read locks, since its writer node is at index 0.
        int index = indexOfCurrentThread();
        if (index == -1) {
            node = new RWNode(READER);
            insertRequest(node);
        } else {
            node = (RWNode)requests.elementAt(index);
        }
        // A reader proceeds once no writer is ahead of it. With no writer queued the first-writer
        // index is Integer.MAX_VALUE, so the test always passes.
        while (indexOfCurrentThread() > indexOfFirstWriteRequest()) {
            try {
                // Each wake-up rechecks the queue position; an interrupt does not abandon the
                // request, the thread just waits again.
                wait();
            } catch (InterruptedException ignore) {
            }
        }
        node.numLocks++;
    }

    /**
     * This method acquires a write lock on the object.
     */
    public synchronized void writeLock() {
        RWNode node;
        int index = indexOfCurrentThread();
        if (index == -1) {
            node = new RWNode(WRITER);
            insertRequest(node);
        } else {
            node = (RWNode)requests.elementAt(index);
            // A reader cannot become a writer: its node keeps READER mode and would never need to
            // reach the head alone.
            if (node.mode == READER) {
            cat.error("Lock Upgrade from Read to Write");
            throw new IllegalArgumentException("Lock Upgrade from Read to Write");
            }
        }
        // A writer runs only at the head of the queue, so every request ahead of it must be
        // released first.
        while (indexOfCurrentThread() != 0) {
            try {
                wait();
            } catch (InterruptedException ignore) {
            }
        }
        node.numLocks++;
    }

    /**
     * This method releases the currently owned lock held by the current thread.
     */
    public synchronized void releaseLock() {
        // Ownership is per thread, so only the thread that locked can release.
        int index = indexOfCurrentThread();
        if (index == -1) {
            cat.error("Thread " + Thread.currentThread()
                + " not owner of any lock");
        throw new IllegalArgumentException("Thread " + Thread.currentThread()
                                                        + " not owner of any lock");
        }
        RWNode node = (RWNode)requests.elementAt(index);
        // The node stays queued until every nested lock is released. notifyAll wakes all waiters
        // because each must recheck its own position.
        if (--node.numLocks == 0) {
            requests.removeElementAt(index);
            notifyAll();
        }
    }

    /**
     * This method prints the current queue of waiting and running requests.
     */
    public void printQueue() {
        synchronized (requests) {
        cat.debug("[");
            for (int i = 0; i < requests.size(); i++) {
                RWNode node = (RWNode)requests.elementAt(i);
                cat.debug(node.thread.getName() + ",");
            }
        cat.debug("]");
        }
    }

    private int indexOfFirstWriteRequest() {
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                if (((RWNode)requests.elementAt(i)).mode == WRITER) return i;
            }
            // Integer.MAX_VALUE means no writer, so any reader index compares below it.
            return Integer.MAX_VALUE;
        }
    }

    private int indexOfLastWriteRequest() {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (((RWNode)requests.elementAt(i)).mode == WRITER) return i;
            }
            // With no writer this gives size - 1, so a writer inserted after it is appended behind
            // the current readers. On an empty queue it gives -1, which inserts at 0.
            return requests.size() - 1;
        }
    }

    private int indexOfCurrentThread() {
        synchronized (requests) {
            Thread t = Thread.currentThread();
            for (int i = 0; i < requests.size(); i++) {
                if (((RWNode)requests.elementAt(i)).thread == t) return i;
            }
            return -1;
        }
    }

    private void insertRequest(RWNode node) {
        switch (priorityScheme) {
        case READ_GREATER_THAN_WRITE:
            switch (node.mode) {
            case READER:
                int index = indexOfFirstWriteRequest();
                // Readers jump ahead of all writers, except a writer at index 0, which may already
                // hold the lock. The reader then goes just behind it.
                if (index != 0) {
                    requests.insertElementAt(node, 0);
                } else {
                    requests.insertElementAt(node, 1);
                }
                break;

            case WRITER:
                requests.addElement(node);
                break;
            }
            break;

        case WRITE_GREATER_THAN_READ:
            switch (node.mode) {
            case READER:
                requests.addElement(node);
                break;

            case WRITER:
                // A writer goes right after the last queued writer, ahead of any readers that
                // arrived later.
                int index = indexOfLastWriteRequest();
                requests.insertElementAt(node, index + 1);
                break;
            }
            break;

        case EQUAL:
            requests.addElement(node);
            break;
        }
    }
}
