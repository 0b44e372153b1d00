package com.android.incallui.async;

import java.util.concurrent.Executor;

/**
 * An executor whose work can mark milestones, at which tests may pause it.
 */
public interface PausableExecutor extends Executor {

    /**
     * Marks a point in the work at which a test may hold it.
     */
    void milestone();

    void ackMilestoneForTesting();

    void ackAllMilestonesForTesting();

    void awaitMilestoneForTesting() throws InterruptedException;
}
