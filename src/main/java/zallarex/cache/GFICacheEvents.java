package zallarex.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of GFICacheEvent in arrival order, handed to a cache's listeners by its delivery thread.
 */
public class GFICacheEvents {
    private final List data = new ArrayList();

    public void addGFICacheEvent(GFICacheEvent e) {
        data.add(e);
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void clear() {
        data.clear();
    }

    public List getData() {
        return data;
    }
}
