// Plays the Minecraft server's scheduler (no such server is served here): tasks by tick, run by
// tick(), which the start and the tests call. Tasks may be scheduled from any thread.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInScheduler implements BukkitScheduler {
    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long due;

        private Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private long currentTick;
    private int lastId;

    @Override
    public synchronized int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return scheduleSyncRepeatingTask(plugin, task, delay, 0);
    }

    /** A period of 0 runs the task once. */
    @Override
    public synchronized int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        // The plugin is not checked; a server throws for a null or disabled plugin.
        tasks.put(++lastId, new Task(task, currentTick + delay, period));
        return lastId;
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    /** One tick: runs each task that is due, in the order they were scheduled, unless one before it cancelled it. */
    public void tick() {
        List<Integer> due = new ArrayList<>();
        synchronized (this) {
            tasks.forEach((id, task) -> {
                if (task.due <= currentTick)
                    due.add(id);
            });
            currentTick++;
        }
        for (int id : due) {
            Task task;
            synchronized (this) {
                task = tasks.get(id);
                if (task == null)
                    continue;
                if (task.period > 0)
                    task.due += task.period;
                else
                    tasks.remove(id);
            }
            task.runnable.run();
        }
    }
}
