// Stand-in for Compose's mutableStateOf.
package unnamed;

public final class StateFactory {
    public static StateHolder create(Object value) {
        return new StateHolder(value);
    }
}
