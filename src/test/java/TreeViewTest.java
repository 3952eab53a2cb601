/*
 * Tests TreeView's tree editing, text layout and input handling by showing the view in a Frame
 * whose handleEvent records each LIST_SELECT and ACTION_EVENT as a "select" or "action" string.
 * Before each test, show() builds a 17-node tree with insert and draws it once on the event
 * thread. Each mouse, key and scrollbar event is then dispatched through invokeAndWait, so it has
 * been handled before the next assertion runs. dispose() closes the frame after each test.
 */
import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A tree built from code, and a view shown in a Frame that reads the events the view posts to it.
 */
public class TreeViewTest {

    /**
     * Vector because events are added on the AWT event thread and read on the test thread.
     */
    final Vector<String> events = new Vector<>();
    /**
     * last is named n14 and inserted with LAST, so it ends root's child list after n2..n13.
     */
    final TreeNode root = node("root"), n0 = node("n0"), n00 = node("n0.0"), n1 = node("n1"), last = node("n14");
    TreeView view;
    Frame frame;

    static TreeNode node(String text) {
        return new TreeNode(text, null, null, null, null, "");
    }

    @Before
    public void show() throws Exception {
        // root holds n0 (with child n0.0), n1 .. n14: 16 rows once root is expanded.
        view = new TreeView(null, root);
        // insertExistsAndCount expects n0 to stay root's first child, and n1 to be its next
        // sibling, after all these CHILD inserts.
        view.insert(n0, root, TreeView.CHILD);
        view.insert(n00, n0, TreeView.CHILD);
        view.insert(n1, n0, TreeView.NEXT);
        // Adds n2..n13, twelve nodes: root, n0, n0.0, n1, twelve more and n14 make 17, and 16 rows
        // show while n0 is collapsed.
        for (int i = 2; i < 14; i++) view.insert(node("n" + i), root, TreeView.CHILD);
        view.insert(last, n1, TreeView.LAST);
        frame = new Frame() {
            public boolean handleEvent(Event e) {
                if (e.id == Event.LIST_SELECT) events.add("select " + ((TreeNode)e.arg).getText());
                if (e.id == Event.ACTION_EVENT) events.add("action " + e.arg);
                return super.handleEvent(e);
            }
        };
        frame.add(view);
        frame.setSize(300, 200);
        frame.setVisible(true);
        // Drawn once before any input, so the tests' pixel positions map onto rows.
        EventQueue.invokeAndWait(view::redraw);
    }

    @After
    public void dispose() {
        frame.dispose();
    }

    void dispatch(AWTEvent e) throws Exception {
        // invokeAndWait runs the dispatch on the event thread and blocks until it is handled, so
        // the assertions see its effects.
        EventQueue.invokeAndWait(() -> ((Component)e.getSource()).dispatchEvent(e));
    }

    void click(int x, int y) throws Exception {
        // Each press carries a click count of 1; a double click in these tests is two presses at
        // the same point.
        dispatch(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, false));
    }

    void key(int code, char ch) throws Exception {
        dispatch(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch));
    }

    @Test
    public void insertExistsAndCount() {
        TreeNode stray = node("stray"), orphan = node("orphan");
        assertSame(n0, root.child);
        assertSame(n1, n0.sibling);
        TreeNode end = n1;
        while (end.sibling != null) end = end.sibling;
        assertSame(last, end);
        assertSame(root, last.parent);
        assertSame(n00, n0.child);
        assertTrue(view.exists(n00));
        // getCount counts all 17 nodes, including n0.0, which is hidden, while getViewCount counts
        // only visible rows.
        assertEquals(17, view.getCount());

        // Inserting under a node that is not in the tree changes nothing.
        view.insert(orphan, stray, TreeView.CHILD);
        assertNull(stray.child);
        assertFalse(view.exists(orphan));
        assertEquals(17, view.getCount());

        // addRoot replaces the whole tree, leaving only the new root.
        view.addRoot(stray);
        assertEquals(1, view.getCount());
        assertFalse(view.exists(n0));
        assertTrue(view.exists(stray));
    }

    @Test
    public void hebrewRunsAreReversedForDisplay() throws Exception {
        // alignText is private, so it is reached by reflection.
        java.lang.reflect.Method alignText = TreeView.class.getDeclaredMethod("alignText", String.class);
        alignText.setAccessible(true);
        assertEquals("a \u05d2 \u05d1\u05d0 b", alignText.invoke(view, "a \u05d0\u05d1 \u05d2 b"));
    }

    @Test
    public void mouseSelectsTogglesAndDoubleClicks() throws Exception {
        // A press at x 8 on row 0 both selects root and toggles it open, showing 16 rows.
        click(8, 8);
        assertTrue(root.isExpanded());
        assertEquals(16, view.getViewCount());
        // The first press selects n0 on row 1; the second at the same point posts an action for
        // n0.
        click(100, 24);
        click(100, 24);
        assertEquals(Arrays.asList("select root", "select n0", "action n0"), events);
        assertSame(n0, view.getSelectedNode());
        // Collapsing root hides all of its descendants, leaving one row.
        click(8, 8);
        assertFalse(root.isExpanded());
        assertEquals(1, view.getViewCount());
    }

    @Test
    public void keysMoveExpandAndCollapse() throws Exception {
        // Pressing at x 100 selects root without toggling it. Right then expands root, Right moves
        // to n0, Right expands n0 and Right moves to n0.0. Left moves back to n0, Left collapses
        // it, Down selects n1, Up selects n0, and Enter posts the action.
        click(100, 8);
        key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
        assertTrue(root.isExpanded());
        key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
        assertTrue(n0.isExpanded());
        key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        assertFalse(n0.isExpanded());
        key(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.VK_ENTER, '\n');
        assertEquals(Arrays.asList("select root", "select n0", "select n0.0", "select n0", "select n1", "select n0", "action n0"),
                     events);
    }

    @Test
    public void pagesAndScrollbarReachTheLastRow() throws Exception {
        click(8, 8);
        // rows is the number of whole rows in the view; end is the top row when n14 sits at the
        // bottom.
        int rows = view.getSize().height / view.cellSize, end = 16 - rows;
        assertTrue(rows < 16);

        // Two Page Downs are expected to stop at end, not to run past the last row.
        key(KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
        assertEquals(end, view.sbVPosition);
        // A single Page Up is expected to stop at the top, position 0.
        key(KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED);
        assertEquals(0, view.sbVPosition);

        // The scrollbar's largest reachable value is its maximum minus its visible amount; the
        // view is expected to map that value to end.
        int largest = view.sbV.getMaximum() - view.sbV.getVisibleAmount();
        view.sbV.setValue(largest);
        dispatch(new AdjustmentEvent(view.sbV, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, largest));
        assertEquals(end, view.sbVPosition);
        // With the view scrolled to end, its bottom row, rows - 1, holds n14; the added 8 aims the
        // press within that row.
        click(100, (rows - 1) * view.cellSize + 8);
        assertSame(last, view.getSelectedNode());
    }
}
