/*
 * Filters the source that Factory returns for the context and config: apply returns the inverse of
 * a Boolean value, and accepts passes records whose flag is set.
 */
package unnamed;

import android.content.Context;

public class NegatedFilter extends RecordFilter {

    public NegatedFilter(Context context, Config config) {
        super(Factory.getInstance(context, config).getSource());
    }

    @Override
    public boolean apply(Object value) {
        return negate((Boolean) value);
    }

    public boolean negate(Boolean value) {
        return !value;
    }

    @Override
    public boolean accepts(Record record) {
        return record.flag.isSet();
    }
}
