/*
 * Converts between JMS messages and plain objects under the GFIMessageTransformer contract. On the
 * way in, transformToObject unwraps text and object messages and passes bytes messages through. It
 * also turns a map message carrying bytes under "EntityKey" into an entity built from a TibrvMsg.
 * On the way out, transformToTransportMessage packs entities into that same map key, so the two
 * directions round-trip. Creating a new outbound message uses the Session cached by
 * setTransportObjectRetriever, so that setter has to run first, and any failure inside either
 * transform method reaches the caller as a GFIMessengerException.
 */
package com.ralbenia.refservices.cache.event.transformer;

import com.tibco.tibrv.TibrvMsg;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIBaseMessage;
import zallarex.entities.GFIEntityFactory;
import zallarex.entities.GFIRDSMapInstaller;
import zallarex.entities.GFIRVMessage;
import zallarex.messaging.GFIMessageTransformer;
import zallarex.messaging.GFIMessengerException;
import zallarex.messaging.GFISubscriber;
import zallarex.messaging.GFITransportObjectRetriever;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.log4j.Logger;

public class RDSEMSTransformer implements GFIMessageTransformer {

    private static final Logger logger =
        Logger.getLogger(RDSEMSTransformer.class);

    /**
     * Map key that carries the entity bytes; transformToTransportMessage writes it and
     * transformToObject reads it back.
     */
    private static final String MAP_ENTITY_KEY = "EntityKey";

    static {

        // adds the zallarex environment specific maps to gfi
        try {
            // Runs once when the class is loaded, before any instance can exist.
            GFIRDSMapInstaller.installMaps("EMS");
        } catch (Throwable th) {

            // Rethrowing makes class initialization fail, so no transformer is ever built without
            // the maps in place.
            logger.error("Static RDSEMSTransformer Exception", th);
            // must throw
            throw new RuntimeException(th);
        }
    } // end static

    // constructor
    public RDSEMSTransformer() {
    }

    private GFITransportObjectRetriever retriever;
    /**
     * Set only in setTransportObjectRetriever and null until then; the string, entity and
     * Serializable outbound branches all call it.
     */
    private Session session;

    public void setTransportObjectRetriever(
        GFITransportObjectRetriever transportObjectRetriever) {
        retriever = transportObjectRetriever;
        // The session is fetched once and cached here; a later change to what the retriever holds
        // is not picked up.
        session = (Session) retriever.getTransportObject(GFISubscriber.SESSION);
    }

    public Object transformToObject(Object objMessage) throws
        GFIMessengerException {

        Object objValue = null;

        try {

            if (objMessage instanceof TextMessage) {

                // Just return a string
                logger.debug("Converting a Text Message into a String");
                TextMessage tmMessage = (TextMessage) objMessage;
                objValue = tmMessage.getText();

            } else if (objMessage instanceof BytesMessage) {

                // Just return object as is otherwise
                logger.debug("Converting a Bytes Message");
                objValue = objMessage;

            } else if (objMessage instanceof ObjectMessage) {

                // Get wrapped object
                logger.
                    debug("Converting an Object Message into underlying object");
                ObjectMessage omMessage = (ObjectMessage) objMessage;
                objValue = omMessage.getObject();

            } else if (objMessage instanceof MapMessage) {

                MapMessage mmMessage = (MapMessage) objMessage;

                // JMS returns null when the map has no item under this key, which sends the map
                // down the pass-through branch below.
                byte[] baEntity = mmMessage.getBytes(MAP_ENTITY_KEY);

                if (baEntity != null) {

                    // Rebuilds the TibrvMsg from the bytes that the outbound entity branch wrote.
                    TibrvMsg tbmMessage = new TibrvMsg(baEntity);

                    String name = null;
                    Destination destination =
                        mmMessage.getJMSDestination();
                    // The queue or topic name of the message's destination travels with the
                    // rebuilt message, tagged "EMS" like the installed maps.
                    if (destination instanceof Queue) {
                        name = ( (Queue) destination).getQueueName();
                    } else {
                        name = ( (Topic) destination).getTopicName();
                    }

                    GFIRVMessage grmMessage = new GFIRVMessage(tbmMessage,
                        name, "EMS");

                    objValue = GFIEntityFactory.convertMessageToEntity(
                        grmMessage);

                } else {
                    // just pass the map as is
                    objValue = mmMessage;
                }

            } else {

                // Log warning and return object as is
                logger.warn(
                    "Unable to determine conversion type. Passing object as is.");
                objValue = objMessage;
            }

        } catch (Throwable tExcept) {
            // Catching Throwable means JMS errors, cast failures and factory errors all surface as
            // GFIMessengerException.
            throw GFIMessengerException.createGFIMessengerException(tExcept);
        }

        return objValue;
    }

    public Object transformToTransportMessage(Object objMessage) throws
        GFIMessengerException {

        // Stays null when no branch matches, so null input, or an object that is not a Message,
        // String, entity or Serializable, returns null.
        Object o = null;

        try {

            // See if it is already a message
            if (objMessage instanceof Message) {

                // No transformation needed
                logger.debug("Object is of type Message. No transformation needed");
                o = objMessage;

            }
            // Check to see if this is a string
            else if (objMessage instanceof String) {

                // Create text message
                logger.
                    debug("Object is of type String. Creating Text Message");
                // Because String is Serializable, this test has to come before the Serializable
                // one, or strings would go out as ObjectMessages.
                o = session.createTextMessage(
                    (String) objMessage);

            } else if (objMessage instanceof GFIBaseEntity) {

                // Convert to message
                logger.
                    debug("Object is of type GFIBaseEntity. Creating Bytes Message");
                // Tested ahead of the Serializable branch so that entities take the map route; if
                // the factory returns anything but a GFIRVMessage, the cast below throws and is
                // wrapped.
                GFIBaseMessage gbmMessage = GFIEntityFactory.
                    convertEntityToMessage(
                        (GFIBaseEntity)
                        objMessage, "EMS");

                // cast to new object
                GFIRVMessage grmMessage = (GFIRVMessage) gbmMessage;

                // Convert it to an array of bytes

                byte[] baMessage = grmMessage.getMsg().getAsBytes();

                // Create a map message and add bytes message
                MapMessage mmMessage = session.createMapMessage();
                // This is the key transformToObject reads, so a receiver using this class turns
                // the map back into an entity.
                mmMessage.setBytes(MAP_ENTITY_KEY, baMessage);
                o = mmMessage;

            } else if (objMessage instanceof Serializable) {

                // Create a ObjectMessage
                logger.
                    debug("Object is Serializable. Creating Object Message");
                o = session.createObjectMessage(
                    (Serializable) objMessage);

            }
        } catch (Throwable tExcept) {
            throw GFIMessengerException.createGFIMessengerException(tExcept);
        }

        return o;
    }

}
