// Stand-in for Compose's MutableState: observers run on every change.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class StateHolder {
    private final List<Runnable> observers = new ArrayList<>();
    private Object value;

    public StateHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        // Runs on equal values too, unlike Compose's default policy.
        for (Runnable observer : observers) observer.run();
    }

    public void observe(Runnable observer) {
        observers.add(observer);
    }
}
