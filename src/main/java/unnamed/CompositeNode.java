package unnamed;

import java.util.ArrayList;

public abstract class CompositeNode extends Node {
	public ArrayList children = new ArrayList();
	
	/**
	 * The node is added here, then taken out of its former parent's list without being disposed,
	 * and only then is its parent set. The former parent must be a CompositeNode.
	 */
	public void addChild(Node node)
	{
		children.add(node);
		if(node.getParent() != null)
		{
			((CompositeNode)node.getParent()).children.remove(node);
		}
		node.setParent(this);
	}
	
	public ArrayList getChildren()
	{
		return children;
	}
	
	public void removeChild(Node node)
	{
		children.remove(node);
		node.dispose();
	}
	
	public abstract void onLayout();
	
	/**
     * Clears the list of children.
     */
	public void clearChildren()
	{
		children.clear();
	}

	@Override
	public void dispose()
	{
		children.clear();
		super.dispose();
	}
	
	/**
	 * Passes the scene down recursively to every child.
	 */
	@Override
	public void setScene( Scene scene)
	{
		super.setScene(scene);
		ArrayList nodes = this.children;
		int num = nodes.size();
		for (int i = 0; i < num; i++)
		{
			Node node = (Node) nodes.get(i);
			node.setScene( scene);
		}
	}
}
