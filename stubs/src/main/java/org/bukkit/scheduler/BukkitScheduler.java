// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

/**
 * Runs asynchronous tasks on a pool of worker threads.
 */
public class BukkitScheduler {

    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Server async worker");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger lastId = new AtomicInteger();
    private final Map<Integer, Future<?>> tasks = new ConcurrentHashMap<Integer, Future<?>>();

    /**
     * The plug-in is ignored here; Bukkit refuses a disabled one.
     */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        int id = lastId.incrementAndGet();
        tasks.put(id, workers.submit(task));
        return () -> id;
    }

    /**
     * A task that has not started yet will not run; a running one is left to finish.
     */
    public void cancelTask(int taskId) {
        Future<?> task = tasks.remove(taskId);
        if (task != null) {
            task.cancel(false);
        }
    }

    /**
     * Lets the running tasks finish, for up to five seconds, as the server does when it stops.
     */
    public void shutdown() throws InterruptedException {
        workers.shutdown();
        workers.awaitTermination(5, TimeUnit.SECONDS);
    }
}
