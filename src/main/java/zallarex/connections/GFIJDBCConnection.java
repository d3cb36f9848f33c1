/*
 * Builds JDBC connection settings from namespaced properties when constructed, then opens and
 * closes a java.sql.Connection on demand. The constructor reads url, login and password,
 * decrypting the password with EAESecurity when a decrypt key property is present. It gathers
 * "connection." entries first from the namespace chain and then from all the given properties, and
 * registers the driver class if one is named. open() passes the assembled Properties to
 * DriverManager and, for Sybase Tds URLs, runs a "use" query. isClosed, close and the getters work
 * on the connection stored by open, so open must run first.
 */
package zallarex.connections;

import com.ssmb.eae.util.EAESecurity;

import zallarex.properties.GFIProperties;
import zallarex.properties.GFIPropertiesException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Реализация класса для коннекта к jdbc
 */
public class GFIJDBCConnection implements GFIConnection {
    /**
     * Shared by all instances; the constructor's debug dump and every error path in the class log
     * through it.
     */
    static Logger cat = Logger.getLogger(GFIJDBCConnection.class.getName());
    private String url;
    private String login;
    private String password;
    private String namespace;
    private String driver;
    /**
     * Assigned only in open(); the other methods that read it assume open() has already run.
     */
    private Connection jdbcConnection;
    /**
     * Passed to DriverManager.getConnection in open(). It holds "user", "password" and the
     * collected driver-specific entries, and is separate from the constructor parameter of the
     * same name.
     */
    private Properties p = new Properties();
    /**
     * Запрос, выполняемый при открытии соединения
     * Для SyBase: строка "use {Database}";
     */
    private String checkQuery;

    // ------------------------------ constructors ------------------------------

    public GFIJDBCConnection(Properties p) throws GFIConnectionException {
        // A null namespace goes to getNSFullPropertyName as is, and the parent-namespace loop
        // below does not run.
        this(p, null);
    }

    /**
     * Конструктор соединения
     *
     * @throws GFIConnectionException если не заданы обязательные параметры или не удалось зарегистрировать драйвер
     */
    public GFIJDBCConnection(Properties p, String namespace) throws GFIConnectionException {
        this.namespace = namespace;
        boolean encryptedPassword = false;
        try {
            // Example: "jdbc:sybase:Tds:host:5000/mydb" splits on "/" into
            // "jdbc:sybase:Tds:host:5000" and "mydb", so checkQuery becomes "use mydb".
            url = GFIProperties.getNSStringProperty(p, GFIProperties.getNSFullPropertyName(namespace, "url"));
            if (url == null)
                throw new GFIConnectionException("JDBC Connections : url not specified");
            // Only Sybase Tds URLs set checkQuery. Other URLs, or a Sybase URL without "/", leave
            // it null, so open() skips the check.
            if (url.startsWith("jdbc:sybase:Tds:")) {
                StringTokenizer tok = new StringTokenizer(url, "/");
                if (tok.countTokens() > 1) {
                    tok.nextToken();
                    checkQuery = "use " + tok.nextToken();
                }
            }

            login = GFIProperties.getNSStringProperty(p, GFIProperties.getNSFullPropertyName(namespace, "login"));
            if (login == null)
                throw new GFIConnectionException("JDBC Connections : login not specified");
            // Stored under the standard JDBC key "user", which DriverManager hands to the driver.
            this.p.setProperty("user", login);

            // пароль без значения не допускается
            password = GFIProperties.getNSStringProperty(p, GFIProperties.getNSFullPropertyName(namespace, "password"));
            if (password == null)
                throw new GFIConnectionException("JDBC Connections : password not specified");
            // проверяем, задан ли ключ для дешифрования у параметра подключения
            String key = GFIProperties.getNSStringProperty(p, GFIProperties.getNSFullPropertyName(namespace, "password.eaeDecryptKey"), null);
            // With a key present, the configured password is treated as encrypted and replaced by
            // the decrypt result. Any failure aborts construction wrapped in
            // GFIConnectionException.
            if (key != null) {
                encryptedPassword = true;
                try {
                    password = EAESecurity.decrypt(password, key);
                } catch (Exception ex) {
                    throw new GFIConnectionException(ex);
                }
            }
            // Set after decryption, so the driver receives the decrypted value.
            this.p.setProperty("password", password);

            // May be null; the driver class is registered below only when it is given.
            driver = GFIProperties.getNSProperty(p, GFIProperties.getNSFullPropertyName(namespace, "driver"));

            // Copy of the caller's properties, so getNSProperties can be queried per namespace.
            GFIProperties currProps = new GFIProperties();
            currProps.putAll(p);

            Properties driverSpecificProps = new Properties();
            // собираем параметры "connection." из неймспейса и всех его родителей
            Enumeration e = null;
            String key1 = null;
            String newKey = "temp";
            String tmpNamespace = namespace;
            // Walks from the given namespace up through each parent until getNSParentNamespace
            // returns null. Entries are added only when absent, so a closer namespace wins over
            // its parents.
            while (tmpNamespace != null) {
                Properties temp = currProps.getNSProperties(tmpNamespace);
                e = temp.propertyNames();
                while (e.hasMoreElements()) {
                    key1 = (String) e.nextElement();
                    if (key1.startsWith("connection.")) {
                        newKey = GFIProperties.getNSPropertyName(key1);
                        // приоритет у значения, найденного первым (в более близком неймспейсе)
                        if (driverSpecificProps.getProperty(newKey) == null)
                            driverSpecificProps.put(newKey, temp.getProperty(key1));
                    }

                }
                // Moves to the parent namespace; the outer loop ends once this is null.
                tmpNamespace = GFIProperties.getNSParentNamespace(tmpNamespace);
            }
            e = null;
            // Second pass over all caller properties. It only fills names still missing, so it
            // cannot override values found in the namespace chain.
            e = p.propertyNames();
            while (e.hasMoreElements()) {
                key1 = (String) e.nextElement();
                if (key1.startsWith("connection.")) {
                    newKey = GFIProperties.getNSPropertyName(key1);
                    // приоритет у значения, найденного первым (в более близком неймспейсе)
                    if (driverSpecificProps.getProperty(newKey) == null)
                        driverSpecificProps.put(newKey, p.getProperty(key1));
                }
            }
            // Merged after user and password, so a collected entry that maps to "user" or
            // "password" replaces those values.
            this.p.putAll(driverSpecificProps);

            // явно зарегистрировать драйвер
            if (driver != null) {
                // Instantiates the driver reflectively through its no-arg constructor and
                // registers it, so DriverManager can match the url to it.
                Driver drv = (Driver) Class.forName(driver).newInstance();
                DriverManager.registerDriver(drv);
            }

            // The guard skips building these strings unless debug is on. The loop below prints
            // every connection property except "password".
            if (cat.isDebugEnabled()) {
                cat.debug("Properties for new connection:");
                cat.debug("  driver: " + driver);
                cat.debug("  url: " + url);
                cat.debug("  login: " + login);
                cat.debug("  is encrypted password: " + encryptedPassword);
                cat.debug("  checkQuery: " + checkQuery);
                e = this.p.propertyNames();
                while (e.hasMoreElements()) {
                    String keyp = (String) e.nextElement();
                    if (!"password".equals(keyp)) {
                        cat.debug(keyp + ":" + this.p.getProperty(keyp));
                    }
                }
            }

        } catch (ClassNotFoundException e) {
            // Reflection and property errors are logged and rethrown with only their message text,
            // so the original stack trace is not kept.
            cat.error(e.getMessage());
            throw new GFIConnectionException(e.getMessage());
        } catch (SQLException e) {
            // getExceptionText adds the messages of any chained SQLExceptions.
            cat.error(getExceptionText(e));
            throw new GFIConnectionException(getExceptionText(e));
        } catch (IllegalAccessException e) {
            cat.error(e.getMessage());
            throw new GFIConnectionException(e.getMessage());
        } catch (InstantiationException e) {
            cat.error(e.getMessage());
            throw new GFIConnectionException(e.getMessage());
        } catch (GFIPropertiesException e) {
            cat.error(e.getMessage());
            throw new GFIConnectionException(e.getMessage());
        }
    }

    // ------------------- methods defined by GFIConnection --------------------

    /**
     * Открывает соединение; если задан checkQuery, выполняет его для проверки.
     *
     * @throws GFIConnectionException
     */
    public void open() throws GFIConnectionException {
        Statement statement = null;
        Connection opened = null;
        try {
            // Also kept in a local so the catch block can close a connection that was opened
            // before the check query failed.
            jdbcConnection = opened = DriverManager.getConnection(url, p);

            // Для SyBase имя базы выбирается отдельным запросом, который заодно проверяет соединение
            if (checkQuery != null) {
                // The statement is closed in finally whether or not the query succeeds.
                statement = jdbcConnection.createStatement();
                statement.execute(checkQuery);
            }
        } catch (SQLException ex) {
            cat.error(getExceptionText(ex));
            // A connection opened above whose check failed is closed, so it does not leak.
            try { if (opened != null) opened.close(); } catch (Exception e) {}
            throw new GFIConnectionException(getExceptionText(ex));
        } finally {
            // Close errors are swallowed so they neither hide the original SQLException nor fail
            // an open that succeeded.
            try { if (statement != null) statement.close(); } catch (Exception ex) {}
        }
    }

    /**
     * При ошибке проверки возвращает false
     */
    public boolean isClosed() {
        try {
            return jdbcConnection.isClosed();
        } catch (SQLException ex) {
            // If the check itself throws, the connection is reported as not closed.
            return false;
        }
    }

    @Override
    public void close() throws GFIConnectionException {
        try {
            jdbcConnection.close();
        } catch (SQLException ex) {
            cat.error(getExceptionText(ex));
            // Unlike open(), the SQLException itself is passed on as the cause rather than only
            // its text.
            throw new GFIConnectionException(ex);
        }
    }


    /**
     * @see GFIConnection#getConn()
     */
    public Object getConn() {
        // Same object as getJDBCConnection, typed as Object to fit GFIConnection; null until
        // open() runs.
        return jdbcConnection;
    }

    public Connection getJDBCConnection() {
        return jdbcConnection;
    }

    public String getNamespace() {
        return namespace;
    }

    // -------------------------- static methods --------------------------

    /**
     * Извлечь из SQLException сообщение об ошибке.
     *
     * @param exception SQLException
     * @return текст ошибки
     */
    public static String getExceptionText(SQLException exception) {
        // Example: message "A" with next exceptions "B" then "C" gives "A: B: C".
        String text = exception.getMessage();
        for (SQLException e = exception.getNextException(); e != null; e = e.getNextException())
            text += (": " + e.getMessage());

        return text;
    }

}
