package unnamed;

/**
 * The link from a job to the parent it was attached to.
 */
public interface ParentHandle {
}
