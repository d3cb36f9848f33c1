package zallarex.messaging;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * A JMS topic subscriber: it passes each message through its transformer and hands the result to
 * its listener. Made by GFIMessengerFactory.
 */
public class GFISubscriber implements MessageListener, ExceptionListener,
    GFITransportObjectRetriever {

    /** Number of the JMS Session among the transport objects. */
    public static final int SESSION = 1;

    private final GFIMessageListener listener;
    private final GFIMessageTransformer transformer;
    private final Session session;

    /**
     * Connects through JNDI with the given settings (the initial-context keys and
     * "ConnectionFactory", the factory's JNDI name) and subscribes to the topic.
     */
    GFISubscriber(Properties settings, String topic, GFIMessageListener listener,
        GFIMessageTransformer transformer) throws NamingException, JMSException {
        this.listener = listener;
        this.transformer = transformer;
        ConnectionFactory factory = (ConnectionFactory) new InitialContext(settings)
            .lookup(settings.getProperty("ConnectionFactory"));
        Connection connection = factory.createConnection();
        try {
            connection.setExceptionListener(this);
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            transformer.setTransportObjectRetriever(this);
            session.createConsumer(session.createTopic(topic)).setMessageListener(this);
            connection.start();
        } catch (JMSException | RuntimeException e) {
            // A subscriber that can't be made leaves no connection behind for the caller's retries.
            connection.close();
            throw e;
        }
    }

    public Object getTransportObject(int type) {
        return type == SESSION ? session : null;
    }

    public void onMessage(Message message) {
        Object object;
        try {
            object = transformer.transformToObject(message);
        } catch (Exception e) {
            listener.onException(new GFIMessageTransformerException(e));
            return;
        }
        listener.onMessage(object);
    }

    public void onException(JMSException exception) {
        listener.onException(new GFIMessengerSystemException(exception));
    }
}
