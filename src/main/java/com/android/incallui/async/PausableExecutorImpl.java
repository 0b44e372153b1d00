package com.android.incallui.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements a {@link PausableExecutor} using 'raw' executor API. Each runnable is run on a new
 * single-thread executor; the milestone and testing methods are no-ops.
 */
public class PausableExecutorImpl implements PausableExecutor {
    @Override
    public void milestone() {
    }

    @Override
    public void execute(Runnable runnable) {
      // Each call gets its own executor, so runnables run on separate threads with no ordering
      // between them.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.execute(runnable);
      executor.shutdown();
    }

    @Override
    public void awaitMilestoneForTesting() {
    }

    @Override
    public void ackAllMilestonesForTesting() {
    }

    @Override
    public void ackMilestoneForTesting() {
    }
}
