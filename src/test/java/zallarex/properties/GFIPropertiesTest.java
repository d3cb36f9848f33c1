/*
 * Checks GFIProperties lookups that fall back through a dotted namespace, its sources,
 * pattern-filtered listeners and polled reloads, and GFIPropertiesConfigurator building a graph of
 * Node objects from flat properties. The first test traces lookups from a long name up to shorter
 * prefixes; the second has a source's load heard by a matching listener, followed later by a
 * reload; the third has the configurator create, set and link Node instances, reading keys from
 * both the loaded set and its defaults.
 */
package zallarex.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class GFIPropertiesTest {

    @Test
    public void namespacedLookupFallsBackToAncestors() throws Exception {
        GFIProperties p = new GFIProperties();
        p.setProperty("a.x", "1");
        p.setProperty("x", "0");
        p.setProperty("a.b.y", "2");
        // Neither a.b.c.x nor a.b.x exists; a.x is the nearest ancestor holding x, so 1 wins over
        // the root value 0.
        assertEquals("1", p.getNSProperty("a.b.c.x"));
        // z.x misses, and dropping the namespace z leaves x, found as 0.
        assertEquals("0", p.getNSStringProperty("z.x"));
        // a.b.z, a.z and z are all absent, so the default is returned.
        assertEquals("d", p.getNSStringProperty("a.b.z", "d"));
        try {
            p.getNSStringProperty("a.b.z");
            fail("missing property");
        } catch (GFIPropertiesException expected) {
        }
        // Keeps the two keys under a. with the prefix removed, x and b.y; the root x is left out.
        Properties a = p.getNSProperties("a");
        assertEquals(2, a.size());
        assertEquals("2", a.getProperty("b.y"));
    }

    @Test
    public void sourceLoadsMatchingListenersHearAndPollReloads() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        // Built with 50, unlike the instance above; the test expects reloadProperties to have run
        // within five seconds of loading.
        GFIProperties p = new GFIProperties(50);
        p.addListener((props, name, old, now) -> heard.add(name + "=" + now), "db.*");
        // Pattern url must not match db.url; a match would put "wrong db.url" ahead of v1 in the
        // queue and fail one of the two checks.
        p.addListener((props, name, old, now) -> heard.add("wrong " + name), "url");
        // With the monitor held until loadProperties returns, the expected order is v0 from
        // loading, then v1 from a reload.
        synchronized (p) { // no poll between adding and loading
            p.addSource(new GFIPropertiesSource() {
                // Counts reloads, so each reload writes the next value, v1 then v2, while loading
                // always writes v0.
                int n;
                public void loadProperties(GFIProperties props, GFIEvent event) { props.setProperty("db.url", "v0"); }
                public void reloadProperties(GFIProperties props, GFIEvent event) { props.setProperty("db.url", "v" + ++n); }
            });
            p.loadProperties();
        }
        assertEquals("db.url=v0", heard.take());
        assertEquals("db.url=v1", heard.poll(5, TimeUnit.SECONDS));
        p.close();
    }

    /** Configured by GFIPropertiesConfigurator. */
    public static class Node {
        private String name;
        private int size;
        private double weight;
        private Node child;
        /**
         * Public so the assertions can read it; addItem appends one value per call.
         */
        public List<Object> items = new java.util.ArrayList<>();
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getSize() { return size; }
        public void setSize(int size) { this.size = size; }
        public double getWeight() { return weight; }
        public void setWeight(double weight) { this.weight = weight; }
        public Node getChild() { return child; }
        public void setChild(Node child) { this.child = child; }
        public void addItem(Object item) { items.add(item); }
    }

    @Test
    public void configuratorBuildsObjectGraph() throws Exception {
        // p is built on these defaults, so a lookup of n.child.c that misses the loaded keys finds
        // the class here.
        Properties defaults = new Properties(); // the child's class only here
        defaults.setProperty("n.child.c", "zallarex.properties.GFIPropertiesTest$Node");
        Properties p = new Properties(defaults);
        // n names the class to create; n-old.name starts with n but not n., and the expected name
        // is still root; n.child=c picks key c, whose class comes from defaults and whose settings
        // sit under n.child.c; n.item lists the plain value a and the key k, which names a Node
        // class.
        p.load(new StringReader("""
            n=zallarex.properties.GFIPropertiesTest$Node
            n-old.name=other
            n.name=root
            n.size=3
            n.weight=2.5
            n.child=c
            n.child.c.name=leaf
            n.item=a, k
            n.item.k=zallarex.properties.GFIPropertiesTest$Node
            """));
        Node n = (Node) new GFIPropertiesConfigurator(p).createObject("n");
        assertEquals("root", n.getName());
        assertEquals(3, n.getSize());
        assertEquals(2.5, n.getWeight(), 0);
        assertEquals("leaf", n.getChild().getName());
        assertEquals(2, n.items.size());
        // Items keep the order of the comma list: a stays a String, while k, having a class,
        // becomes a new Node.
        assertEquals("a", n.items.get(0));
        assertEquals(Node.class, n.items.get(1).getClass());
    }
}
