import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A TreeNode is a single node in a tree structure.  It has links to 
 * other nodes to navigate the tree.
 *
 */

public final class TreeNode {
    
    TreeNode		sibling;           // sibling to this node
    TreeNode		child;             // child of this node (parent links all children)
    /**
     * Set only when this node is linked in by TreeView.addChild or addSibling; nodes added later
     * as siblings copy it from the last sibling.
     */
    TreeNode		parent;            // parent of this node (just the first one set)
    URL 		urlHTML;	   // URL for the node's target HTML page
    URL 		urlDocumentation;  // URL for node's documentation.
    URL 		urlContents;	   // URL for the node's contents
    String 		baseDirectory;     // base directory for this node.
    String		text;              // the text to display
    String		documentation;     // Documentation describing the node.
    Image 		image;		   // the image to display for this node
    /**
     * Stays -1 until TreeView.traverse or vectorize walks down to this node.
     */
    int 		depth = -1;	   // My depth in the tree. Set when a root.
    boolean 		isExpanded = false;// Has this node been expanded?
    boolean		contentsLoaded = false; // Have we got contents for this node?
    boolean 		documentationLoaded = false;// documentation loaded 
    int			numberOfChildren;  // Number of children of this node.
    boolean		empty = false;	    // True when the contents file is empty
    private Utilities      	utils;

    // The definition of the ResourceBundle for localization.
    static ResourceBundle rb = ResourceBundle.getBundle("browserBundle"); 

public TreeNode(String text, Image image, URL urlHTML, URL urlDoc, URL urlCon, String baseDir) {
	this.text 	= text;
	sibling 	= null;
	child 		= null;
	this.image 	= image;
	this.urlHTML 	= urlHTML;
	urlDocumentation= urlDoc;
	urlContents 	= urlCon;
	numberOfChildren = 0;
	baseDirectory 	= baseDir;

    // If the contents file is empty, mark the node as empty so that it is
    // never shown as expandable and never displays the "+".
    try {
      // A contents stream that ends before its first byte marks the node empty, and
      // isExpandable then returns false even if children are later linked in.
      if (urlCon != null) {
	InputStream stream = urlCon.openStream();
	try {
	if (stream.read() == -1) 
	  empty = true;
	} finally {
	if (stream != null) stream.close();
	}
      }
    } catch (IOException e) {
      // On an open failure the node is left non-empty, so it still shows a "+" and expand retries
      // the open.
      System.out.println ("Error opening connection to "+urlCon.toString());
    }
  }
  
  /**
   * Collapse this node.
   */

public void collapse() {
  isExpanded = false;
}

  /**
   * Expand this node.  Read the contents file if there is one.
   */

public void expand(TreeView tree) {

  // Non-expandable nodes are left collapsed.
  if (isExpandable()) {
    // If there is a contents file to read, read it.
    if (urlContents != null && contentsLoaded == false) {
      InputStream stream = null;
      try {
	stream = urlContents.openStream();
      } catch (IOException e) {
	System.out.println ("Error opening connection to "+urlContents.toString());
	// Returning before isExpanded is set leaves the node collapsed, and the next expand tries the
	// file again.
	return;
      }
      try {
	parseContents (tree, this, new LineInputStream(stream));
      } catch (IOException e) {
	System.out.println ("Error parsing contents file "+urlContents.toString());
	// Entries linked in before the error stay, and are not read a second time.
	if (child != null) contentsLoaded = true;
	return;
      } finally {
	try {
	  stream.close();
	} catch (IOException e) {
	  System.out.println ("Error closing contents file "+urlContents.toString());
	}
      }
      // Set after a full parse, or after a failed one that linked entries in, so children are read at most once.
      contentsLoaded = true;
    }
    isExpanded = true;
  }
}

public String getBaseDirectory( ) {
  return baseDirectory;
}

public int getDepth() {
  return depth;
}


public String getDocumentation() {
  // The result is cached after the first successful load or when there is no URL.
  if (documentationLoaded == false) {
    documentation = "";
    if (urlDocumentation != null) {
      InputStream stream = null;
      try {
	stream = urlDocumentation.openStream();
      } catch (IOException e) {
	// Error text is returned without setting documentationLoaded, so a later call retries the
	// read. The URL fills the message's first argument.
	return (new MessageFormat(getString("ERROR_OPEN_CONNECTION")).format(new Object[] {urlDocumentation.toString()}));
      }
      try {
	documentation = Utilities.readInputStreamAsString(stream);
	// An empty documentation file is shown as the localized "no documentation" text.
	if (documentation.length() == 0) {
	  documentation = getString("NO_DOC_AVAILABLE");
	}
      } catch (IOException e) {
	return (new MessageFormat(getString("ERROR_READ_FILE")).format(new Object[] {urlDocumentation.toString()}));
      } finally {
	try {
	  stream.close();
	} catch (IOException e) {
	  ;
	}
      }
      documentationLoaded = true;
    } else {
      documentationLoaded = true; // Don't try to load again if no URL supplied
      documentation = getString("NO_DOC_AVAILABLE");
    }
  }
  return documentation;
}

public Image getImage() {
  return image;
}

  // Look up a localized string in rb; empty if it is missing
 private String getString(String key) {
   try {
     // A missing key or bundle yields "" rather than an exception.
     return rb.getString(key);
   }
   catch (Exception e) {
     return "";
   }
 } // getString method

public String getText() {
  return text;
}

public URL getUrlContents() {
  return urlContents;
}

public URL getUrlDocumentation() {
  return urlDocumentation;
}

public URL getUrlHTML() {
  return urlHTML;
}

public boolean isExpandable() {
  // Having a contents URL is enough to show the "+" before any children exist; an empty contents
  // file always overrides both.
  return((child != null || urlContents != null) && empty == false);
}
	
public boolean isExpanded() {
  return isExpanded;
}

  /**
   * Parse the contents file and add the nodes it describes as children of
   * the given node.  Each entry is six lines: text, image, HTML page,
   * documentation, contents and base directory.  '(' and ')' enclose the
   * children of the previous entry.
   */

private void parseContents(TreeView tree, TreeNode node, LineInputStream stream) throws IOException {

URL             codeBase, urlDoc, urlCon, urlHtml;
String          newText;
// A "(" attaches the nested entries to the last entry read at this level, or to node itself if
// nothing was read yet.
TreeNode        newNode   = node;         // Keep track of previous node for tree linking.

  while (stream.eof() == false) {
    String line = stream.readLine().trim();

    if (line.equals("(")) {
      // Recursion returns at the matching ")" or at end of stream.
      parseContents(tree, newNode, stream);
    } else if (line.equals(")")) {
      // Ends this nesting level only, handing control back to the caller's loop.
      break;
    } else {
      // Paths at every nesting level are resolved against the applet code base plus this node's
      // baseDirectory, not the base directory of the enclosing entry.
      codeBase = tree.getApplet().getCodeBase();
      newText  = line;
      line = stream.readLine().trim();
      URL urlImage = Utilities.makeURL(codeBase, Utilities.addBase(baseDirectory,line));
      line = stream.readLine().trim();
      urlHtml = null;
      if (line.length() > 0) {
        String lineLC = line.toLowerCase();
	// Lines with one of these schemes are taken as absolute URLs; any other line is relative to
	// the code base and base directory.
	if (lineLC.startsWith("http:") || lineLC.startsWith("ftp:") || lineLC.startsWith("news:") || lineLC.startsWith("mailto:") || lineLC.startsWith("file:")) {
	  urlHtml = new URL(Utilities.encode(line));
	} else {
	  urlHtml = Utilities.makeURL(codeBase, Utilities.addBase(baseDirectory,line));
	}
      }
      line = stream.readLine().trim();
      urlDoc = null;
      // An empty line leaves the URL null, so the new node has no documentation or no contents
      // file.
      if (line.length() > 0) {
	urlDoc  = Utilities.makeURL(codeBase, Utilities.addBase(baseDirectory,line));
      }
      line = stream.readLine().trim();
      urlCon = null;
      if (line.length() > 0) {
	urlCon  = Utilities.makeURL(codeBase, Utilities.addBase(baseDirectory,line));
      }
      line = stream.readLine().trim();
      // An empty base directory line stays "" and is not prefixed.
      if (line.length() > 0) {
	line = Utilities.addBase (baseDirectory, line);
      }
      Image image = tree.getImage(urlImage);
      newNode = new TreeNode(newText, image, urlHtml, urlDoc, urlCon,  line);
      // Every entry is appended to the end of node's child list, whatever level the recursion is
      // at.
      tree.insert (newNode, node, TreeView.CHILD);
    } // else
  }// while
}

  /**
   * Set the depth of the node for placing in the view.
   */

void setDepth (int toDepth) {
  depth = toDepth;
}

  /**
   * Toggle the state of this node in the tree from collapsed to expanded if expandable.
   */

public void toggle(TreeView tree) {
 
  if (isExpanded) {
    collapse();
  } else {
    if (isExpandable()) {
      expand(tree);
    }
  }
}

} // TreeNode
