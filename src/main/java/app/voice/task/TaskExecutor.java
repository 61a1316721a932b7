/*
 * Process-wide singleton that queues TaskStatus jobs onto one fixed pool.
 */
package app.voice.task;

import com.mivivel.common.task.TaskStatus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a small pool of background threads.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    /**
     * At most three tasks run at once; later ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(TaskStatus<?> task) {
        executor.execute(task);
    }
}
