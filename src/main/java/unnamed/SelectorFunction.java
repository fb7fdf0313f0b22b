package unnamed;

import java.util.function.Function;
import java.util.function.Predicate;

/** The provider's lambdas: kind 19 is the predicate, kind 20 the function. */
public final class SelectorFunction implements Predicate<Object>, Function<Object, Object> {
    public SelectorFunction(byte kind) {
    }

    /** Skips 1, so a repeated branch name goes "Name", "Name (2)", "Name (3)". */
    @Override
    public boolean test(Object n) {
        return (Integer) n != 1;
    }

    /** A tag in Kotatsu's key=title form, both parts cut as filter/tags cuts them. */
    @Override
    public Object apply(Object tag) {
        String key = StringCuts.cut(StringCuts.cut((String) tag, ':'), '=');
        return key + "=" + key;
    }
}
