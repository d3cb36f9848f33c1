package zallarex.threads;

/**
 * One thread's request in an RWLock queue: the thread, its mode (reader or writer) and the number
 * of times it holds the lock.
 */
class RWNode {
    Thread thread;
    int mode;
    int numLocks;

    RWNode(int mode) {
        this.thread = Thread.currentThread();
        this.mode = mode;
        this.numLocks = 0;
    }
}
