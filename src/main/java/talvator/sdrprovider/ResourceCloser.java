/*
 * Releases a resource by its runtime type. AutoCloseable objects close, executors shut down and
 * wait, TypedArray recycles, and MediaMetadataRetriever and MediaDrm release. Any other type is
 * rejected with IllegalArgumentException.
 */
package talvator.sdrprovider;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

public final class ResourceCloser {
  public static void closeQuietly(Object resource) {
    if (resource instanceof AutoCloseable) {
      try {
        ((AutoCloseable) resource).close();
      } catch (Throwable throwable) {
        // Rethrows the original throwable, checked ones included, without wrapping it.
        sneakyThrow(throwable);
      }
    } else if (resource instanceof ExecutorService) {
      ExecutorUtils.shutdownAndAwait((ExecutorService) resource);
    } else if (resource instanceof TypedArray) {
      ((TypedArray) resource).recycle();
    } else if (resource instanceof MediaMetadataRetriever) {
      // release() declares IOException from API 29 on
      try {
        ((MediaMetadataRetriever) resource).release();
      } catch (Throwable throwable) {
        sneakyThrow(throwable);
      }
    } else if (resource instanceof MediaDrm) {
      ((MediaDrm) resource).release();
    } else {
      ResourceRejecter.reject(resource);
    }
  }

  /**
   * The cast to T is unchecked, so any throwable is thrown as is while callers need not declare
   * it.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T)t;
  }
}
