package unnamed;

import java.util.Vector;

/**
 * Tree node. The empty constructor leaves name, command and data null.
 */
public final class TreeNode {
	/** Name. */
	private String name;
	
	/** Command. */
	private String command;
	
	/** Data. */
	private String data;
	
	/** Child nodes. */
	private Vector children = new Vector();
	
	// Empty constructor.
	public TreeNode() {}
	
	// Set properties.
	public TreeNode(String name, String command, String data) {
		this.name = name;
		this.command = command;
		this.data = data;
	} // End of constructor
	
	// Add children to tree
	public final void addChild(TreeNode n) {
		this.children.addElement(n);
	} // End of method
	
	public final String getCommand() {
		return this.command;
	} // End of method
	
	public final String getName() {
		return this.name;
	} // End of method
	
	public final String getData() {
		return this.data;
	} // End of method
	
	/**
	 * Returns the node's own Vector, so changes to it change this node.
	 */
	public final Vector getChildren() {
		return this.children;
	} // End of method
	
	/**
	 * Vector throws when there are no children or the index is out of range.
	 */
	public final TreeNode getLastChild() {
		return (TreeNode) this.children.lastElement();
	} // End of method
	
	public final TreeNode getChild(int n) {
		return (TreeNode) this.children.elementAt(n);
	} // End of method
} // End of class
