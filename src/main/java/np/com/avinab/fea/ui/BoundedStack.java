package np.com.avinab.fea.ui;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * A LIFO stack that drops its oldest entry once it holds more than capacity items.
 */
public final class BoundedStack<T> {
    private final int capacity;
    private final ArrayList<T> items = new ArrayList<>();

    public final void clear() {
        this.items.clear();
    }

    // Removes and returns the newest item, or null when the stack is empty
    @Nullable
    public final T pop() {
        // On an empty list the lookup throws, and the exception is caught so pop returns null.
        try {
            Object last = CollectionsKt.lastOrNull(this.items);
            ArrayList<T> list = this.items;
            list.remove(CollectionsKt.getLastIndex(list));
            return (T) last;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Removes the given item wherever it sits; false when the stack does not hold it
    public final boolean remove(T item) {
        return this.items.remove(item);
    }

    /**
     * Eviction removes index 0, the oldest item, which is O(n) on an ArrayList.
     */
    public final void push(T item) {
        this.items.add(item);
        if (this.items.size() > this.capacity) {
            this.items.remove(0);
        }

    }

    public BoundedStack(int capacity) {
        this.capacity = capacity;
    }
}
