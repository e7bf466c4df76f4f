/*
 * A final job node that works out once, right after its parent is set from the owner, whether its
 * ancestor chain reaches a root job. isRoot then returns that stored result.
 */
package unnamed;

public class RootNode extends ParentJob implements Handle {

  public final boolean root;

  public RootNode(Owner owner) {
    super(true);
    initParent(owner);
    // Runs after initParent, and the result is fixed from then on.
    root = computeRoot();
  }

  // Walks up the parent chain; true only if it ends in a job that is itself a root.
  public final boolean computeRoot() {
    ParentHandle handle = childHandle();
    Node node = handle instanceof ChildNode ? (ChildNode) handle : null;
    if (node != null) {
      ParentJob job = (ParentJob) node.parentJob;
      if (job != null) {
        // The walk ends true only at a job reporting isRoot. A handle that is not a ChildNode, or
        // a null parentJob, ends it false.
        while (!job.isRoot()) {
          ParentHandle nextHandle = job.childHandle();
          Node nextNode = nextHandle instanceof ChildNode ? (ChildNode) nextHandle : null;
          if (nextNode == null) {
            return false;
          }
          job = (ParentJob) nextNode.parentJob;
          if (job == null) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isRoot() {
    return root;
  }

  @Override
  public boolean isFinal() {
    return true;
  }
}
