package unnamed;

/**
 * A job that others can be attached to as children.
 */
public interface Owner {
    ParentHandle attachChild(ParentJob child);
}
