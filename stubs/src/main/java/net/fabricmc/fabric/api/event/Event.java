// Stand-in for Fabric API's event: not the product, only register and the invoker the game stand-in fires.
package net.fabricmc.fabric.api.event;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    // combine builds the invoker over the live listener list, so listeners registered later are called too.
    public Event(Function<List<T>, T> combine) {
        this.invoker = combine.apply(Collections.unmodifiableList(listeners));
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
