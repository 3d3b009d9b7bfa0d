/*
 * Builds the right-click menu for one node of a prefuse graph and turns each menu choice into a
 * JavaScript call on the web page that hosts the applet. The constructor decides which items exist
 * from the static CohereGraphView state (isSnippet, currentUserID) and from the node's own fields
 * ("Node Type", "Node User", "Other Connections"). Every item reports back to the same
 * actionPerformed. That method finds the item by identity, reads "Node ID" and sometimes "Node
 * Label" from the node, and evaluates a page function through the window of CohereApplet.ME. Pin
 * and Unpin are the exceptions: they change the node's fixed flag locally and call no script.
 * Whatever was chosen, the menu then hides itself.
 */
package cohere;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import netscape.javascript.JSObject;

import prefuse.visual.VisualItem;

/**
 * A popup tied to a single VisualItem that acts as its own listener, so a new instance is expected
 * for each node it is shown for.
 */
public class CohereNodePopupMenu extends JPopupMenu implements ActionListener {

	private static final long serialVersionUID = 1L;

	/** Popup Menu */
	private JMenu miSearches = null;
	/**
	 * Each item stays null unless the constructor creates it for this node and user.
	 * actionPerformed compares the event source against these fields with Object.equals, and
	 * equals(null) is false, so an item that was never built can never match a branch.
	 */
	private JMenuItem miMenuItemConnect = null;
	private JMenuItem miMenuItemBookmark = null;
	private JMenuItem miMenuItemSnippet = null;
	private JMenuItem miMenuItemURL = null;
	private JMenuItem miMenuItemEdit = null;
	private JMenuItem miMenuItemDelete = null;
	private JMenuItem miMenuItemAllIdeas = null;
	private JMenuItem miMenuItemDetails = null;
	
	private JMenuItem miMenuItemPin = null;
	private JMenuItem miMenuItemUnpin = null;
	private JMenuItem miMenuItemConnectionSearch = null;
	private JMenuItem miMenuItemSimilarity = null;
	private JMenuItem miMenuItemContrast = null;
	private JMenuItem miMenuItemConsistency = null;
	private JMenuItem miMenuItemProof = null;
	private JMenuItem miMenuItemProblems = null;
	private JMenuItem miMenuItemLineage = null;
	private JMenuItem miMenuItemCausality = null;
	private JMenuItem miMenuItemAnalogy = null;
	private JMenuItem miMenuItemCancel = null;
	
	private int nHeight = 100, nWidth = 300;
	/**
	 * The node this menu acts on. It is set once in the constructor and read by every branch of
	 * actionPerformed, both for the ids and labels it sends to the page and for pinning.
	 */
	private VisualItem item = null;
	private int shortcutKey;

	/**
	 * Adds items top to bottom: optional Show All Ideas, then View Details, Pin and Unpin,
	 * optional Bookmark and Connect, optional Edit and Delete, Get Snippet and Get URL, the
	 * optional Network Searches submenu, and finally Cancel Menu, with separators between the
	 * groups.
	 */
	public CohereNodePopupMenu(VisualItem item){
		super("Node options");
		
		this.item = item;
		
	    // In snippet mode neither Show All Ideas nor the search submenu is built, so the menu
	    // holds only the items that do not depend on it.
	    if (!CohereGraphView.isSnippet) {
            // The canGet check makes the String cast below safe. A node without a String "Node
            // Type" simply gets no Show All Ideas item.
            if (item.canGet("Node Type", String.class)) {
                String type = (String) item.get("Node Type");
                if (type.equals("Multi Node")) {
                    miMenuItemAllIdeas = new JMenuItem("Show All Ideas");
            		miMenuItemAllIdeas.setToolTipText("Open the Idea List view and display all instances of this Idea");
                	miMenuItemAllIdeas.setMnemonic('W');
                	miMenuItemAllIdeas.addActionListener(this);
                    this.add(miMenuItemAllIdeas);
                    
                    this.add(new JPopupMenu.Separator());
                }
            }
	    }
		
        miMenuItemDetails = new JMenuItem("View Details");
		miMenuItemDetails.setToolTipText("Pin this node still on the graph");
    	miMenuItemDetails.setMnemonic('V');
    	miMenuItemDetails.addActionListener(this);
        this.add(miMenuItemDetails);
		
		// Pin and Unpin are always both present whatever the node's current fixed state, because
		// neither depends on any condition.
		miMenuItemPin = new JMenuItem("Pin Node");
		miMenuItemPin.setToolTipText("Pin this node still on the graph");
    	miMenuItemPin.setMnemonic('P');
    	miMenuItemPin.addActionListener(this);
        this.add(miMenuItemPin);
        
        miMenuItemUnpin = new JMenuItem("Unpin Node");
		miMenuItemUnpin.setToolTipText("Allow this node to move around again on the graph");
    	miMenuItemUnpin.setMnemonic('U');
    	miMenuItemUnpin.addActionListener(this);
        this.add(miMenuItemUnpin);
        
        this.add(new JPopupMenu.Separator());
        
        // Bookmark and Connect appear only when a user id is set. With no user, their fields stay
        // null and their branches in actionPerformed are never reached.
        if (CohereGraphView.currentUserID != null) {
			miMenuItemBookmark = new JMenuItem("Bookmark");
			miMenuItemBookmark.setToolTipText("Bookmark this idea");
			miMenuItemBookmark.setMnemonic('B');
			miMenuItemBookmark.addActionListener(this);
			this.add(miMenuItemBookmark);
			
			miMenuItemConnect = new JMenuItem("Connect");
			miMenuItemConnect.setToolTipText("Connect this idea");
			miMenuItemConnect.setMnemonic('C');
			miMenuItemConnect.addActionListener(this);
			this.add(miMenuItemConnect);
		}
		
		
        // Edit and Delete need all three conditions: a user is logged in, that user owns the node,
        // and "Other Connections" is 0. The && short-circuits, so the two casts are only evaluated
        // after currentUserID is known to be non-null.
        if (CohereGraphView.currentUserID != null
                && ((String) item.get("Node User")).equals(CohereGraphView.currentUserID)
                && ((Integer) item.get("Other Connections")).intValue() == 0) {
            miMenuItemEdit = new JMenuItem("Edit");
            miMenuItemEdit.setToolTipText("Edit this idea");
            miMenuItemEdit.setMnemonic('E');
            miMenuItemEdit.addActionListener(this);
            this.add(miMenuItemEdit);

            miMenuItemDelete = new JMenuItem("Delete");
            miMenuItemDelete.setToolTipText("Delete this idea");
            miMenuItemDelete.setMnemonic('D');
            miMenuItemDelete.addActionListener(this);
            this.add(miMenuItemDelete);
        }

		// Get Snippet and Get URL are added in every mode and for every user.
		miMenuItemSnippet = new JMenuItem("Get Snippet");
		miMenuItemSnippet.setToolTipText("Get the snippet to embed this idea in another website");
		miMenuItemSnippet.setMnemonic('S');
		miMenuItemSnippet.addActionListener(this);
		this.add(miMenuItemSnippet);
		
		miMenuItemURL = new JMenuItem("Get URL");
		miMenuItemURL.setToolTipText("Get the url to navigate to this node");
		miMenuItemURL.setMnemonic('R');
		miMenuItemURL.addActionListener(this);
		this.add(miMenuItemURL);
		
        // The searches live in a submenu. Each item below sends the node id together with a fixed
        // search name to runPathSearch; the tooltips list the link types the page is expected to
        // search on.
        if (!CohereGraphView.isSnippet) {
            this.add(new JPopupMenu.Separator());
            miSearches = new JMenu("Network Searches");
            miSearches.setMnemonic('E');
            this.add(miSearches);
			
            miMenuItemAnalogy = new JMenuItem("Analogy");
            miMenuItemAnalogy.setToolTipText("Search on: is analogous to, is a metaphor for");
            miMenuItemAnalogy.setMnemonic('A');
            miMenuItemAnalogy.addActionListener(this);
            miSearches.add(miMenuItemAnalogy);
                
            miMenuItemConsistency = new JMenuItem("Consistency");
            miMenuItemConsistency.setToolTipText("Search on: is consistent with, supports, proves, is analogous to");
            miMenuItemConsistency.setMnemonic('I');
            miMenuItemConsistency.addActionListener(this);
            miSearches.add(miMenuItemConsistency);
                
            miMenuItemContrast = new JMenuItem("Contrast");
            miMenuItemContrast.setToolTipText("Search on: challenges, has counterexample, is inconsistent with, refutes");
            miMenuItemContrast.setMnemonic('O');
            miMenuItemContrast.addActionListener(this);
            miSearches.add(miMenuItemContrast);
                    
            miMenuItemCausality = new JMenuItem("Causality");
            miMenuItemCausality.setToolTipText("Search on: predicts, causes");
            miMenuItemCausality.setMnemonic('U');
            miMenuItemCausality.addActionListener(this);
            miSearches.add(miMenuItemCausality);
                
            miMenuItemLineage = new JMenuItem("Lineage");
            miMenuItemLineage.setToolTipText("Search on: is an example of, improves on, proves, solves a problem, uses/applies");
            miMenuItemLineage.setMnemonic('L');
            miMenuItemLineage.addActionListener(this);
            miSearches.add(miMenuItemLineage);
            
            miMenuItemProblems = new JMenuItem("Problems");
            miMenuItemProblems.setToolTipText("Search on: addresses the problem, solves the problem, has sub-problem");
            miMenuItemProblems.setMnemonic('B');
            miMenuItemProblems.addActionListener(this);
            miSearches.add(miMenuItemProblems);
                
            miMenuItemProof = new JMenuItem("Proof");
            miMenuItemProof.setToolTipText("Search on: proves, refutes");
            miMenuItemProof.setMnemonic('R');
            miMenuItemProof.addActionListener(this);
            miSearches.add(miMenuItemProof);
                
            miMenuItemSimilarity = new JMenuItem("Similarity");
            miMenuItemSimilarity.setToolTipText("Search on: is an example of, improves on, is analogous to, "
                    + "as a metaphor for, is consistent with, improves on, uses/applies");
            miMenuItemSimilarity.setMnemonic('S');
            miMenuItemSimilarity.addActionListener(this);
            miSearches.add(miMenuItemSimilarity);
                
            // Unlike the others, this item sends the name 'User-Defined'. Per its tooltip, the
            // page then makes this node the focus and asks for the link types.
            miMenuItemConnectionSearch = new JMenuItem("User Defined");
            miMenuItemConnectionSearch.setToolTipText("Set this node as the focus and open the dialog for selecting link types");
            miMenuItemConnectionSearch.setMnemonic('C');
            miMenuItemConnectionSearch.addActionListener(this);
            miSearches.add(miMenuItemConnectionSearch);
        }
	    
		// Cancel Menu has no branch of its own in actionPerformed. It falls past the whole if/else
		// chain to the final onCancel call, which hides the menu.
		this.add(new JPopupMenu.Separator());
        
        miMenuItemCancel = new JMenuItem("Cancel Menu");
		miMenuItemCancel.setToolTipText("Cancel this menu");
    	miMenuItemCancel.setMnemonic('N');
    	miMenuItemCancel.addActionListener(this);
        this.add(miMenuItemCancel);
        
        // Sizes the popup to the items actually added, which differ by node, user and mode.
        this.pack();
	}
	
	/**
	 * Dispatches on the event source. Every branch that talks to the page first checks with canGet
	 * that the needed fields exist as Strings; if a check fails, nothing is sent, but the menu is
	 * still hidden at the end.
	 */
	public void actionPerformed(ActionEvent evt){
		Object source = evt.getSource();
        
        // Show All Ideas passes only the id, to the page's searchIdea function.
        if (source.equals(miMenuItemAllIdeas)) {
            if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                // JSObject.getWindow returns the browser window that contains the applet, and eval
                // runs the built string as script in that page. Each branch builds a call of the
                // form name('id', ...).
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("searchIdea('" + id + "')");
            }
        } else if (source.equals(miMenuItemPin)){
			// A fixed item keeps its position when the prefuse layout runs. Unpin clears the flag
			// so the layout can move the node again. Hovering has already fixed the node, and the
			// display's DragControl puts back the flag it saw on entry unless it sees the flag
			// change, so the flag is cleared first to make the pin such a change.
			item.setFixed(false);
			item.setFixed(true);
		} else if (source.equals(miMenuItemUnpin)){
			item.setFixed(false);
		} else if (source.equals(miMenuItemBookmark)) {
		    
            // Bookmark, Connect and Delete send the label as a second argument. The label passes
            // through escapeJs, so a quote or line break inside it stays within the single-quoted
            // literal.
            if (this.item.canGet("Node ID", String.class) && this.item.canGet("Node Label", String.class)) {
                String id = (String) this.item.get("Node ID");
                String label = (String) this.item.get("Node Label");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("bookmarkNode('" + id + "', '" + escapeJs(label) + "')");
            }
		} else if (source.equals(miMenuItemConnect)) {
            if (this.item.canGet("Node ID", String.class) && this.item.canGet("Node Label", String.class)) {
                String id = (String) this.item.get("Node ID");
                String label = (String) this.item.get("Node Label");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("connectNode('" + id + "', '" + escapeJs(label) + "')");
            }
        } else if (source.equals(miMenuItemEdit)) {
            if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("editNode('" + id + "')");
            }
        } else if (source.equals(miMenuItemDelete)) {
            if (this.item.canGet("Node ID", String.class) && this.item.canGet("Node Label", String.class)) {
                String id = (String) this.item.get("Node ID");
                String label = (String) this.item.get("Node Label");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("deleteNode('" + id + "', '" + escapeJs(label) + "')");
            }
        } else if (source.equals(miMenuItemSnippet)) {
            if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                // Snippet and URL both pass the literal '0' as their first argument, ahead of the
                // node id.
                win.eval("showSnippet('0', '" + id + "')");
            }
        } else if (source.equals(miMenuItemURL)) {
            if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("showURL('0', '" + id + "')");
            }
        } else if (source.equals(miMenuItemDetails)) {
            if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("viewNodeDetails('" + id + "')");
            }
		} else if (source.equals(miMenuItemConnectionSearch)) {
            // The search branches below differ only in the search name they send to runPathSearch,
            // which matches the item that was clicked.
            if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("runPathSearch('" + id + "', 'User-Defined')");
            }
		} else if (source.equals(miMenuItemSimilarity)) {
			if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("runPathSearch('" + id + "', 'Similarity')");
            }
		} else if (source.equals(miMenuItemContrast)) {
		    if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("runPathSearch('" + id + "', 'Contrast')");
            }
		} else if (source.equals(miMenuItemConsistency)) {
		    if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("runPathSearch('" + id + "', 'Consistency')");
            }
		} else if (source.equals(miMenuItemProof)) {
		    if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("runPathSearch('" + id + "', 'Proof')");
            }
		} else if (source.equals(miMenuItemProblems)) {
		    if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("runPathSearch('" + id + "', 'Problems')");
            }
		} else if (source.equals(miMenuItemLineage)) {
		    if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("runPathSearch('" + id + "', 'Lineage')");
            }
		} else if (source.equals(miMenuItemCausality)) {
		    if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("runPathSearch('" + id + "', 'Causality')");
            }
		} else if (source.equals(miMenuItemAnalogy)) {
		    if (this.item.canGet("Node ID", String.class)) {
                String id = (String) this.item.get("Node ID");
                
                JSObject win = JSObject.getWindow(CohereApplet.ME);
                win.eval("runPathSearch('" + id + "', 'Analogy')");
            }
		} 

		// Runs after whichever branch matched, or after none matched (as for Cancel Menu), so any
		// choice closes the popup.
		onCancel();
	}

	/** Escapes text for use inside a single-quoted JavaScript string literal. */
	private static String escapeJs(String text){
		// A null label returns null here, and string concatenation in the caller then produces the
		// text null.
		if (text == null) {
			return null;
		}
		// Backslashes must be doubled first. If the quote were replaced first, its new backslash
		// would be doubled afterwards, turning ' into \\', which closes the literal. Carriage
		// return and newline become \r and \n because a raw line break is not allowed inside a
		// JavaScript string literal.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Hides the popup without disposing it. The Cancel Menu item reaches this through
	 * actionPerformed.
	 */
	public void onCancel(){
		this.setVisible(false);
	}
}
