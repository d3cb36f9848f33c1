package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the BBAdmin web service (SOAP over HTTP) that BBAdminWSProxy calls. It answers
 * addSecurity, delSecurity, addBOSecurity and delBOSecurity by adding or removing the ids (item4)
 * in the security or BO-security list of the application (arg0, arg1) and returns, in
 * ns:return, the action, the application and the ids its list then holds. It runs on the JDK's
 * HTTP server at the host, port and path of the URL it is given (the setting
 * bbwebservice.targetURL).
 */
public class BBAdminService implements HttpHandler {

    private final Map<String, Set<String>> lists = new HashMap<>();
    private final HttpServer server;

    /** Starts the service at url, e.g. http://localhost:18089/BBAdmin. */
    public BBAdminService(URL url) throws IOException {
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String result;
        try {
            Element body = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(exchange.getRequestBody()).getElementsByTagName("soapenv:Body").item(0);
            Element action = (Element) body.getElementsByTagName("*").item(0);
            String name = action.getTagName();
            if (!name.matches("(add|del)(BO)?Security")) {
                throw new IllegalArgumentException("unknown action " + name);
            }
            String app = text(action, "arg0") + "/" + text(action, "arg1");
            Set<String> ids = lists.computeIfAbsent(app + name.substring(3), k -> new TreeSet<>());
            NodeList items = action.getElementsByTagName("item4");
            for (int i = 0; i < items.getLength(); i++) {
                String id = items.item(i).getTextContent();
                if (name.startsWith("add")) {
                    ids.add(id);
                } else {
                    ids.remove(id);
                }
            }
            result = name + " " + app + " " + ids;
        } catch (Exception e) {
            status = 500;
            result = e.toString();
        }
        byte[] reply = ("<?xml version='1.0' encoding='UTF-8'?><soapenv:Envelope xmlns:soapenv="
            + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><ns:response xmlns:ns="
            + "\"http://webservice.bberg.ralbenia.com/xsd\"><ns:return>"
            + result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            + "</ns:return></ns:response></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent();
    }

    /** Runs the service at the URL given as the argument until the process is stopped. */
    public static void main(String[] args) throws Exception {
        new BBAdminService(new URL(args[0]));
    }
}
