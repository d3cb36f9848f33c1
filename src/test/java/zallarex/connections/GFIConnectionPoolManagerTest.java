/*
 * Builds a GFIConnectionPoolManager from "db."-prefixed properties for two pools over in-memory
 * H2. The main pool's password is stored AES-encrypted and Base64-encoded with a decrypt key. One
 * thread's repeat requests share a connection, and a second thread blocks at the maximum of one
 * until the first releases. The manager can also parse properties passed in later, and it refuses
 * a pool with a required setting removed.
 */
package zallarex.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class GFIConnectionPoolManagerTest {

    @Test
    public void namedPoolsShareWaitAndDecryptPassword() throws Exception {
        // The database exists with password "pw"; the pool only gets in if it decrypts its setting.
        Connection owner = DriverManager.getConnection("jdbc:h2:mem:main", "sa", "pw");
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding"); // the EAESecurity stand-in's scheme
        // The AES key is the 32-byte SHA-256 digest of the text set as eaeDecryptKey, so
        // decrypting with that key gives back the password.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
            MessageDigest.getInstance("SHA-256").digest("k".getBytes(StandardCharsets.UTF_8)), "AES"));
        Properties p = new Properties();
        // Settings under "db." apply to every pool listed in db.pools, and "db.<pool>." entries
        // add per-pool values. A maximum of one connection lets the test show blocking.
        p.load(new StringReader("""
            db.pools=main, aux
            db.connectionType=JDBC
            db.minConnections=1
            db.maxConnections=1
            db.maxAttempts=1
            db.attemptInterval=10
            db.driver=org.h2.Driver
            db.login=sa
            db.password=
            db.aux.url=jdbc:h2:mem:aux
            db.main.url=jdbc:h2:mem:main
            db.main.password.eaeDecryptKey=k
            """));
        // The ciphertext is computed at run time, so it is set after loading the fixed text.
        p.setProperty("db.main.password", Base64.getEncoder().encodeToString(aes.doFinal("pw".getBytes(StandardCharsets.UTF_8))));
        GFIConnectionPoolManager manager = new GFIConnectionPoolManager(p, "db");
        manager.parseProperties();
        assertNotNull(manager.getConnectionPool("db.aux"));

        GFIConnection conn = manager.getConnection("db.main");
        // A second request from the same thread returns the same connection rather than waiting.
        assertSame(conn, manager.getConnection("db.main"));
        ResultSet rs = ((Connection) conn.getConn()).createStatement().executeQuery("select 1");
        rs.next();
        assertEquals(1, rs.getInt(1));

        // The request from another thread has to wait, because the only connection is in use.
        FutureTask<GFIConnection> other = new FutureTask<>(() -> manager.getConnection("db.main"));
        new Thread(other).start();
        Thread.sleep(200);
        assertFalse(other.isDone()); // past the maximum of 1
        manager.releaseConnection(conn);
        // One release is made for each of the two gets before the connection goes to the waiting
        // thread.
        manager.releaseConnection(conn);
        assertSame(conn, other.get(5, TimeUnit.SECONDS));
        manager.destroy();

        // Pools from the properties given to parseProperties; a missing pool setting is an error.
        GFIConnectionPoolManager given = new GFIConnectionPoolManager();
        // The no-argument constructor takes its properties and prefix from parseProperties
        // instead.
        given.parseProperties(p, "db");
        assertNotNull(given.getConnectionPool("db.aux"));
        given.destroy();
        p.remove("db.maxAttempts");
        try {
            // With maxAttempts gone, parsing throws GFIConnectionException rather than building
            // the pool.
            new GFIConnectionPoolManager(p, "db").parseProperties();
            fail("pool without maxAttempts");
        } catch (GFIConnectionException expected) {
        }
        owner.close();
    }
}
