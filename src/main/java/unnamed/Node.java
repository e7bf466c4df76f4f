package unnamed;

public class Node {
    public Node parent;
    public Scene scene;
    public Owner parentJob;

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    /** Detaches the node from its parent and scene. */
    public void dispose() {
        parent = null;
        scene = null;
    }
}
