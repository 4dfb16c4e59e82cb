package com.belvilio.callrec;

/**
 * Told of a background task's progress through NotificationHandler: command, status and result.
 */
public interface IPendingTask {
    void onPendingTaskStatus(int taskId, int status, int value);
}
