package zallarex.threads;

/**
 * A boolean that threads set and read under its own lock; it also serves as the monitor they wait
 * on for it to change.
 */
public class GFICondition {
    private boolean value;

    public GFICondition(boolean value) {
        this.value = value;
    }

    public synchronized void set(boolean value) {
        this.value = value;
    }

    public synchronized boolean get() {
        return value;
    }
}
