package standin;

import com.citi.rds.entity.CommandRequest;
import com.citi.rds.entity.CommandResponse;
import com.ralbenia.refservices.common.ClientAttributes;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RDS GemFire servers, which can't be had: their command region, where a get of a
 * CommandRequest ("rds." and the query operation's name, parameters by name) answers with the
 * CommandResponse of the stand-in RDS server of this JVM: "SUCCESS" with the operation's result,
 * or "FAILURE" with the exception it threw.
 */
public class RDSGemfireServer {

    public static CommandResponse get(Object key) {
        CommandRequest request = (CommandRequest) key;
        Map p = request.getParameters();
        ClientAttributes client = (ClientAttributes) p.get("clientAttributes");
        RDSServer server = RDSServer.getInstance();
        try {
            Object data;
            switch (request.getName()) {
                case "rds.executeQuery":
                    data = server.executeQuery((String) p.get("IdentifierValue"), client);
                    break;
                case "rds.executeAsyncQuery":
                    data = server.executeAsyncQuery((String) p.get("IdentifierValue"), client);
                    break;
                case "rds.getByKey":
                    data = server.getByKey(p.get("Type"), p.get("IdentifierKey"), p.get("IdentifierValue"), client);
                    break;
                case "rds.queryByKey":
                    data = server.queryByKey(p.get("Type"), p.get("IdentifierKey"),
                        new HashSet((List) p.get("IdentifierValue")), client);
                    break;
                case "rds.getByMap":
                    data = server.getByMap((String) p.get("Type"), (String) p.get("Method"), (Map) p.get("ParamMap"),
                        client);
                    break;
                default:
                    throw new IllegalArgumentException("No command " + request.getName());
            }
            return new CommandResponse("SUCCESS", data, null);
        } catch (Exception e) {
            return new CommandResponse("FAILURE", null, e);
        }
    }
}
