/*
 * Keeps the five most recent non-empty strings in one process-wide instance, oldest first. add
 * drops null or empty input and passes the rest to BoundedQueue, which evicts its head when full.
 * The getters read by position and return "unknown" instead of throwing when that position does
 * not exist.
 */
package app.media;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.LinkedList;

public class HistoryManager {

  private static final int CAPACITY = 5;
  /**
   * Oldest entry sits at index 0 and the newest at size() - 1.
   */
  private BoundedQueue<String> history = new BoundedQueue<>(CAPACITY);

  /**
   * Private so the only instance is the one InstanceHolder creates.
   */
  private HistoryManager() { }

  public static HistoryManager getInstance() {
    return InstanceHolder.instance;
  }

  public void add(String item) {
    if (TextUtils.isEmpty(item)) { return; }

    history.add(item);
  }

  public int size() {
    return history.capacity();
  }

  public String getLast() {
    String result = "";

    try {
      // LinkedList.getLast throws NoSuchElementException on an empty history; the catch turns that
      // into "unknown".
      result = history.last();
    } catch (Exception ex) {
      ThrowableExtension.printStackTrace(ex);
      result = "unknown";
    }

    return result;
  }

  public String getSecondLast() {
    String result = "";
    // If the number of entities is less than 2
    // return the first entity
    int index = history.size() - 2;
    // Example: history [a, b, c] gives index 1, so "b"; [a] clamps to 0 and returns "a"; an empty
    // history makes get(0) fail, so getItem returns "unknown".
    if (index < 0) {
      index = 0;
    }

    result = getItem(index);
    return result;
  }

  public String getItem(int index) {
    String result = "";
    try {
      result = history.get(index);
    } catch (Exception ex) {
      ThrowableExtension.printStackTrace(ex);
      result = "unknown";
    }
    return result;
  }

  public static final class BoundedQueue<E> {
    private int capacity;
    private LinkedList<E> items = new LinkedList<>();

    BoundedQueue(int capacity) {
      this.capacity = capacity;
    }

    void add(E item) {
      // If the queue is full,
      // remove the first item
      // to give some space for new item
      if (items.size() >= capacity) {
        items.poll();
      }

      // Add the new item to the tail
      // of the queue
      items.offer(item);
    }

    E get(int index) {
      return items.get(index);
    }

    E last() {
      return items.getLast();
    }

    E first() {
      return items.getFirst();
    }

    int capacity() {
      return this.capacity;
    }

    int size() {
      return items.size();
    }
  }

  /**
   * The JVM initializes this holder on the first getInstance call and does so once, even under
   * concurrent calls.
   */
  private static class InstanceHolder {
    private static final HistoryManager instance = new HistoryManager();
  }

  public interface SourceProvider {
    String getSource();
  }
}
