package unnamed;

public class ParentJob implements Owner {

    public final boolean active;
    public ParentHandle parentHandle;

    public ParentJob(boolean active) {
        this.active = active;
    }

    /** Attaches this job to its parent; a null parent leaves it without one. */
    public final void initParent(Owner parent) {
        parentHandle = parent == null ? null : parent.attachChild(this);
    }

    public final ParentHandle childHandle() {
        return parentHandle;
    }

    @Override
    public ParentHandle attachChild(ParentJob child) {
        return new ChildNode(this);
    }

    public boolean isRoot() {
        return false;
    }

    public boolean isFinal() {
        return false;
    }
}
