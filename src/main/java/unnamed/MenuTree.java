package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MenuTree {
    
    public MenuTree() {
        name = "Default";
        root = new TreeNode();
        path = new PathStack();
    }
    
    public MenuTree(String name) {
        this.name = name;
        root = new TreeNode();
        path = new PathStack();
    }
    
    public final PathStack getPath() { return path; }
    public final String[] listLabels() {
        TreeNode node = root;
        // Walks down from the root: valueAt takes one-based levels, and each stored value minus
        // one is the child index.
        for(int i = 0; i < path.getDepth(); i++)
            node = node.getChild(path.valueAt(i+1)-1);
        Vector ch = node.getChildren();
        String[] out = new String[ch.size()];
        for(int i = 0; i < out.length; i++)
            out[i] = ((TreeNode)ch.elementAt(i)).getName();
        return out;
    }
    
    /**
     *Returns the current menu's tree name.
     */
    public final String getName() { return name; }
    
    /**
     *Returns the current TreeNode.
     */
    public final TreeNode getCurrentNode() {
        TreeNode node = root;
        // Same walk as listLabels; with an empty path the root itself is returned.
        for(int i = 0; i < path.getDepth(); i++)
            node = node.getChild(path.valueAt(i+1)-1);
        return node;
    }
    
    /**
     *Enters a specified menu item.
     *@param i Index of the item, one-based.
     *@return Whether the item was a leaf.
     */
    public final boolean selectItem(int i) {
        // Enters first, then backs out if the entry has no children, so a leaf leaves the path
        // unchanged.
        path.push(i);
        if(listLabels().length == 0) {
            path.pop();
            return true;
        }
        else return false;
    }
    
    /**
     *Initiates loading a menu tree from a binary file.
     *@param resName The resource to load from.
     */
    public final void load(String resName) {
        try {
            // Any failure, including a missing resource, is swallowed and leaves whatever nodes
            // were read so far.
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream(resName));
            readNodes(root, is);
            is.close();
        } catch(Exception e) { return; }
    }
    
    /**
     *Helper method for tree loading.
     *Reads the children of a node, recursing into "Link" entries.
     */
    private void readNodes(TreeNode thisNode, DataInputStream is) throws IOException {
        // Format: an int child count, then one UTF string per child as "name/command/data", e.g.
        // "Play/Link/x".
        int nChildren = is.readInt();
        String entry;
        int index = 0;
        for(int i = 0; i < nChildren; i++) {
            entry = is.readUTF();
            index = entry.indexOf("/");
            int index2 = entry.indexOf("/", index+1);
            String command = entry.substring(index+1, index2);
            // For "Play/Link/x" the name is "Play", the command is "Link" and the data is "x".
            thisNode.addChild(new TreeNode(entry.substring(0, entry.indexOf("/")), command, entry.substring(index2+1, entry.length())));
            // A "Link" entry's own child list follows it directly in the stream, depth first.
            if(command.equals("Link"))
                readNodes(thisNode.getLastChild(), is);
        }
    }
    
    private TreeNode root;
    private String name;
    private PathStack path;
    
}
