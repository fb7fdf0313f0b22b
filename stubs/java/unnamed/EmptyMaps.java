// Stand-in for Kotlin's EmptyMap.
package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * Unlike Kotlin's EmptyMap, not Serializable here.
 */
public final class EmptyMaps extends AbstractMap<Object, Object> {
    public static final EmptyMaps INSTANCE = new EmptyMaps();

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return Collections.emptySet();
    }
}
