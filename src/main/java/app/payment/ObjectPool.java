package app.payment;

import java.util.Queue;

/**
 * A small pool of reusable lookup keys. Keys go back into queue themselves when they are no
 * longer needed (their onScroll), up to 20 of them.
 */
abstract class ObjectPool {
    final Queue<ScrollWebView.ScrollCallback> queue = ImageCacheCleaner.createQueue(20);

    protected abstract ScrollWebView.ScrollCallback create();

    protected ScrollWebView.ScrollCallback obtain() {
        ScrollWebView.ScrollCallback result = queue.poll();
        return result != null ? result : create();
    }
}
