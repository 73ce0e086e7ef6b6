/*
 * Creates a new, empty, unbounded ConcurrentLinkedQueue on each call.
 */
package app.core;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class QueueFactory
{
  public static <E> ConcurrentLinkedQueue<E> newQueue()
  {
    return new ConcurrentLinkedQueue();
  }
}
