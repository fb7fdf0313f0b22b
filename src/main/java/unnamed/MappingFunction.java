/*
 * Turns a ValuePair into one query-string parameter: the first value as it is, then '=', then the
 * second value's string form URL-encoded as UTF-8.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.function.Function;

/** Kind 11: a ValuePair query parameter as name=<url-encoded value>. */
public final class MappingFunction implements Function<Object, Object> {
    public MappingFunction(byte kind) {
    }

    @Override
    public Object apply(Object parameter) {
        ValuePair pair = (ValuePair) parameter;
        try {
            return pair.first() + "=" + URLEncoder.encode(String.valueOf(pair.second()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
