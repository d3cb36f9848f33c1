package zallarex.messaging;

import zallarex.config.GFIConfiguration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Makes subscribers. An alias's settings come from the configuration file that the system
 * property "gfi-configuration.xml" names (a classpath resource, else a URL, else a file path),
 * in the workspace that "gficonfig.workspace" names.
 */
public class GFIMessengerFactory {

    public static GFISubscriber createSubscriber(String alias, GFIMessageListener listener,
        GFIMessageTransformer transformer) throws GFIMessengerException {
        return createSubscriber(alias, listener, null, transformer);
    }

    /**
     * A "Topic" in the given properties overrides the alias's.
     *
     * @throws GFIMessengerException if the settings can't be read or the connection fails
     */
    public static GFISubscriber createSubscriber(String alias, GFIMessageListener listener,
        Properties properties, GFIMessageTransformer transformer) throws GFIMessengerException {
        try {
            Properties settings = GFIConfiguration.getInstance(configurationURL())
                .getPropertiesByAlias(System.getProperty("gficonfig.workspace"), alias);
            String topic = settings.getProperty("Topic");
            if (properties != null) {
                topic = properties.getProperty("Topic", topic);
            }
            return new GFISubscriber(settings, topic, listener, transformer);
        } catch (Exception e) {
            throw GFIMessengerException.createGFIMessengerException(e);
        }
    }

    private static URL configurationURL() throws MalformedURLException {
        String name = System.getProperty("gfi-configuration.xml");
        URL url = Thread.currentThread().getContextClassLoader().getResource(name);
        if (url != null) {
            return url;
        }
        try {
            return new URL(name);
        } catch (MalformedURLException e) {
            return new File(name).toURI().toURL();
        }
    }
}
