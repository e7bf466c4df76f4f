package unnamed;

/**
 * The link a parent hands to an attached child; parentJob is the parent.
 */
public class ChildNode extends Node implements ParentHandle {

    public ChildNode(Owner parentJob) {
        this.parentJob = parentJob;
    }
}
