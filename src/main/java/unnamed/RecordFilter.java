package unnamed;

/**
 * Tests values read from its source, for the records it applies to.
 */
public abstract class RecordFilter {
    public final Object source;

    public RecordFilter(Object source) {
        this.source = source;
    }

    public abstract boolean apply(Object value);

    public abstract boolean accepts(Record record);
}
