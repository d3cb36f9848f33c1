package zallarex.config;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The configuration held in one XML file: workspaces, each holding aliases of properties and
 * named documents.
 * <pre>
 * &lt;gfi-configuration&gt;
 *   &lt;workspace name="WS"&gt;
 *     &lt;alias name="ALIAS"&gt;&lt;property name="key"&gt;value&lt;/property&gt;&lt;/alias&gt;
 *     &lt;document name="file.xml"&gt;relative-or-absolute-url&lt;/document&gt;
 *   &lt;/workspace&gt;
 * &lt;/gfi-configuration&gt;
 * </pre>
 * The file is read on every lookup, so a changed file gives fresh values.
 */
public class GFIConfiguration {

    private static final Map<String, GFIConfiguration> instances = new HashMap<>();

    private final URL url;

    private GFIConfiguration(URL url) {
        this.url = url;
    }

    /**
     * Returns the one configuration of the file at the given URL.
     */
    public static synchronized GFIConfiguration getInstance(URL url) {
        return instances.computeIfAbsent(url.toString(), k -> new GFIConfiguration(url));
    }

    /**
     * Returns the properties of an alias of a workspace.
     *
     * @throws Exception if the file can't be read or has no such workspace or alias
     */
    public Properties getPropertiesByAlias(String workspace, String alias) throws Exception {
        Properties properties = new Properties();
        NodeList list = find(find(read(), "workspace", workspace), "alias", alias)
            .getElementsByTagName("property");
        for (int i = 0; i < list.getLength(); i++) {
            Element property = (Element) list.item(i);
            properties.setProperty(property.getAttribute("name"), property.getTextContent().trim());
        }
        return properties;
    }

    /**
     * Returns the URLs of the documents of a workspace with the given name, resolved against the
     * configuration file's URL; none if the workspace has no such document.
     *
     * @throws Exception if the file can't be read or has no such workspace
     */
    public URL[] getDocumentURL_WS(String workspace, String fileName) throws Exception {
        List<URL> urls = new ArrayList<>();
        NodeList list = find(read(), "workspace", workspace).getElementsByTagName("document");
        for (int i = 0; i < list.getLength(); i++) {
            Element document = (Element) list.item(i);
            if (fileName.equals(document.getAttribute("name"))) {
                urls.add(new URL(url, document.getTextContent().trim()));
            }
        }
        return urls.toArray(new URL[0]);
    }

    private Element read() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(url.toString()).getDocumentElement();
    }

    private Element find(Element parent, String tag, String name) throws Exception {
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            if (name.equals(((Element) list.item(i)).getAttribute("name"))) {
                return (Element) list.item(i);
            }
        }
        throw new Exception("No " + tag + " named " + name + " in " + url);
    }
}
