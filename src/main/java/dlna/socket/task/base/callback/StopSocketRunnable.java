/*
 * Runnable form of task.closeSocket, so the close can be posted or scheduled on a handler.
 */
package dlna.socket.task.base.callback;

import com.pelvalix.mirror.dlna.task.BaseDLNATask;

/**
 * Closes a task's socket when it runs.
 */
public class StopSocketRunnable implements Runnable {
    public final BaseDLNATask task;

    public StopSocketRunnable(BaseDLNATask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.closeSocket();
    }
}
