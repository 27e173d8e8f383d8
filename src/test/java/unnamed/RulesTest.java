/*
 * Tests the navigation model without the emulator: a PathStack of one-based row numbers, and a
 * MenuTree loaded from a resource, including a resource that doesn't exist and gives no labels.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
    @Test
    public void pathStackKeepsOneBasedRowsOfAnyLength() {
        PathStack path = new PathStack();
        path.push(3);
        path.push(12);
        assertEquals(3, path.valueAt(1));
        assertEquals(12, path.peek());
        path.pop();
        assertEquals(1, path.getDepth());
        assertEquals(3, path.peek());
        path.pop();
        // Popping an empty stack is allowed, and the depth stays at 0.
        path.pop();
        assertEquals(0, path.getDepth());
    }

    @Test
    public void menuTreeEntersLinksButNotLeaves() {
        MenuTree tree = new MenuTree("NEWS DIGEST");
        tree.load("/res/engine/hierarchy.hr");
        // Row 2 returns true without entering a level, while row 1 returns false yet enters
        // НОВОСТИ.
        assertTrue(tree.selectItem(2));
        assertEquals(0, tree.getPath().getDepth());
        assertFalse(tree.selectItem(1));
        assertEquals("НОВОСТИ", tree.getCurrentNode().getName());
        assertArrayEquals(new String[] {"СТАТЬЯ", "ЗАГОЛОВКИ"}, tree.listLabels());
        // getChild(1) is the second label, ЗАГОЛОВКИ, so children count from zero while rows count
        // from one.
        TreeNode list = tree.getCurrentNode().getChild(1);
        assertEquals("List", list.getCommand());
        assertEquals("headlines", list.getData());

        MenuTree missing = new MenuTree();
        missing.load("/res/engine/none.hr");
        assertEquals(0, missing.listLabels().length);
    }
}
