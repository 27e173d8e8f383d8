package unnamed;

public final class PathStack {
    
    /**
     * Values are kept as text, one "/" before each, e.g. "/3/1".
     */
    private String path;
    private int depth;
    
    public PathStack() {
        path = "";
        depth = 0;
    }
    
    /**
     *Pushes a value onto the path stack.
     *@param value New value to be pushed.
     */
    public final void push(int value) {
        path = path + "/" + String.valueOf(value);
        depth++;
    }
    
    /**
     *Pops a value from the stack.
     */
    public final void pop() {
        // Popping an empty stack does nothing.
        if(depth == 0)
            return;
        int index = -1;
        // Finds the depth-th "/", where the last entry starts: "/3/1" cuts at index 2, leaving
        // "/3".
        for(int j = 0; j < depth; j++)
            index = path.indexOf("/", index+1);
        path = path.substring(0, index);
        depth--;
    }
    
    /**
     *Returns the current stack depth, <b>not</b> the current zero-based depth!
     *@return Number of elements on the stack.
     */
    public final int getDepth() { return depth; }
    
    /**
     *Returns the value on the stack at level n.
     *@param n Depth to query.
     *@return The value at depth n. One-based!
     */
    public final int valueAt(int n) {
        int index = -1;
        // Finds the n-th "/"; the last entry runs to the end of the string, others end at the next
        // "/". For "/3/1", valueAt(1) is 3 and valueAt(2) is 1.
        for(int j = 0; j < n; j++)
            index = path.indexOf("/", index+1);
        if(depth == 1) return Integer.parseInt(path.substring(index+1, path.length()));
        else {
            if(n == depth) return Integer.parseInt(path.substring(index+1, path.length()));
            else return Integer.parseInt(path.substring(index+1, path.indexOf("/", index+1)));
        }
    }
    
    /**
     *Returns the topmost value on the stack.
     *@return The head of the stack.
     */
    public final int peek() { return this.valueAt(depth); }
    
}
