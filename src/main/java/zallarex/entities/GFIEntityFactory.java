package zallarex.entities;

import com.tibco.tibrv.TibrvMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Converts entities to and from Rendezvous messages: an entity travels as the serialized bytes
 * of its object, in a transport whose maps GFIRDSMapInstaller has installed.
 */
public class GFIEntityFactory {

    public static GFIBaseEntity convertMessageToEntity(GFIRVMessage message)
        throws IOException, ClassNotFoundException {
        GFIRDSMapInstaller.checkInstalled(message.getTransport());
        try (ObjectInputStream in = new ObjectInputStream(
            new ByteArrayInputStream(message.getMsg().getAsBytes()))) {
            return (GFIBaseEntity) in.readObject();
        }
    }

    public static GFIBaseMessage convertEntityToMessage(GFIBaseEntity entity, String transport)
        throws IOException {
        GFIRDSMapInstaller.checkInstalled(transport);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(entity);
        }
        return new GFIRVMessage(new TibrvMsg(bytes.toByteArray()), null, transport);
    }
}
