/*
 * Tests how TreeNode reads its contents and documentation files from the test classpath root.
 * TestApplet serves that root as its code base and records every image URL it is asked for. Each
 * test builds nodes with fileNode and gives them a TreeView. It then checks the parsed children,
 * the URLs resolved against base directories, the order in which icons are loaded, and the
 * fallback texts for empty or missing files.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.text.MessageFormat;
import java.util.Vector;
import org.junit.Test;

/**
 * Reading a node's contents and documentation files, with an applet whose code base is the test data.
 */
public class TreeNodeTest {

    /**
     * The root that holds the compiled test classes, so relative paths such as "tree/contents.txt"
     * point at test resources stored beside them.
     */
    static final URL codeBase = TreeNodeTest.class.getResource("/");

    static class TestApplet extends Applet {
        /**
         * Kept in call order, so a test can check which icons were requested and in what sequence.
         */
        final Vector<URL> images = new Vector<>();
        public URL getCodeBase() { return codeBase; }
        public Image getImage(URL url) { images.add(url); return Toolkit.getDefaultToolkit().getImage(url); }
    }

    /**
     * Argument order here is documentation URL fourth, contents URL fifth and base directory
     * "tree" last; a null path leaves that file out.
     */
    static TreeNode fileNode(String contents, String documentation) throws Exception {
        return new TreeNode("node", null, null, documentation == null ? null : new URL(codeBase, documentation),
                            contents == null ? null : new URL(codeBase, contents), "tree");
    }

    @Test
    public void expandReadsContentsFileOnce() throws Exception {
        TestApplet applet = new TestApplet();
        TreeNode root = fileNode("tree/contents.txt", null);
        TreeView tree = new TreeView(applet, root);

        root.expand(tree);

        assertTrue(root.isExpanded());
        // child is the first child and sibling the next one: Inner is nested under Alpha, and the
        // Hebrew node follows Alpha.
        TreeNode alpha = root.child, inner = alpha.child, hebrew = alpha.sibling;
        assertEquals("Alpha", alpha.getText());
        assertEquals(new URL(codeBase, "tree/a%20b.html"), alpha.getUrlHTML());
        assertEquals(new URL(codeBase, "tree/doc.txt"), alpha.getUrlDocumentation());
        assertEquals(new URL(codeBase, "tree/doc.txt"), alpha.getUrlContents());
        // A child's base directory need not match its parent's: Alpha's is "tree/al" while Inner's
        // is empty.
        assertEquals("tree/al", alpha.getBaseDirectory());
        assertEquals("Inner", inner.getText());
        // An absolute URL is expected unchanged, with its escape kept as it is, rather than placed
        // under the code base.
        assertEquals(new URL("http://example.org/p%20q"), inner.getUrlHTML());
        assertNull(inner.getUrlDocumentation());
        assertNull(inner.getUrlContents());
        assertEquals("", inner.getBaseDirectory());
        // The non-ASCII text checks that the contents file is decoded as UTF-8.
        assertEquals("\u05e9\u05dc\u05d5\u05dd", hebrew.getText());
        assertNull(hebrew.getUrlHTML());
        assertNull(hebrew.sibling);
        // Only direct children are counted: Alpha and the Hebrew node, not Inner.
        assertEquals(2, root.numberOfChildren);
        // Alpha, Inner and the Hebrew node each request one icon, in depth-first order a, i, b.
        assertEquals(java.util.Arrays.asList(new URL(codeBase, "tree/a.gif"), new URL(codeBase, "tree/i.gif"),
                                             new URL(codeBase, "tree/b.gif")), applet.images);
        // Four nodes: the root plus the three read from the file.
        assertEquals(4, tree.getCount());

        // The count staying at 4 after a second expand shows that the children were not added
        // again.
        root.collapse();
        root.expand(tree);
        assertTrue(root.isExpanded());
        assertEquals(4, tree.getCount());
    }

    @Test
    public void emptyOrMissingContentsStayCollapsed() throws Exception {
        TreeNode empty = fileNode("tree/empty.txt", null), missing = fileNode("tree/missing.txt", null);
        TreeView tree = new TreeView(new TestApplet(), empty);

        // An empty contents file makes the node not expandable, so toggle leaves it collapsed.
        assertFalse(empty.isExpandable());
        empty.toggle(tree);
        assertFalse(empty.isExpanded());

        tree.addRoot(missing);
        // A missing file still counts as expandable before it is read; expanding then fails
        // quietly and leaves no children.
        assertTrue(missing.isExpandable());
        missing.expand(tree);
        assertFalse(missing.isExpanded());
        assertNull(missing.child);

        // Over a network the bytes may not have arrived when the node is built: nothing is available yet.
        URL notYetArrived = new URL(null, "net:contents", new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    public void connect() {}
                    public InputStream getInputStream() throws java.io.IOException {
                        return new FilterInputStream(new URL(codeBase, "tree/contents.txt").openStream()) {
                            // available() always reports 0 bytes. The test expects the node to
                            // stay expandable and its children to be read anyway.
                            public int available() { return 0; }
                        };
                    }
                };
            }
        });
        TreeNode remote = new TreeNode("remote", null, null, null, notYetArrived, "tree");
        assertTrue(remote.isExpandable());
        tree.addRoot(remote);
        remote.expand(tree);
        assertEquals("Alpha", remote.child.getText());
    }

    @Test
    public void documentation() throws Exception {
        // rb is the resource bundle that holds the fallback texts.
        String none = TreeNode.rb.getString("NO_DOC_AVAILABLE");
        assertEquals("Alpha docs\n", fileNode(null, "tree/doc.txt").getDocumentation());
        // A null documentation URL and an empty file both give the no-documentation text.
        assertEquals(none, fileNode(null, null).getDocumentation());
        assertEquals(none, fileNode(null, "tree/empty.txt").getDocumentation());
        URL missing = new URL(codeBase, "tree/missing.txt");
        // A missing file gives the open-error message, with the URL string filled in as its first
        // argument.
        assertEquals(MessageFormat.format(TreeNode.rb.getString("ERROR_OPEN_CONNECTION"), missing.toString()),
                     fileNode(null, "tree/missing.txt").getDocumentation());
    }
}
