/*
 * A single process-wide executor with one worker thread, so tasks passed to executeTask run
 * strictly one after another and never overlap.
 */
package cordova.plugin.print;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs the Sunmi V1 prints on one background thread, in the order they came, so no caller waits for the paper.
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once; the task runs later on the worker thread.
     */
    public void executeTask(Runnable task) {
        executor.execute(task);
    }
}
