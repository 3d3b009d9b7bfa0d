/*
 * Handles mouse events on a prefuse display holding the graph. A right click on an edge or a node
 * opens a popup menu, and a left click on a node outside snippet mode records it as selected and
 * reports its ID to the page through setIdea. Hovering over an edge's source or target role shape
 * shows that role's text as a tooltip. At most one of the two role tooltips is open at a time, and
 * hideAll closes both. Menus are shown on the applet, so click points are shifted down by the
 * height of the split pane's top component.
 */
package cohere;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import prefuse.Display;
import prefuse.controls.ControlAdapter;
import prefuse.visual.VisualItem;
import prefuse.visual.tuple.TableNodeItem;

public class CohereControl extends ControlAdapter {
  /**
   * Null when not showing; a new tooltip is created only while its field is null, so an open one
   * is not opened again.
   */
  private javax.swing.Popup sourceTooltipPopup = null;
  private javax.swing.Popup targetTooltipPopup = null;
  private CohereGraphView view = null;
  private CohereLinkPopupMenu linkMenu = null;
  private CohereNodePopupMenu nodeMenu = null;
  /**
   * Its top component's height maps display-relative click points into applet coordinates.
   */
  private JSplitPane split = null;


  public CohereControl(JSplitPane split, CohereGraphView view) {
    super();
    this.split = split;
    this.view = view;

  }
  
  /**
   * @see prefuse.controls.ControlAdapter#itemClicked(prefuse.visual.VisualItem, java.awt.event.MouseEvent)
   */
  public void itemClicked(VisualItem item, MouseEvent e) {
    boolean isLeft = SwingUtilities.isLeftMouseButton(e);
    boolean isRight = SwingUtilities.isRightMouseButton(e);
    int clickCount = e.getClickCount();
    
    if (item instanceof CohereTableEdgeItem) {      
      // No link menu in snippet mode, and none while an earlier link menu is still visible, so
      // menus never stack.
      if (clickCount == 1 && isRight && !CohereGraphView.isSnippet &&
          (linkMenu == null || !linkMenu.isVisible())) {
        linkMenu = new CohereLinkPopupMenu(item);

        // With a top pane 200 high, a click at (50, 40) in the display opens the menu at (60, 250)
        // in the applet.
        Point real = e.getPoint();
        Component comp = split.getTopComponent();
        real.y += comp.getHeight();
        real.x += 10;
        real.y += 10;

        linkMenu.show(CohereApplet.ME, real.x, real.y);
     }
    }
    else if (item instanceof TableNodeItem) {
      // The node menu opens even in snippet mode, unlike the link menu.
      if (clickCount == 1 && isRight) {
        if (nodeMenu == null || !nodeMenu.isVisible()) {
        nodeMenu = new CohereNodePopupMenu(item);

        Point real = e.getPoint();
        Component comp = split.getTopComponent();
        real.y += comp.getHeight();
        real.x += 10;
        real.y += 10;

        nodeMenu.show(CohereApplet.ME, real.x, real.y);
       }
      }
      else if (clickCount == 1 && isLeft  && !CohereGraphView.isSnippet) {
        // Node Type
        if (item.canGet("Node Type", String.class)) {
          CohereGraphView.selectedNode = item;
          
          if (item.canGet("Node ID", String.class)) {
            String id = (String)item.get("Node ID");

            JSObject win = JSObject.getWindow(CohereApplet.ME);
            win.call("setIdea", new Object[] { id });
          }
        }
      }
    }    
  } 
  
  public void itemEntered(VisualItem item, MouseEvent e) {
    if (item instanceof CohereTableEdgeItem) {
      CohereTableEdgeItem edge = (CohereTableEdgeItem)item;
      Display display = (Display)e.getSource();    
      // Role shapes are tested in absolute display coordinates, so the mouse point is converted
      // first.
      java.awt.geom.Point2D temp = display.getAbsoluteCoordinate(e.getPoint(), null);
      
      boolean drawn = false;
      
      java.awt.Shape sourceRole = edge.getSourceRole();
      if (sourceRole != null && sourceRole.contains(temp) &&
          item.canGet("Source Role", String.class)) {
  
        String sourceRoleString = (String)item.get("Source Role");
        
        // An empty role text shows nothing and leaves drawn false, so the target role is tried
        // next.
        if (!sourceRoleString.equals("")){
          if (targetTooltipPopup != null) {
            targetTooltipPopup.hide();
            targetTooltipPopup = null;
          }
          
          if (sourceTooltipPopup == null) {
            javax.swing.PopupFactory popupFactory = javax.swing.PopupFactory.getSharedInstance();
            javax.swing.JToolTip toolTip = display.createToolTip();
            toolTip.setTipText(sourceRoleString);
            Point point = new Point(e.getX() + 10, e.getY());
            SwingUtilities.convertPointToScreen(point, display);
            // The tooltip sits 20 pixels right of and 10 pixels below the pointer on screen.
            sourceTooltipPopup = popupFactory.getPopup(display, toolTip, point.x + 10, point.y + 10);
            sourceTooltipPopup.show();
            drawn = true;
          }  
        }
      }

      if (!drawn) {
        java.awt.Shape targetRole = edge.getTargetRole();
        if (targetRole != null && targetRole.contains(temp) &&
            item.canGet("Target Role", String.class)) {
  
          String targetRoleString = (String)item.get("Target Role");
          if (!targetRoleString.equals("")) {
            if (sourceTooltipPopup != null) {
              sourceTooltipPopup.hide();
              sourceTooltipPopup = null;
            }
            
            if (targetTooltipPopup == null) {
              javax.swing.PopupFactory popupFactory = javax.swing.PopupFactory.getSharedInstance();
              javax.swing.JToolTip toolTip = display.createToolTip();
              toolTip.setTipText(targetRoleString);
              Point point = new Point(e.getX() + 10, e.getY());
              SwingUtilities.convertPointToScreen(point, display);
              targetTooltipPopup = popupFactory.getPopup(display, toolTip, point.x + 10, point.y + 10);
              targetTooltipPopup.show();
              drawn = true;
            }
          }
        }
      } 
      
      // Reached when no tooltip was just opened: the pointer is over neither role, or the role
      // text is empty.
      if (!drawn)
        hideAll();
    }
    else if (item instanceof TableNodeItem) {
    }    
  } 
  
  /**
   * Leaving an edge closes both tooltips; entering or leaving a node does nothing.
   */
  public void itemExited(VisualItem item, MouseEvent e) {
    if (item instanceof CohereTableEdgeItem) {
      hideAll();
    }
    else if (item instanceof TableNodeItem) {
    }    
  } 
  
  private void hideAll() {
    if (targetTooltipPopup != null) {
      targetTooltipPopup.hide();
      targetTooltipPopup = null;
    }
    if (sourceTooltipPopup != null) {
      sourceTooltipPopup.hide();
      sourceTooltipPopup = null;
    }
  }

}
