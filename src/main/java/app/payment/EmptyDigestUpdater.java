/*
 * Singleton cache key that adds nothing to a digest; the private constructor means getInstance
 * always returns the one shared instance.
 */
package app.payment;

import java.security.MessageDigest;

public final class EmptyDigestUpdater implements FileCache.CacheKey {
  private static final EmptyDigestUpdater instance = new EmptyDigestUpdater();

  public static EmptyDigestUpdater getInstance() {
    return instance;
  }

  private EmptyDigestUpdater() { }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    // Do nothing.
  }
}
