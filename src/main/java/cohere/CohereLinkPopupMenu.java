/*
 * Context menu for a connection. Edit and Delete are added only when the link's Link User equals
 * the current user ID; Copy and Cancel are always added. All items share this object as listener,
 * and actionPerformed picks the action by event source, calls a page function named for it with
 * the link's Triple ID, and then hides the menu.
 */
package cohere;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import netscape.javascript.JSObject;

import prefuse.visual.VisualItem;

public class CohereLinkPopupMenu extends JPopupMenu implements ActionListener {
  private static final long serialVersionUID = 1L;
  
  private JMenuItem miMenuItemEdit = null;
  private JMenuItem miMenuItemCopy = null;
  private JMenuItem miMenuItemDelete = null;
  private JMenuItem miMenuItemCancel = null;

  //Client area size
  private int nHeight = 100;
  /**
   * Fixed size applied after pack, replacing the packed size whatever the number of items.
   */
  private int nWidth  = 300;
  
  private VisualItem item = null;
  
  
  private int shortcutKey;

  public CohereLinkPopupMenu(VisualItem item) {

    super("Link options");

    this.item = item;

    // Add menu items

    if (CohereGraphView.currentUserID != null && ((String)item.get("Link User")).equals(CohereGraphView.currentUserID)) {
      miMenuItemEdit = new JMenuItem("Edit Connection");
      miMenuItemEdit.setToolTipText("Edit this Connection");
      miMenuItemEdit.setMnemonic('E');
      miMenuItemEdit.addActionListener(this);
      add(miMenuItemEdit);
    }
    
    miMenuItemCopy = new JMenuItem("Copy Connection");
    miMenuItemCopy.setToolTipText("Copy this Connection to a new connection");
    miMenuItemCopy.setMnemonic('C');
    miMenuItemCopy.addActionListener(this);
    add(miMenuItemCopy);
    
    if (CohereGraphView.currentUserID != null && ((String)item.get("Link User")).equals(CohereGraphView.currentUserID)) {
      miMenuItemDelete = new JMenuItem("Delete Connection");
      miMenuItemDelete.setToolTipText("Delete this Connection");
      miMenuItemDelete.setMnemonic('D');
      miMenuItemDelete.addActionListener(this);
      add(miMenuItemDelete);
    }
      
    miMenuItemCancel = new JMenuItem("Cancel Menu");
    miMenuItemCancel.setToolTipText("Canel this menu");
    miMenuItemCancel.setMnemonic('N');
    miMenuItemCancel.addActionListener(this);
    add(miMenuItemCancel);
      
    pack();
    setSize(nWidth, nHeight);
    
  }

  public void actionPerformed(ActionEvent evt) {
    Object oSrc = evt.getSource();
    
    // An item that was never built stays null and matches no branch; Cancel also matches none and
    // only reaches onCancel.
    if (oSrc.equals(miMenuItemEdit)) {       
      if (item.canGet("Triple ID", String.class)) {
        String id = (String)item.get("Triple ID");

        JSObject win = JSObject.getWindow(CohereApplet.ME);
        // Each branch sends nothing when the item lacks a Triple ID string.
        win.call("setConnection", new Object[] { id });
      }
    }
    else if (oSrc.equals(miMenuItemCopy)) {       
      if (item.canGet("Triple ID", String.class)) {
        String id = (String)item.get("Triple ID");

        JSObject win = JSObject.getWindow(CohereApplet.ME);
        win.call("copyConnection", new Object[] { id });
      }
    }
    else if (oSrc.equals(miMenuItemDelete)) {
      if (item.canGet("Triple ID", String.class)) {
        String id = (String)item.get("Triple ID");

        JSObject win = JSObject.getWindow(CohereApplet.ME);
        win.call("deleteConnection", new Object[] { id });
      }
    }

    // Every action, including Cancel, hides the menu, which lets CohereControl open a new one
    // since it checks isVisible.
    onCancel();
	  
  }

  public void onCancel() {    
    setVisible(false);
  }


}
