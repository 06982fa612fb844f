package app.util5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Fixed-size ring buffer whose writes and reads are guarded by a read/write lock.
 */
public class RingBuffer<T> {
  //数据源
  public final ArrayList<T> items;
  //初始大小，默认16
  public static final int DEFAULT_CAPACITY = 16;
  //容量大小
  public int capacity = DEFAULT_CAPACITY;
  //可重入读写锁
  public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  //写锁
  public ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
  //读锁
  public ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
  //头引用
  public int head = 0;

  /**
   * capacity 最小为4
   * @param capacity
   */
  public RingBuffer(int capacity) {
    // Capacities of 4 or less become 4.
    if (capacity <= 4) {
      capacity = 4;
    }
    this.capacity = capacity;

    // Pre-filled with nulls, so size() always equals capacity and isEmpty() is false until clear()
    // runs.
    items = new ArrayList<>(Collections.nCopies(capacity, null));
  }

  public boolean add(T val) {
    writeLock.lock();

    try {
      // Writes at head and advances it modulo capacity, overwriting the oldest entry once the
      // buffer is full. After clear(), the null slots are restored before writing.
      if (items.size() < capacity) {
        items.addAll(Collections.nCopies(capacity - items.size(), null));
      }
      int idx = head % capacity;
      items.set(idx, val);
      head = (idx + 1) % capacity;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      writeLock.unlock();
    }
    // Always returns false, even when the value was stored.
    return false;
  }

  public void clear() {
    writeLock.lock();
    try {
      items.clear();
      head = 0;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      writeLock.unlock();
    }
  }


  /**
   * Reads without taking the read lock.
   */
  public boolean contains(Object o) {
    return items.contains(o);
  }


  public T get(int index) {
    readLock.lock();
    try {
      return items.get(index);
    } catch (Exception e) {
      e.printStackTrace();
    }finally {
      readLock.unlock();
    }
    return null;
  }


  public boolean isEmpty() {
    return items.isEmpty();
  }

  public int getCapacity() {
    return this.capacity;
  }

  public int size() {
    return items.size();
  }

  /**
   * Returns the items from oldest to newest, starting at head. Null slots and null values are
   * skipped.
   */
  public List<T> toList() {
    List<T> list = new ArrayList<>();
    readLock.lock();
    try {
      for (int i = 0; i < this.capacity; i++) {
        T val = items.get((head + i) % capacity);
        if (null != val) {
          list.add(val);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      readLock.unlock();
    }
    return list;
  }
}
