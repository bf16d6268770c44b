// Stand-in for the live SDK class com.baijiahulian.livecore.utils.LPSDKTaskQueue (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.utils;

import com.baijiahulian.livecore.context.LPError;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its task items one after another on the calling thread. After each item the listener may
 * pause the queue; a queue that ran every item ends Completed.
 */
public class LPSDKTaskQueue {

    public enum TaskQueueState {
        Idle, Running, Paused, Stopped, Completed
    }

    public interface LPTaskQueueListener {
        void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue);

        boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, TaskItem taskItem);

        void onTaskQueueFinished(LPSDKTaskQueue taskQueue);
    }

    public abstract static class TaskItem<T> {
        private TaskItem previousTaskItem;
        private T result;
        private LPError error;

        public TaskItem(TaskItem previousTaskItem) {
            this.previousTaskItem = previousTaskItem;
        }

        public abstract void run();

        public TaskItem getPreviousTaskItem() {
            return previousTaskItem;
        }

        public T getResult() {
            return result;
        }

        public void setResult(T result) {
            this.result = result;
        }

        public LPError getError() {
            return error;
        }

        public void setError(LPError error) {
            this.error = error;
        }
    }

    private final LPTaskQueueListener listener;
    private final List<TaskItem> taskItems = new ArrayList<>();
    private TaskQueueState state = TaskQueueState.Idle;
    private int next = 0;

    public LPSDKTaskQueue(LPTaskQueueListener listener) {
        this.listener = listener;
    }

    public void addTaskItem(TaskItem taskItem) {
        if (!taskItems.isEmpty()) {
            taskItem.previousTaskItem = taskItems.get(taskItems.size() - 1);
        }
        taskItems.add(taskItem);
    }

    public int getTaskCount() {
        return taskItems.size();
    }

    public TaskQueueState getState() {
        return state;
    }

    public void start() {
        if (state == TaskQueueState.Idle) {
            listener.onTaskQueueShouldStart(this);
        }
        state = TaskQueueState.Running;
        while (state == TaskQueueState.Running && next < taskItems.size()) {
            TaskItem taskItem = taskItems.get(next++);
            try {
                taskItem.run();
            } catch (RuntimeException e) {
                taskItem.setError(new LPError(-1, String.valueOf(e.getMessage())));
            }
            if (listener.areYouNeedPauseTheTaskQueue(this, taskItem) && state == TaskQueueState.Running) {
                state = TaskQueueState.Paused;
            }
        }
        if (state == TaskQueueState.Running) {
            state = TaskQueueState.Completed;
            listener.onTaskQueueFinished(this);
        }
    }

    public void stop() {
        if (state == TaskQueueState.Running || state == TaskQueueState.Paused) {
            state = TaskQueueState.Stopped;
            listener.onTaskQueueFinished(this);
        }
    }
}
