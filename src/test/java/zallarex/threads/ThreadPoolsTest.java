/*
 * Runs four checks in turn: a one-thread GFIThreadPool runs a request; a two-thread
 * GFIBlockingThreadPool runs six sleeping requests and join returns only once all are counted; a
 * GFIManagedThreadPool, said to start with one thread, must get three requests running at once;
 * and an RWLock lets a second reader in while a read lock is held but keeps a writer waiting until
 * it is released.
 */
package zallarex.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;

public class ThreadPoolsTest {

    @Test
    public void poolsRunDrainAndGrowAndLockSharesReadersOnly() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        GFIThreadPool fixed = new GFIThreadPool(1);
        fixed.addRequest(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        fixed.stop();

        AtomicInteger done = new AtomicInteger();
        GFIBlockingThreadPool blocking = new GFIBlockingThreadPool(2);
        for (int i = 0; i < 6; i++)
            blocking.addRequest(() -> { LockSupport.parkNanos(50_000_000L); done.incrementAndGet(); });
        blocking.join();
        assertEquals(6, done.get());

        Properties settings = new Properties();
        settings.setProperty("gfithreadpool.manager.sleep.time", "1");
        GFIManagedThreadPool managed = new GFIManagedThreadPool(settings); // starts with 1 thread
        CountDownLatch running = new CountDownLatch(3);
        Semaphore gate = new Semaphore(0);
        for (int i = 0; i < 3; i++)
            managed.addRequest(() -> { running.countDown(); gate.acquireUninterruptibly(); });
        assertTrue(running.await(10, TimeUnit.SECONDS));
        gate.release(3);
        managed.stop();

        RWLock lock = new RWLock(RWLock.EQUAL);
        lock.readLock();
        FutureTask<Object> reader = new FutureTask<>(() -> { lock.readLock(); lock.releaseLock(); return null; });
        new Thread(reader).start();
        reader.get(5, TimeUnit.SECONDS);
        FutureTask<Object> writer = new FutureTask<>(() -> { lock.writeLock(); lock.releaseLock(); return null; });
        new Thread(writer).start();
        // The writer has had 200 ms to try; it must still be waiting because the main thread holds
        // a read lock.
        Thread.sleep(200);
        assertFalse(writer.isDone());
        lock.releaseLock();
        writer.get(5, TimeUnit.SECONDS);
    }
}
