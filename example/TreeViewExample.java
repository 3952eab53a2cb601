/*
 * An example that does the applet host's part: an Applet whose getCodeBase() is the folder DIR and whose
 * getImage(URL) loads the image with AWT's Toolkit, so that no browser or applet viewer is needed.
 * It shows a TreeView of DIR's contents.txt in a window and prints the events that the view posts.
 *
 * Run after the build: java -cp target/classes example/TreeViewExample.java DIR
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

public class TreeViewExample {

    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]).getCanonicalFile();
        URL codeBase = dir.toURI().toURL();
        Applet applet = new Applet() {
            public URL getCodeBase() { return codeBase; }
            public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
        };
        TreeNode root = new TreeNode(dir.getName(), null, null, null, new URL(codeBase, "contents.txt"), "");
        TreeView view = new TreeView(applet, root);
        Frame frame = new Frame(dir.getName()) {
            public boolean handleEvent(Event evt) {
                if (evt.id == Event.LIST_SELECT) {
                    TreeNode node = (TreeNode)evt.arg;
                    System.out.println("select: " + node.getText() + " | " + node.getUrlHTML() + " | " + node.getDocumentation().trim());
                } else if (evt.id == Event.ACTION_EVENT) {
                    System.out.println("action: " + evt.arg);
                } else if (evt.id == Event.WINDOW_DESTROY) {
                    System.exit(0);
                }
                return super.handleEvent(evt);
            }
        };
        frame.add(view);
        frame.setSize(300, 200);
        frame.setVisible(true);
        view.requestFocus();
    }
}
