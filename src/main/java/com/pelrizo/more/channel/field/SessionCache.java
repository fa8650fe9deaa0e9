package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.kernel.UserSession;

import java.util.Enumeration;

/*
 * Cache implementation with collector.
 */
/**
 * Cache of kernel channel sessions with periodic idle collection.
 */
public class SessionCache implements Runnable {
    /**
     * Maximum idle minutes before a cached session is collected.
     */
    private static final int MAX_IDLE_MINUTES = 20;
    /**
     * Minutes between collection cycles.
     */
    private static final int COLLECT_INTERVAL_MINUTES = 5;
    /**
     * Singleton instance.
     */
    protected static SessionCache instance;
    /**
     * Class logger.
     */
    private static final Logger log = new Logger();
    /**
     * True while the collector thread should continue running.
     */
    private boolean running;
    /**
     * Cached sessions indexed by kernel session identifier.
     */
    private final Hashtable sessions;
    /**
     * Background collector thread.
     */
    private Thread collectorThread;

    /**
     * Creates the session cache.
     */
    protected SessionCache() {
        super();
        this.sessions = new Hashtable();
    }

    /**
     * Returns the singleton session cache instance.
     *
     * @return session cache singleton.
     */
    public static SessionCache getInstance() {
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    /**
     * Returns cache status details.
     *
     * @return status lines with active session count.
     */
    public Sequence getStatus() {
        Logger.info(log, "Status Kernel cache...");
        Sequence ret = new ArrayList();
        ret.add("Kernel cache: Active Sessions " + this.sessions.count());
        Logger.info(log, "Status Kernel cache ended");
        return ret;
    }

    /**
     * Starts the collector thread.
     */
    public void start() {
        this.running = true;
        this.collectorThread = new Thread(this,
                "Kernel Collector");
        this.collectorThread.start();
    }

    /**
     * Stops the collector thread.
     */
    public void stop() {
        // running is cleared first so the loop exits on its next check rather than starting
        // another pass.
        this.running = false;
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
        }
        if (this.collectorThread != null) {
            // The interrupt wakes the collector from its 5-second sleep; the loop then sees
            // running is false and ends.
            this.collectorThread.interrupt();
        }
    }

    /**
     * Runs the periodic expired-session collection loop.
     */
    public void runCollector() {
        // Starting from the minimum date makes the first pass collect at once.
        DateTime lastRun = DateTime.minValue();
        while (this.running) {
            try {
                double val = DateTime.utcNow().subtract(lastRun).getTotalSeconds();
                // Collects at most every 300 seconds (5 × 60), while the loop wakes every 5
                // seconds.
                if (val > COLLECT_INTERVAL_MINUTES * 60) {
                    lastRun = DateTime.utcNow();
                    // Cutoff is now minus 1,200,000 ms (20 × 60 × 1000); entries idle longer than
                    // that are removed.
                    DateTime date = DateTime.utcNow().addMilliseconds(
                            -1.0 * MAX_IDLE_MINUTES * 60 * 1000);
                    int n = this.removeExpired(date);
                    if (n > 0) {
                        System.gc();
                        Logger.info(log, "Execution cycle completed. Entities collected: " + n);
                    }
                }
                Thread.sleep(5 * 1000);
            } catch (RuntimeException ex) {
                Logger.info(log, "Execution cycle stoped");
                this.running = false;
            } catch (Exception ex) {
                Logger.debug(log, "Execution cycle failed", ex);
            }
        }
    }

    /**
     * Removes cached entries last accessed before the supplied date.
     *
     * @param date cutoff date used to identify idle entries.
     * @return number of removed cache entries.
     */
    public int removeExpired(DateTime date) {
        // Locks on this, the same lock register and getSession use, so entries cannot change
        // during the scan.
        synchronized (this) {
            ArrayList list = new ArrayList();
            Enumeration keys = this.sessions.keys();
            while (keys.hasMoreElements()) {
                Object nextElement = keys.nextElement();
                SessionEntry record = (SessionEntry) this.sessions.get(nextElement);
                // Only entries last accessed strictly before the cutoff are removed.
                if (record.lastAccess.totalSeconds() < date.totalSeconds()) {
                    list.add(nextElement);
                }
            }
            // Keys are removed only after the enumeration has finished.
            for (int i = 0; i < list.size(); i++) {
                this.sessions.remove(list.get(i));
            }
            return list.size();
        }
    }

    /**
     * Registers a kernel channel for the supplied user session.
     *
     * @param kernel user session whose identifier is the cache key.
     * @param session kernel channel to cache.
     */
    public void register(UserSession kernel, KernelChannel session) {
        synchronized (this) {
            // Sessions with a null id are never cached; an existing entry with the same id is
            // replaced.
            if (kernel.getId() != null) {
                SessionEntry registry = new SessionEntry(this);
                registry.session = session;
                registry.lastAccess = DateTime.utcNow();
                this.sessions.put(kernel.getId(), registry);
            }
        }
    }

    /**
     * Returns the kernel channel associated with the supplied session.
     *
     * @param session user session used as search key.
     * @return cached kernel channel, or null when absent.
     */
    public KernelChannel getSession(UserSession session) {
        synchronized (this) {
            KernelChannel ret = null;
            if (session != null && session.getId() != null && this.sessions.get(session.getId()) != null) {
                SessionEntry registry = (SessionEntry) this.sessions.get(session.getId());
                // Each lookup refreshes lastAccess, giving the entry another 20 idle minutes
                // before collection.
                registry.lastAccess = DateTime.utcNow();
                this.sessions.put(session.getId(), registry);
                ret = registry.session;
            }
            return ret;
        }
    }

    /**
     * Thread entry point for cache collection.
     */
    @Override
    public void run() {
        this.runCollector();
    }
}
