/*
 * Checks the mouse on the graph. A left click on an idea selects it and tells the page. A right
 * click opens a popup menu whose entries depend on whether the idea is a Multi Node, who owns it,
 * whether a user is set, and snippet mode; each entry sends one call to the page or pins the idea.
 * Hovering over a role blob shows that role as a tooltip. menu() waits for the popup that is
 * showing, and items() lists its entry texts so they can be compared.
 */
package cohere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;

import org.junit.Test;

/** The mouse on the graph. */
public class CohereControlTest extends GuiTestSupport {

  /**
   * Collects the text of every menu item found under the menu, in the order find returns them.
   */
  private static List<String> items(JPopupMenu menu) {
    List<String> texts = new java.util.ArrayList<String>();
    for (JMenuItem item : find(menu, JMenuItem.class, i -> true))
      texts.add(item.getText());
    return texts;
  }

  /** The menu that shows, with a size of its own. */
  private static JPopupMenu menu() throws Exception {
    waitFor(() -> !find(null, JPopupMenu.class, m -> m.isShowing()).isEmpty());
    JPopupMenu menu = find(null, JPopupMenu.class, m -> m.isShowing()).get(0);
    assertTrue(menu.getWidth() > 0);
    return menu;
  }

  @Test
  public void leftClickSelectsTheIdeaAndTellsThePage() throws Exception {
    CohereGraphView view = network("u1");
    click(view, center(node(view, "n3")), 1);
    assertSame(node(view, "n3"), CohereGraphView.selectedNode);
    assertTrue(js().contains("setIdea(n3)"));
  }

  @Test
  public void nodeMenuItemsCallThePageOrPinTheIdea() throws Exception {
    CohereGraphView view = network("u1");
    onEdt(() -> {
      // The label contains a quote and a backslash to test escaping in page calls. The label it's
      // \ new must arrive as 'it\'s \\ new', with the quote escaped and the backslash doubled.
      applet.addNode("n9", "it's \\ new", "", "u1", 0, 0);
      applet.addEdge("t9", "n9", "n2", "g", "x", 0, "u1", "", "");
      applet.displayGraph();
    });
    settle(view);
    // Each pair holds a menu entry and the page call expected as the last logged line. A null call
    // marks the pin entries, whose effect is read from the idea's fixed flag instead.
    String[][] choices = { { "View Details", "viewNodeDetails('n9')" },
        { "Bookmark", "bookmarkNode('n9', 'it\\'s \\\\ new')" },
        { "Connect", "connectNode('n9', 'it\\'s \\\\ new')" }, { "Edit", "editNode('n9')" },
        { "Delete", "deleteNode('n9', 'it\\'s \\\\ new')" }, { "Get Snippet", "showSnippet('0', 'n9')" },
        { "Get URL", "showURL('0', 'n9')" }, { "Contrast", "runPathSearch('n9', 'Contrast')" },
        { "User Defined", "runPathSearch('n9', 'User-Defined')" }, { "Pin Node", null },
        { "Unpin Node", null } };
    for (String[] choice : choices) {
      // The menu is reopened with a right click for every entry, because pressing an entry hides
      // it.
      click(view, center(node(view, "n9")), 3);
      JPopupMenu menu = menu();
      assertFalse(items(menu).contains("Show All Ideas"));
      press(menu, choice[0]);
      assertFalse(menu.isVisible());
      if (choice[1] != null)
        assertTrue(choice[1], js().endsWith(choice[1] + "\n"));
      else {
        // The pointer leaves the idea before the pin is read.
        click(view, new Point2D.Double(-500, -500), 0);
        assertEquals(choice[0].startsWith("Pin"), node(view, "n9").isFixed());
      }
    }

    // n1 is a Multi Node, so Show All Ideas comes first in its menu and sends searchIdea with n1's
    // id.
    click(view, center(node(view, "n1")), 3);
    JPopupMenu multi = menu();
    assertEquals("Show All Ideas", items(multi).get(0));
    press(multi, "Show All Ideas");
    assertTrue(js().endsWith("searchIdea('n1')\n"));
  }

  @Test
  public void nodeMenuOffersEditAndDeleteOnlyToTheOwnerOfAnUnusedIdea() throws Exception {
    CohereGraphView view = network("u1");
    // The menus are built directly from the items, without a click. Only n1, owned by u1 and
    // unused, gets Edit and Delete. The used idea n3 and n4, which belongs to another owner, get
    // neither.
    List<String> owned = items(new CohereNodePopupMenu(node(view, "n1")));
    assertTrue(owned.contains("Edit") && owned.contains("Delete") && owned.contains("Bookmark"));
    List<String> used = items(new CohereNodePopupMenu(node(view, "n3")));
    assertFalse(used.contains("Edit") || used.contains("Delete"));
    List<String> other = items(new CohereNodePopupMenu(node(view, "n4")));
    assertFalse(other.contains("Edit") || other.contains("Delete"));

    // With no current user, Bookmark, Connect and Edit all drop out.
    CohereGraphView.currentUserID = null;
    List<String> anonymous = items(new CohereNodePopupMenu(node(view, "n1")));
    assertFalse(anonymous.contains("Bookmark") || anonymous.contains("Connect") || anonymous.contains("Edit"));

    // Snippet mode removes Show All Ideas and Network Searches but keeps Get Snippet.
    CohereGraphView.isSnippet = true;
    List<String> snippet = items(new CohereNodePopupMenu(node(view, "n1")));
    assertFalse(snippet.contains("Show All Ideas") || snippet.contains("Network Searches"));
    assertTrue(snippet.contains("Get Snippet"));
  }

  @Test
  public void linkMenuOffersEditAndDeleteOnlyToItsOwner() throws Exception {
    CohereGraphView view = network("u1");
    // The owner's link menu has four entries. Edit and Delete send the link id without quotes.
    click(view, middle(edge(view, "t1")), 3);
    JPopupMenu menu = menu();
    assertEquals(4, items(menu).size());
    press(menu, "Edit Connection");
    assertTrue(js().endsWith("setConnection(t1)\n"));
    click(view, middle(edge(view, "t1")), 3);
    press(menu(), "Delete Connection");
    assertTrue(js().endsWith("deleteConnection(t1)\n"));

    // A link owned by someone else offers only Copy Connection and Cancel Menu.
    click(view, middle(edge(view, "t2")), 3);
    JPopupMenu others = menu();
    assertEquals(java.util.Arrays.asList("Copy Connection", "Cancel Menu"), items(others));
    press(others, "Copy Connection");
    assertTrue(js().endsWith("copyConnection(t2)\n"));
  }

  @Test
  public void roleBlobsShowTheirRoleWhileThePointerIsOnThem() throws Exception {
    CohereGraphView view = network("u1");
    CohereTableEdgeItem t1 = (CohereTableEdgeItem)edge(view, "t1");
    CohereTableEdgeItem t2 = (CohereTableEdgeItem)edge(view, "t2");
    // A role blob is null where that role text is empty, following
    // CohereLabelEdgeRenderer.getBlob. Here t2 has no source blob and t3 has no target blob.
    assertNull(t2.getSourceRole());
    assertNull(((CohereTableEdgeItem)edge(view, "t3")).getTargetRole());

    Rectangle source = t1.getSourceRole().getBounds();
    // Button 0 only moves the pointer. Placing it at the centre of t1's source blob shows the
    // source role tooltip alone, moving it far off the graph hides that tooltip, and the target
    // blob then shows only its own role.
    click(view, new Point2D.Double(source.getCenterX(), source.getCenterY()), 0);
    waitFor(() -> tips("cause") == 1);
    assertEquals(0, tips("effect"));

    click(view, new Point2D.Double(-500, -500), 0);
    assertEquals(0, tips("cause"));

    Rectangle target = t1.getTargetRole().getBounds();
    click(view, new Point2D.Double(target.getCenterX(), target.getCenterY()), 0);
    waitFor(() -> tips("effect") == 1);
    assertEquals(0, tips("cause"));
  }

  private static int tips(String text) {
    // Counts the tooltips that are showing with exactly this text.
    return find(null, JToolTip.class, t -> t.isShowing() && text.equals(t.getTipText())).size();
  }
}
