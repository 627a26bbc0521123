package sk.lorsara.components.webimageview.collect;

import java.util.Timer;

/**
 * A shared daemon timer to use for expiration.
 */
class ExpirationTimer {
  static Timer instance;

  static {
    instance = new Timer(true);
  }
}
