package talvator.sdrprovider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ExecutorUtils {
  /**
   * Blocking method to shutdown the given {@link ExecutorService} and prevent new
   * tasks from being submitted. Then wait until all previously submitted tasks have
   * executed.
   * @param executor {@link ExecutorService} to shutdown. Must not be {@code null}
   */
  public static void shutdownAndAwait(ExecutorService executor) {
    // The common pool cannot be shut down, so it is left running.
    if (executor == ForkJoinPool.commonPool()) {
      return;
    }
    boolean isShutdown = executor.isTerminated();
    if (isShutdown) {
      return;
    }
    boolean isInterrupted = false;
    executor.shutdown();
    // Keeps waiting after an interrupt; the first interrupt also cancels running tasks through
    // shutdownNow.
    while (!isShutdown) {
      try {
        isShutdown = executor.awaitTermination(1, TimeUnit.DAYS);
      } catch (InterruptedException e) {
        if (!isInterrupted) {
          executor.shutdownNow();
          isInterrupted = true;
        }
      }
    }
    // Restores the interrupt flag that was swallowed while waiting.
    if (isInterrupted) {
      Thread.currentThread().interrupt();
    }
  }
}
