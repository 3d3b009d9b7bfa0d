/*
 * Tests the graph view and the strip above it. It checks the renderers chosen for ideas and links,
 * and that pausing the force layout keeps ideas still while starting it moves them again. It also
 * covers zoom buttons and the zoom limits, pinning with and without a selection, the ways to close
 * the help dialog, and the depth slider that hides ideas far from the focus. Most tests drive the
 * strip through press with a button's text or tooltip and read the outcome from the visual items.
 */
package cohere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.Test;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.render.AbstractShapeRenderer;
import prefuse.visual.VisualItem;

/** The graph view and the strip above it. */
public class CohereGraphViewTest extends GuiTestSupport {

  @Test
  public void viewShowsLabelledIdeasBorderedDuplicatesAndLabelledLinks() throws Exception {
    // The view is built without the applet. "Idea" and "IDEA" from different users fold into a as
    // one Multi Node. Link t2 points at an id that was never added, so only t1 remains, and t1,
    // added from c, now starts at a.
    CohereGraphView view = new CohereGraphView();
    view.prepareGraph("u1");
    view.addNode("a", "Idea", "", "u1", 0, 0);
    view.addNode("b", "Other", "", "u1", 0, 0);
    view.addNode("c", "IDEA", "", "u2", 0, 0);
    view.addEdge("t1", "c", "b", "g", "supports", 0, "u1", "s", "t");
    view.addEdge("t2", "a", "missing", "g", "lost", 0, "u1", "s", "t");
    onEdt(() -> view.displayGraph());
    VisualItem a = node(view, "a");
    // A nonzero text colour shows that drawing has run. Cancelling the layout afterwards stops
    // further movement during the checks.
    waitFor(() -> a.getTextColor() != 0);
    view.m_vis.cancel("layout");

    int multi = 0;
    for (Iterator it = view.m_vis.items("graph.nodes"); it.hasNext();) {
      VisualItem item = (VisualItem)it.next();
      // Only the folded idea a is drawn with fill and border. Every other idea gets fill only, as
      // CohereLabelRenderer decides.
      int type = ((AbstractShapeRenderer)item.getRenderer()).getRenderType(item);
      assertEquals(item == a ? AbstractShapeRenderer.RENDER_TYPE_DRAW_AND_FILL
          : AbstractShapeRenderer.RENDER_TYPE_FILL, type);
      multi += item == a ? 1 : 0;
    }
    assertEquals(1, multi);
    assertEquals(2, view.m_vis.getGroup("graph.nodes").getTupleCount());
    assertEquals(1, view.m_vis.getGroup("graph.edges").getTupleCount());
    VisualItem link = edge(view, "t1");
    assertTrue(link instanceof CohereTableEdgeItem);
    assertEquals("supports", link.get(CohereGraphView.EDGE_LABEL));
    assertSame(a, ((prefuse.visual.EdgeItem)link).getSourceItem());
    assertNotEquals(0, link.getStrokeColor());

    CohereGraphView empty = new CohereGraphView();
    // With a null user and nothing added, display still works and shows no ideas.
    empty.prepareGraph(null);
    onEdt(() -> empty.displayGraph());
    assertEquals(0, empty.m_vis.getGroup("graph.nodes").getTupleCount());
    empty.m_vis.cancel("layout");
  }

  @Test
  public void pauseKeepsTheIdeasStillAndPlayMovesThemAgain() throws Exception {
    CohereGraphView view = network("u1");
    // The first action in the "layout" list is the force-directed layout, and the test steps it by
    // hand with short sleeps in between.
    ForceDirectedLayout layout = (ForceDirectedLayout)((ActionList)view.m_vis.getAction("layout")).get(0);
    VisualItem n3 = node(view, "n3");

    // Pause swaps in an integrator that does nothing, so five steps leave n3 at exactly the same
    // coordinates. Start restores the saved integrator.
    press(view, "Pause graph moving");
    double x = n3.getX(), y = n3.getY();
    for (int i = 0; i < 5; i++) {
      Thread.sleep(25);
      layout.run(0);
    }
    assertEquals(x, n3.getX(), 0);
    assertEquals(y, n3.getY(), 0);

    press(view, "Start graph moving");
    for (int i = 0; i < 5; i++) {
      Thread.sleep(25);
      layout.run(0);
    }
    assertTrue(n3.getX() != x || n3.getY() != y);
    // After Start, exactly one button carries the Pause tooltip again.
    assertEquals(1, find(view, JButton.class, b -> "Pause graph moving".equals(b.getToolTipText())).size());
  }

  @Test
  public void zoomButtonsScaleResetAndFit() throws Exception {
    CohereGraphView view = network("u1");
    // Zoom In multiplies the scale by 1.5 here: 0.5 becomes 0.75.
    press(view, "Zoom Out");
    assertEquals(0.5, display(view).getScale(), 1e-9);
    press(view, "Zoom In");
    assertEquals(0.75, display(view).getScale(), 1e-9);

    Display before = display(view);
    // Resetting to 100% replaces the Display with a new one at scale 1. Fit To Screen then changes
    // the scale of that new display.
    press(view, "Zoom Back To 100%");
    Display after = (Display)find(view, Display.class, d -> true).get(0);
    assertNotSame(before, after);
    assertEquals(1.0, after.getScale(), 1e-9);

    press(view, "Fit To Screen");
    waitFor(() -> after.getScale() != 1.0);
  }

  @Test
  public void zoomStaysBetweenOneThousandthAndSeventyFive() throws Exception {
    CohereGraphView view = network("u1");
    // A factor that would push the scale past 75 leaves it at exactly 75. A factor of 1e-9 stops
    // it at 0.001.
    onEdt(() -> view.zoom(60));
    onEdt(() -> view.zoom(1.5));
    assertEquals(75, display(view).getScale(), 1e-9);
    onEdt(() -> view.zoom(1e-9));
    assertEquals(0.001, display(view).getScale(), 1e-12);
  }

  @Test
  public void pinWarnsWithoutSelectionPinsTheSelectedIdeaAndUnpinAllFreesThem() throws Exception {
    CohereGraphView view = network("u1", "n4");
    CohereGraphView.selectedNode = null;
    // With no idea selected, Pin shows a "Pin a Node" dialog. A second thread, started before the
    // press, waits for that dialog and disposes it.
    Thread closer = new Thread(() -> {
      try {
        waitFor(() -> !find(null, JDialog.class, d -> "Pin a Node".equals(d.getTitle())).isEmpty());
        onEdt(() -> find(null, JDialog.class, d -> "Pin a Node".equals(d.getTitle())).get(0).dispose());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    closer.start();
    press(view, "Pin Selected Node");
    closer.join();

    // Pinning the selected n3 leaves the focal n4 pinned too, and UnPin then frees both.
    CohereGraphView.selectedNode = node(view, "n3");
    press(view, "Pin Selected Node");
    assertTrue(node(view, "n3").isFixed());
    assertTrue(node(view, "n4").isFixed());
    press(view, "UnPin Pinned Nodes");
    assertFalse(node(view, "n3").isFixed());
    assertFalse(node(view, "n4").isFixed());
  }

  @Test
  public void helpWindowClosesByButtonEnterEscapeCtrlWAndCtrlEnter() throws Exception {
    CohereGraphView view = network("u1");
    // The first entry closes the dialog with the button. Each other entry holds a key code and
    // modifiers sent to the Close button: Enter, Escape, Ctrl+W and Ctrl+Enter.
    int[][] keys = { {}, { KeyEvent.VK_ENTER, 0 }, { KeyEvent.VK_ESCAPE, 0 },
        { KeyEvent.VK_W, KeyEvent.CTRL_DOWN_MASK }, { KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK } };
    for (int[] key : keys) {
      press(view, "Open help window for Connections Net Graph");
      JDialog help = find(null, JDialog.class, d -> "Connection Net".equals(d.getTitle())).get(0);
      JButton close = find(help, JButton.class, b -> "Close".equals(b.getText())).get(0);
      onEdt(() -> {
        if (key.length == 0)
          close.doClick();
        else
          close.dispatchEvent(new KeyEvent(close, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
              key[1], key[0], KeyEvent.CHAR_UNDEFINED));
      });
      assertFalse(help.isShowing());
      ((JFrame)help.getOwner()).dispose();
    }
  }

  @Test
  public void depthSliderShowsOnlyIdeasWithinThatManyLinksOfTheFocus() throws Exception {
    CohereGraphView view = network("u1");
    // Clicking n3 makes it the only focus item. At depth 1, n1 is hidden while n2 and n3 show. At
    // depth 2, n1 shows again while n4 stays hidden.
    click(view, center(node(view, "n3")), 1);
    assertEquals(1, view.m_vis.getGroup(Visualization.FOCUS_ITEMS).getTupleCount());
    CohereValueSlider slider = find(view, CohereValueSlider.class, s -> true).get(0);
    onEdt(() -> slider.setValue(1));
    waitFor(() -> !node(view, "n1").isVisible());
    assertTrue(node(view, "n2").isVisible());
    assertTrue(node(view, "n3").isVisible());
    onEdt(() -> slider.setValue(2));
    waitFor(() -> node(view, "n1").isVisible());
    assertFalse(node(view, "n4").isVisible());
  }
}
