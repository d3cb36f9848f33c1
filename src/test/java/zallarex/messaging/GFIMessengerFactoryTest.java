/*
 * Checks that a subscriber made by GFIMessengerFactory receives what a producer publishes on its
 * topic, each object having gone through the transformer to a transport message and back, and that
 * failures surface. The listener pushes every message and every exception onto the shared received
 * queue, and next takes them off in arrival order. configure sets the system properties once
 * before any test runs. subscribe overrides the alias's topic with TEST.OVERRIDE and publishes on
 * that same topic, so producer and subscriber meet.
 */
package zallarex.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralbenia.rds.client.util.RDSClientConstants;
import com.ralbenia.refservices.cache.event.CacheEvent;
import com.ralbenia.refservices.cache.event.transformer.RDSEMSTransformer;

import zallarex.entities.GFIBaseEntity;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Subscribers over ActiveMQ's in-JVM broker, set up by src/test/resources/gfi-test.xml.
 */
public class GFIMessengerFactoryTest {

    /** An entity as the server sends it; toString shows all its fields. */
    static class Bond extends GFIBaseEntity {
        /**
         * The assertions compare toString results, so this value, appended to the base string,
         * must also match after the round trip.
         */
        String cusip = "912828XG0";

        public int getEntityType() {
            return 7;
        }

        public String toString() {
            return super.toString() + cusip;
        }
    }

    /**
     * Holds messages and exceptions together in arrival order, so a test can check both what came
     * and in which sequence.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    /**
     * The same transformer object is handed to the factory and builds the messages sent, so both
     * directions use it.
     */
    private final RDSEMSTransformer transformer = new RDSEMSTransformer();
    private final GFIMessageListener listener = new GFIMessageListener() {
        public void onMessage(Object message) {
            received.add(message);
        }

        public void onException(Exception exception) {
            received.add(exception);
        }
    };

    /**
     * Runs once before the first test, so the properties are set before any createSubscriber call.
     */
    @BeforeClass
    public static void configure() {
        System.setProperty("gfi-configuration.xml", "gfi-test.xml");
        System.setProperty("gficonfig.workspace", "TEST");
    }

    /** Subscribes on the topic the properties give in place of the alias's, and publishes there. */
    private MessageProducer subscribe() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("Topic", "TEST.OVERRIDE");
        // The session comes from the subscriber itself through getTransportObject(SESSION), and
        // the producer is made from it.
        Session session = (Session) GFIMessengerFactory
            .createSubscriber("EMS", listener, properties, transformer).getTransportObject(GFISubscriber.SESSION);
        return session.createProducer(session.createTopic("TEST.OVERRIDE"));
    }

    private Object next() throws InterruptedException {
        // poll gives null after ten seconds without a message, so a lost message fails the check
        // that follows instead of hanging the test.
        return received.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void subscriberReceivesEachKindTransformed() throws Exception {
        MessageProducer producer = subscribe();
        Bond bond = new Bond();
        bond.setEntityID(42);
        bond.setEntitySourceSystem("RDS");
        // Sends a CacheEvent wrapping the bond with no old value, a plain String, then the bond
        // itself; the checks below expect them back in this order.
        for (Object o : new Object[] {new CacheEvent(RDSClientConstants.UPDATED, bond, null), "hello", bond}) {
            producer.send((Message) transformer.transformToTransportMessage(o));
        }
        CacheEvent event = (CacheEvent) next();
        assertEquals(RDSClientConstants.UPDATED, event.getType());
        // Compared by toString, so every field the string shows, cusip included, must have arrived
        // unchanged.
        assertEquals(bond.toString(), event.getNewValue().toString());
        assertEquals("hello", next());
        assertEquals(bond.toString(), next().toString());
    }

    @Test
    public void failuresReachTheCallerAndTheListener() throws Exception {
        try {
            // The three-argument overload has no topic override; the test expects the failure to
            // reach the caller as GFIMessengerException.
            GFIMessengerFactory.createSubscriber("EMS_DOWN", listener, transformer);
            fail("connected to a broker that isn't there");
        } catch (GFIMessengerException expected) {
        }
        MessageProducer producer = subscribe();
        MapMessage garbled = (MapMessage) transformer.transformToTransportMessage(new Bond());
        // Replaces EntityKey with three bytes, so rebuilding the entity is expected to fail and
        // arrive through onException as a GFIMessageTransformerException rather than through
        // onMessage.
        garbled.setBytes("EntityKey", new byte[] {1, 2, 3});
        producer.send(garbled);
        assertTrue(next() instanceof GFIMessageTransformerException);
    }
}
