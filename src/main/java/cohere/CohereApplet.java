/*
 * Hosts one graph view in a Swing applet and gives page script public methods to build, edit, show
 * and size the graph. init builds the interface on the event thread, recording the host OS and
 * adding the view. Most other methods forward to the view only when it exists, but prepareGraph,
 * addNode and addEdge create it first if needed. stop detaches the view into stoppedView and start
 * reattaches it, so graph contents survive a stop and start. The static ME lets other classes
 * reach the page window to call back into script.
 */
package cohere;

import javax.swing.JApplet;

import prefuse.util.ui.UILib;

public class CohereApplet extends javax.swing.JApplet {

  private static final long serialVersionUID = 1L;

  /**
   * Read once at class load; initApplet sets the OS flags below from it.
   */
  public static String platform = System.getProperty("os.name");

  public static boolean isMac = false;
  
  public static boolean isWindows = false;

  public static boolean isLinux = false;  

  public static boolean isIE = false;

  /**
   * Set in init; the popup menus are shown on it and it is passed to JSObject.getWindow for script
   * calls.
   */
  public static JApplet ME = null;
  
  /**
   * Null before init and between stop and start; every forwarding method checks it first.
   */
  private static CohereGraphView view = null;
  
  /**
   * The view that stop() took down, for start() to put back.
   */
  private static CohereGraphView stoppedView = null;
  
	public void init() {
	  ME = this;

    try {
      // invokeAndWait makes init wait until the view exists; any exception, including one thrown
      // inside initApplet, is only printed.
      javax.swing.SwingUtilities.invokeAndWait(new Runnable() {

        public void run() {
  	      initApplet();
        }
      });
    } catch (Exception e) {
      System.err.println("createGUI didn't successfully complete");
    }
	}
	
	private void initApplet() {
	  // determine current OS
	  String os = platform.toLowerCase();
	  // Matches a substring of the lowercased name in this order, so at most one flag is set: "Mac
	  // OS X" becomes "mac os x" and sets isMac, and a name matching none leaves all three false.
	  if (os.indexOf("windows") != -1)
		isWindows = true;
	  else if (os.indexOf("mac") != -1)
		isMac = true;
	  else if (os.indexOf("linux") != -1)
		isLinux = true;

    view = new CohereGraphView();
	  add(view);
	  UILib.setPlatformLookAndFeel();
	}

	  
	/**
	 * Only the exact string "true" sets the flag, and nothing here clears it again.
	 */
	public void setIsIE(String ie) {
		if (ie.equals("true"))
			isIE = true;
	}

	public void start() {
	  System.out.println("Applet starting.");
	  // The view comes back, unless the page has made a new one while the applet was stopped.
	  if (view == null && stoppedView != null) {
	    view = stoppedView;
	    add(view);
	    validate();
	    repaint();
	  }
	  stoppedView = null;
	  super.start();
	}
	
	public void stop() {
	  System.out.println("Applet stopping.");
	  if (view != null)
	    remove(view);
	  repaint();
	  // Saved even when null, so start then has nothing to restore.
	  stoppedView = view;
	  view = null;
	  super.stop();
	}

	public void destroy() {
	  System.out.println("Destroy method called.");
	  super.destroy();
	}

	public void setViewHeight(int h) {
	  if (view != null)
	    view.setSize(view.getSize().width, h);
	}
	public void setViewWidth(int w) {
	  if (view != null)
	    view.setSize(w, view.getSize().height);
	}
	public void setViewSize(int w, int h) {
	  // Unlike setViewHeight and setViewWidth, this resizes the applet as well as the view.
	  setSize(w, h);
	  if (view != null)
	    view.setSize(w, h);
	}
	
	public void prepareGraph(String user) {
	  if (view == null) {
	  	view = new CohereGraphView();
	  	add(view);
	  }
	  
	  view.prepareGraph(user);
	}

	public void removeNode(String nodeID) {
	  if (view != null)
	    view.removeNode(nodeID);
	}

	public void removeEdge(String tripleID) {
	  if (view != null)
	    view.removeEdge(tripleID);
	}

	public void addNode(String id, String label, String desc, String user, double creationDate, int otherconns) {
	  // if no graph, create it
	  if (view == null)
	    prepareGraph(null);

	  view.addNode(id, label, desc, user, creationDate, otherconns);
	}

	public void addEdge(String tripleID, String nodeSourceID, String nodeTargetID,
	    String linkGroup, String linkLabel, double creationDate, String user,
	    String sourceRole, String targetRole) {
	  // if no graph, create it
	  if (view == null)
	    prepareGraph(null);

	  view.addEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup,
	      linkLabel, creationDate, user, sourceRole, targetRole);
	}

	public void hideGraph() {
    if (view != null)
      view.hideGraph();
    
		validate();
		repaint();
	}
	public void displayGraph() {
	  displayGraph(null);
	}
	public void displayGraph(String selectNodeId) {
    if (view != null)
      view.displayGraph(selectNodeId);
    
		validate();
		repaint();
	}
	public void fitToPage(boolean timerRequired) {
	  if (view != null)
	    view.fitToPage(timerRequired);
	}
	
  public void setFocalNode(String nodeid) {
    if (view != null)
      view.setFocalNode(nodeid);
  }

	public void updateNode(String id, String label, String desc, int otherconns) {
   if (view != null)
      view.updateNode(id, label, desc, otherconns);
  }

  public void updateEdge(String tripleID, String nodeSourceID, String nodeTargetID,
	    String linkGroup, String linkLabel, String sourceRole, String targetRole) {
    if (view != null)
     view.updateEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup,
    	      linkLabel, sourceRole, targetRole);
  }
}
