import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A panel that displays a tree of TreeNodes with expand/collapse boxes
 * and a vertical scrollbar.  The contents of a node are read from its
 * contents file only when the node is expanded for the first time.
 */

public class TreeView extends Panel {

    // Interface definition for child, sibling and next creation
    public static final 	int	CHILD	= 0;
    /**
     * NEXT and LAST both append at the end of the sibling chain.
     */
    public static final 	int	NEXT	= 1;
    public static final 	int	LAST	= 2;
   
    private TreeNode 		rootNode;
    private TreeNode 		selectedNode;       // Current selected node.
    private TreeNode 		topVisibleNode;     // Keep track of topmost visible node

    Scrollbar                   sbV;                // vertical scrollbar
    int                         sbVPosition  = 0;   // Keep track of position of the sb
    int                         sbVWidth     = 16;  // Width of the vertical sb
    long                        sbVTimer     = -1;

    /**
     * Incremented by addChild and addSibling, reset to 1 by addRoot, and rebuilt by recount each
     * time exists is called.
     */
    private int			count = 0;	    // Total number of nodes in the tree
    private int			viewCount = 0;
    private Color               bgHighlightColor = new Color (0,0,128);
    private Color               fgHighlightColor = Color.white;

    private int			viewHeight = 0;
    private int 		viewWidth = 0;


    int                         cellSize     = 16;  // The height of the cell for a node
    int                         clickSize    = 8;   // The size of the "+" box
    int                         imageInset   = 3;   // The distance from the folder
    int                         textInset    = 6;   // The distance from the text
    int                         textBaseLine = 3;   // The distance above the baseline of the text

    private FontMetrics fm;                         // The font metrics

    long                        timeMouseDown;             // When the first mouse down occurred
    int                         doubleClickResolution = 333; // Double mouse click within 333 milliseconds

    protected Image  offImage;

    protected Graphics offGraphics = null;

    private static Hashtable imageDictionary = new Hashtable();    // Cache of loaded images

    private Applet myApplet;
    private Vector visibleNodes;
    private Vector allNodes;

public TreeView(Applet applet, TreeNode fromRoot) {
 this (applet);
 addRoot(fromRoot);
}

  /**
   * Create a view with no data for showing.
   */

public TreeView (Applet applet){
 // Calls the superclass directly because setLayout below ignores all requests.
 super.setLayout(new BorderLayout());
 add("East", sbV = new Scrollbar(Scrollbar.VERTICAL));
 myApplet = applet;
}

  /**
   * Add a child to the parent node.
   */

void addChild (TreeNode child, TreeNode parent) {
  if (parent.child == null) {
    parent.child =  child;
    child.parent =  parent;
    // Counted here only for the first child; addSibling does the counting in the other branch.
    count++;
  } else {
    addSibling (child, parent.child);
  }
  parent.numberOfChildren++;
}

  /**
   * Add a root.  New rootNode deletes previous tree.  Starts new total count.
   */

public void addRoot(TreeNode toRoot) {
  selectedNode = null;
  rootNode = toRoot;
  count = 1;
}

  /**
   * Add a sibling to the node.
   */

void addSibling (TreeNode	sibling, TreeNode node) {
TreeNode lastNode;
       
  lastNode = node;
  while (lastNode.sibling != null) {
      lastNode = lastNode.sibling;
  }
  lastNode.sibling = sibling;
  // A sibling takes its parent from the last node in the chain.
  sibling.parent = lastNode.parent;
  count++;
}

/**
 * Reverses each run of Hebrew-block characters, including single spaces or tabs between two of
 * them, so left-to-right drawString shows the run right to left. With Hebrew letters H1 H2, a
 * space and H3 followed by "x", the result is H3, space, H2, H1, "x". The length never changes.
 */
private String alignText (String str) {
StringBuffer strBuff = new StringBuffer(str);
char               curChar;
int                biStart;
int                biEnd;
int                strLen = strBuff.length();

  for (int i = 0; i < strLen; i++) {
    if (isBiDi(strBuff.charAt(i))) {
      biStart = i++;
      while (i < strLen) {
	curChar = strBuff.charAt(i);
	if (isSpace(curChar)) {
	  if (i+1<strLen&&isBiDi(strBuff.charAt(i+1))) {
	    i++;
	  } else
	    break;
	} else if (!isBiDi(curChar))
	  break;
	i++;
      } // while
      biEnd = i-1;
      while (biStart < biEnd) {
	curChar = strBuff.charAt(biStart);
	strBuff.setCharAt(biStart,strBuff.charAt(biEnd));
	strBuff.setCharAt(biEnd, curChar);
	biStart++;
	biEnd--;
      }
    }// if
  }
  return new String(strBuff);
}

private void changeSelection(TreeNode node) {
TreeNode       lastSelectedNode;

  // Reselecting the current node posts no event and does not scroll.
  if (node == selectedNode) return;
  lastSelectedNode = selectedNode;
  selectedNode = node;

  if (lastSelectedNode != null) {
    // The old selection is cleared and redrawn in normal colors before the new one is highlighted.
    drawNodeText (lastSelectedNode, (visibleNodes.indexOf(lastSelectedNode)-sbVPosition)*cellSize, true);
  }

  drawNodeText (selectedNode, (visibleNodes.indexOf(selectedNode)-sbVPosition)*cellSize, true);

  sendSelectedEvent();

  // Adjust scroll bar and view, if necessary
  int pos = visibleNodes.indexOf(selectedNode);
  // Scrolls one row at a time to keep the selection in view.
  if (pos < sbVPosition) {
    sbVPosition--;
    sbV.setValue(sbVPosition);
    redraw();  // draw entire view
  } else if (pos >= sbVPosition + (viewHeight - cellSize/2)/cellSize) {
    sbVPosition++;
    sbV.setValue(sbVPosition);
    redraw();  // draw entire view
  } else {
    repaint();
  }
}

   /**
    * Draw a dotted line.
    */

private void drawDotLine (int startX, int startY, int endX, int endY) {

  offGraphics.setColor (Color.gray);

  // Only horizontal or vertical lines are drawn, one pixel out of every two.
  if (startY == endY) {
    for (int i = startX ; i < endX;  i=i+2) {
      offGraphics.drawLine (i, startY, i, endY);
    }
  } else {
    for (int i = startY ; i < endY;  i=i+2) {
      offGraphics.drawLine (startX, i, endX, i);
    }
  }
}

private void drawNodeText (TreeNode node, int startY, boolean clearFirst) {

// Leaves room for the indent, the plus box and the image. For example, depth 0 gives 16+16+6 = 38.
int textStart = cellSize * (node.depth+1) + cellSize + textInset;

Color fg, bg;

  if (node == selectedNode) {
    fg = fgHighlightColor; bg = bgHighlightColor;
  } else {
    fg = Color.black; bg = Color.white;
  }
  if (clearFirst) {
    offGraphics.setColor (bg);
    offGraphics.fillRect (textStart-1, startY+1, fm.stringWidth(node.text)+4, cellSize-1);
  }
  offGraphics.setColor(fg);
  offGraphics.drawString(alignText(node.text),  textStart, startY+ cellSize-textBaseLine);
}

  /**
  * Render the visible part of the tree into the offscreen image.
  */

public synchronized void drawTree() {
  Dimension d = size();
  // The offscreen buffer is rebuilt only on the first draw or when the panel has been resized.
  if (d.width != viewWidth || d.height != viewHeight || offGraphics == null) {
    offImage = createImage(d.width, d.height);
    if (offGraphics != null) {offGraphics.dispose();}
    offGraphics = offImage.getGraphics();

    viewWidth = d.width;
    viewHeight = d.height;
  }

  // Set up the offline Graphics object
  Font f = new Font("Dialog", Font.PLAIN, 12);
  offGraphics.setFont(f);
  setFont(f);
  fm = offGraphics.getFontMetrics();

  offGraphics.setColor(Color.white);
  offGraphics.fillRect(0, 0, viewWidth, viewHeight);
	  
  int lastVisibleView = sbVPosition+(viewHeight/cellSize);
  TreeNode node;

  // Prevents reading past the end of visibleNodes when the view is taller than the remaining rows.
  if (lastVisibleView > viewCount) {
    lastVisibleView = viewCount; 
  }

  for (int i = sbVPosition; i < lastVisibleView; i++) {

    node = (TreeNode)visibleNodes.elementAt(i);

    int depth = node.depth;
    int startX = cellSize*(depth+1);
    int startY = (i-sbVPosition)*cellSize;
    offGraphics.setColor(Color.black);

    TreeNode sibling;

    // If has a sibling, draw the line down towards it
    if (node.sibling != null) {
      int numberSpaceDown = visibleNodes.indexOf(node.sibling) - i;
      if (numberSpaceDown > lastVisibleView) {
	numberSpaceDown = lastVisibleView;
      }
      drawDotLine (startX-cellSize/2, startY+cellSize/2, startX-cellSize/2, startY+cellSize/2+numberSpaceDown*cellSize);
    }
    // if the previous sibling is scrolled out of view then keep drawing up to the top of the view
    for (int j = 0; j < i; ++j) {
      sibling = (TreeNode)visibleNodes.elementAt(j);
      if (sibling.sibling == node) {
	if (j < sbVPosition) {
	  drawDotLine (startX-cellSize/2, 0, startX-cellSize/2, startY+cellSize/2);
	}
      }
    }
    // If expanded draw the line down to the child
    if (node.isExpanded()) {
      drawDotLine (startX+cellSize/2, startY+cellSize, startX+cellSize/2, startY+cellSize+cellSize/2);
    }

    offGraphics.setColor(Color.black);
    drawDotLine(startX-cellSize/2, startY+cellSize/2, startX+cellSize/2, startY+cellSize/2);
		
    if (node.isExpandable()) {
      offGraphics.setColor(Color.white);
      // The box is at x = 16*depth+4 and y = row+4 and is 8 pixels square. mouseDown hit-tests the
      // same rectangle.
      offGraphics.fillRect(cellSize*node.depth + cellSize/4, startY+clickSize/2, clickSize, clickSize);
      offGraphics.setColor (Color.gray);

      offGraphics.drawRect(cellSize*node.depth + cellSize/4, startY+clickSize/2, clickSize, clickSize);
      offGraphics.setColor (Color.black);

      offGraphics.drawLine (cellSize*node.depth + cellSize/4+2, startY + cellSize/2,cellSize*node.depth + cellSize/4 + clickSize -2, startY + cellSize/2);
      // The vertical bar turns the minus into a plus only while the node is collapsed.
      if (!node.isExpanded()) {
	offGraphics.drawLine (cellSize*node.depth + cellSize/2,startY + clickSize/2 + 2,cellSize*node.depth + cellSize/2,startY + clickSize/2 + clickSize-2);
      }
    }

    if (node.text != null) {
      drawNodeText(node, startY, (node == selectedNode));
    }

    Image image = node.getImage();
    if (image != null) {      
      // Passing this as observer makes imageUpdate redraw once the image finishes loading.
      offGraphics.drawImage(image, startX+imageInset, startY, this);
    }
  }
}

public boolean exists (TreeNode node) {
  // Rebuilds allNodes and count and resets every depth on each call, so the cost grows with the
  // size of the tree.
  this.recount();
  TreeNode checkNode;
  for (int i = 0; i<this.count; i++) {
    checkNode = (TreeNode)allNodes.elementAt(i);
    if (node == checkNode) return true;
  }
  return false;
}

  /**
   * Return the applet in which this view is running.
   */

public Applet getApplet() {
  return myApplet;
}

  /**
   * Return the number of nodes in the complete tree.
   */

public int getCount() {
  return count;
}

public Image getImage(URL urlImage) {
  // Look up image in dictionary
  Image image = (Image)imageDictionary.get(urlImage);
  if (image == null) {
    // The cache is static and keyed by URL, so all views share one Image per URL.
    image = myApplet.getImage(urlImage);
    // Store image in dictionary
    imageDictionary.put(urlImage, image);
  }
  return image;
}

public TreeNode getSelectedNode() {
  return selectedNode;
}

public String getSelectedText() {
  if (selectedNode == null) return null;
  return selectedNode.getText();
}

  /**
   * Return the number of node visible in the view.
   */

public int getViewCount() {
  return viewCount;
}

 public boolean handleEvent(Event evt) {
   if (evt.target == sbV) {
     if (evt.arg == null) {
       return false; // not error
     }
     // Only a changed scrollbar position redraws; otherwise the event goes on to the superclass.
     if (sbVPosition != (Integer)evt.arg) {
       sbVPosition = (Integer)evt.arg;
       redraw();
       return false;
     }
   }
   return super.handleEvent(evt);
 }

public boolean imageUpdate (Image c, int infoflags, int x, int y, int w, int h) {

  // Find out when image has completed loading 
  if (infoflags == ImageObserver.ALLBITS) {
    // Redraws only when infoflags is exactly ALLBITS. Returning false stops further updates for
    // that image.
    drawTree();
    repaint();
    return false;
  }
  return true;
}

public void insert(TreeNode node, TreeNode parent, int childType) {

  if (node == null || parent == null) {
    return;
  }

  // must have a parent to put it a child of
  if (exists(parent) == false) return;

  switch (childType) {
    case CHILD:    // Add child of parent 
      addChild (node, parent);
      break;

    case NEXT:   // Add sibling to parent
      addSibling (node, parent);
      break;

    case LAST:
      addSibling (node, parent);
      break;
    default:
      ;
  }
}
 
private boolean isBiDi(char ch) {
  if (ch >= '\u0590' && ch <= '\u05ff') {
	return true;
  }
  return false;
}

private boolean isSpace(char ch) {
  if (ch == ' ' || ch == '\t') {
	return true;
  }
  return false;
}

public boolean keyDown (Event evt, int key) {
int            index;


  if (selectedNode == null) {
    return false;
  }
  index = visibleNodes.indexOf(selectedNode);
  switch (key) {
      case Event.ENTER:
          sendActionEvent (evt);
          break;
          
      case Event.DOWN:
           if (index < viewCount-1) {
              ++index;
              changeSelection((TreeNode)visibleNodes.elementAt(index));
              this.requestFocus();
           }
           break;

      case Event.UP:
           if (index > 0) {
              --index;
              changeSelection((TreeNode)visibleNodes.elementAt(index));
              this.requestFocus();
           }
           break;

      case Event.RIGHT:
           // RIGHT expands a collapsed node; on an expanded node it moves to the next row, which
           // is the first child.
           if (selectedNode.isExpandable()) {
              if (selectedNode.isExpanded()) {
                if (index < viewCount-1) {
                  ++index;
                  changeSelection((TreeNode)visibleNodes.elementAt(index));
                  this.requestFocus();
                }
              } else {
                selectedNode.toggle(this);
                redraw();  // draw entire view
                break;
              }
           }
           break;

      case Event.LEFT:
           // LEFT collapses an expanded node, otherwise it moves up one row.
           if (selectedNode.isExpanded()) {
              selectedNode.toggle(this);
              redraw();  // draw entire view
           } else {
              if (index > 0) {
                 --index;
                 changeSelection((TreeNode)visibleNodes.elementAt(index));
                 this.requestFocus();
              }
           } // else
           break;

      case Event.PGUP:
           // Page moves are clamped to the scrollbar's minimum and its largest value, maximum less visible amount.
           if (sbVPosition-sbV.getPageIncrement() >= sbV.getMinimum()) {
              sbVPosition -= sbV.getPageIncrement();
           } else {
              sbVPosition = sbV.getMinimum();
           }
           redraw();
           break;

      case Event.PGDN:
           if (sbVPosition+sbV.getPageIncrement() <= sbV.getMaximum()-sbV.getVisibleAmount()) {
              sbVPosition += sbV.getPageIncrement();
           } else {
              sbVPosition = sbV.getMaximum()-sbV.getVisibleAmount();
           }
           redraw();
           break;

      default:
           break;
   }
   return false;
}
  
public  synchronized Dimension minimumSize() {
  return new Dimension(50,50);
}

public boolean mouseDown (Event evt, int xpos, int ypos) {

int            index, depth;
TreeNode       lastSelectedNode, clickedNode;


  // Row 0 is the top row currently shown, so the scroll offset is added.
  index = ypos/cellSize;

  // Set an offset using the scrollbarPosition to be added to the ypos/cellSize
  index += sbVPosition;

  // If the index is past the last item, then ignore the mouse click.
  if (index > viewCount-1) return false;

  // Find the clicked node
  lastSelectedNode = selectedNode;
  clickedNode = (TreeNode)visibleNodes.elementAt(index);

  depth  = clickedNode.getDepth();
  changeSelection (clickedNode);

  // Same rectangle as the box painted in drawTree, at the row clicked before changeSelection scrolled.
  if ((new Rectangle (cellSize*depth + cellSize/4, (ypos/cellSize) * cellSize + clickSize/2, clickSize, clickSize)).inside(xpos, ypos)) {
    
    // toggle the click rectangle mouse down
    clickedNode.toggle(this);
    redraw();  // draw entire view
  } else {

    // Handle a check for the double click event.
    // A second click on the same node within doubleClickResolution milliseconds sends an action
    // event. Clicks on the box never start this timing.
    if (clickedNode == lastSelectedNode && evt.when - timeMouseDown < doubleClickResolution) {
     sendActionEvent(evt);
      redraw();  // draw entire view
      return false;
    }
    timeMouseDown = evt.when;
  }
  return true;
}

public void paint (Graphics g) {
  Dimension d = size();
  // A resize rebuilds the rows and the buffer; otherwise the existing offscreen image is copied.
  if (d.width != viewWidth || d.height != viewHeight) {
    redraw();
  }
  g.drawImage(offImage, 0, 0, this);
}

public synchronized Dimension preferredSize() {
  return new Dimension(175,125);
}

  /**
   * Traverse the tree getting the total count of nodes.
   */

private void recount() {
  count = 0;
  allNodes = new Vector();
  if (rootNode != null) {
    rootNode.depth = 0;
    traverse (rootNode);
  }
}

public void redraw() {
  resetVector();  // build our vector of visible nodes
  int height = size().height;
  // The scrollbar is shown only when there are more visible rows than fit in the panel.
  if ((viewCount > (height/cellSize))) {
    sbV.setValues(sbVPosition, height/cellSize, 0, viewCount); // set the scrollbar position.
    // Half a page, at least 1. For example, a height of 125 gives 125/2/16 = 3 rows.
    int blockIncrement = height/2/cellSize;
    if (blockIncrement <= 0) blockIncrement = 1;
    sbV.setPageIncrement(blockIncrement);
    sbVWidth = 16;
    sbV.show();
    layout();

  } else {
    sbV.hide();
    sbVWidth = 0;
    // Without a scrollbar the view always starts at the first row.
    sbVPosition = 0; // sometimes mouse click occurs at end position
    layout();
  }
  drawTree();
  repaint();
}

  /**
   * Initialize a vector with the visible nodes.
   */

private void resetVector() {
  visibleNodes =  new Vector(count);
  // A count below 1 means there is no root to walk.
  if (count < 1) {
    viewCount = 0;
    return;
  }
  rootNode.depth = 0;
  vectorize(rootNode);
  viewCount = visibleNodes.size();
}
 
private void sendActionEvent(Event evt) {

  int tmpId  = evt.id;
  Object tmpObject = evt.arg;
  // The caller's event is changed only while it is posted, then its id and arg are restored.
  evt.id = Event.ACTION_EVENT;
  // The action argument is a copy of the selected node's text.
  evt.arg = new String(selectedNode.getText());
  postEvent (evt);
  evt.id = tmpId;
  evt.arg = tmpObject;
}

private void sendSelectedEvent() {
  // The selection event carries the node itself as its argument.
  postEvent(new Event(this,Event.LIST_SELECT,selectedNode));
}

// Prevent the applet from setting a new layout manager
public void setLayout( LayoutManager lm ) {
}

/**
 * Visits nodes in display order, giving each child its parent's depth plus one and each sibling
 * the same depth.
 */
private void traverse(TreeNode node) {

  count++;

  allNodes.addElement(node);

  if (node.child != null) {
    node.child.depth = node.depth + 1;
    traverse(node.child);
  }
  if (node.sibling != null) {
    node.sibling.depth = node.depth;
    traverse(node.sibling);
  }
}

  /**
   * Split off from paint, we supply an offscreen buffer to minimize flicker
   */

public void update (Graphics g) {
  // Skips the default background clear; paint covers the whole panel from the buffer, which avoids
  // flicker.
  paint(g);
} 

private void vectorize(TreeNode node) {
  if (node == null) {return;}

  visibleNodes.addElement(node);

  // Only expanded nodes contribute their children, so visibleNodes holds the rows in the order
  // they appear.
  if (node.isExpanded()) {
    node.child.depth = node.depth +1;
    vectorize (node.child);
  }
  if (node.sibling != null) {
    node.sibling.depth = node.depth;
    vectorize(node.sibling);
  }
}

} // TreeView
