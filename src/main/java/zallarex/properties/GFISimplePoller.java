package zallarex.properties;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * GFISimplePoller
 *
 * Daemon thread which periodically calls poll() on a GFIPollable object.
 * The sleep time between polls (in ms) is read from the supplied properties
 * before each poll; a value &lt;= 0 stops the polling.
 */
public class GFISimplePoller
        extends Thread
{

    static Logger cat = Logger.getLogger(GFISimplePoller.class.getName());
    private GFIPollable _object = null;
    private Properties _properties = null;
    private String _propertyName = null;
    /**
     * Used only when the property is missing; the default 0 stops the poller.
     */
    private int _defaultPollTime = 0;
    private volatile boolean _terminate = false;


    /**
     * Take a supplied object and use it. This is a simpler interface than the
     * one which follows this one, but works for many applications.
     *
     * @param threadName the name of this thread
     * @param pollable   the GFIPollable object which will be polled.
     * @param pollTime   the polling frequency
     */
    public GFISimplePoller(String threadName, GFIPollable pollable,
                           int pollTime)
    {

        // Keep the poll time in a private properties object so that run()
        // reads it the same way as for the complex form.

        Properties props = new Properties();
        _propertyName = "GFISimplePoller.PollTime";
        // Stored as a string so run() reads it like the other constructor. The interval never
        // changes, and a pollTime <= 0 ends the thread on its first cycle.
        props.put(_propertyName, "" + pollTime);
        _properties = props;
        _object = pollable;
        setName(threadName);
        setDaemon(true);
    }


    /**
     * Constructor with member variables
     *
     * @param threadName        the name of this thread
     * @param pollable          the GFIPollable object which will be polled.
     * @param properties        the GFIProperties object which contains the
     *                          <code>propertyName</code> property
     * @param propertyName      the name of the polling frequency property
     * @param defaultPollTimeMs the default polling frequency
     */
    public GFISimplePoller(String threadName, GFIPollable pollable,
                           Properties properties, String propertyName,
                           int defaultPollTimeMs)
    {

        // Set the member variables

        _properties = properties;
        // properties must be non-null, because run() synchronizes on it.
        _propertyName = propertyName;
        _defaultPollTime = defaultPollTimeMs;
        _object = pollable;


        // Initialize the thread stuff and make us a daemon (don't impact
        // JVM exit).

        setName(threadName);
        // As a daemon, the thread doesn't keep the JVM alive.
        setDaemon(true);
    }


    /**
     * Grab the object, make sure it knows to poll, and see if it
     * should terminate.
     */

    public void run()
    {
        // The flag is checked only at the top of each cycle, so terminate() takes effect after the
        // current sleep and poll.
        while (!_terminate) {
            int pollTime = 0;


            // Only one user of the properties at a time

            synchronized (_properties) {


                // Get the poll time...Always set a default value
                pollTime = GFIProperties.getIntProperty(
                        _properties, _propertyName, _defaultPollTime);
                cat.debug("pollTime = " + pollTime);
            }


            // Terminate if the pollTime is <= 0

            if (pollTime<=0) {
                cat.warn("GFISimplePoller sleep time <=0 - stop polling");
                return;
            }


            // Or let's go to sleep

            try {
                // The first poll happens only after one full interval. An interrupt just ends the
                // sleep early, and the poll still runs.
                sleep( pollTime );
            } catch (InterruptedException ie) {

                // Do nothing
            }

            cat.debug("Waking up...");


            // Something must be setting this prior to starting us
            // up. Duh. Shouldn't get this error. We'll ignore: poller
            // continues to run and only does stuff if the object is
            // set.

            if ( _object == null ) {
                // The thread keeps cycling and logs this every interval.
                cat.error("GFISimplePoller unable to poll NULL object - ignoring");
                continue;
            }


            // Finally, invoke the object's poll method directly

            _object.poll();
        }
    }


    /**
     * Overridden start() call.
     */
    public void start()
    {

        // Call superclass and start thread.
        super.start();
    }


    /**
     * Method to stop the simple poller.
     */
    public void terminate()
    {
        // This does not interrupt the thread: a sleeping poller finishes its sleep and one more
        // poll first.
        _terminate = true;
    }

}
