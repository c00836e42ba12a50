/*
 * Creates a new ResourcesLoader on each call, with no providers added.
 */
package talvator.sdrprovider;

import android.content.res.loader.ResourcesLoader;

public final class ResourcesLoaderFactory {
  public static ResourcesLoader create() {
    return new ResourcesLoader();
  }
}
