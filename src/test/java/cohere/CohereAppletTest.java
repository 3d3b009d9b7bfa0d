/*
 * Drives the applet's page-facing methods on the event thread and checks three things: the
 * CohereGraphView inside the applet, the static selectedNode and focalNode of CohereGraphView, and
 * the text that js() returns for calls made to the page. Most tests start from network("u1") and
 * look ideas and links up by id with node and edge. Because selectedNode, focalNode and isSnippet
 * are static, every assertion on them reads state that the applet and the view share. The
 * lifecycle test depends on order: stop removes the view, start shows it again, and a later stop
 * followed by a new network swaps in a different view.
 */
package cohere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JPopupMenu;
import javax.swing.RepaintManager;
import javax.swing.Timer;

import org.junit.Test;

import prefuse.visual.VisualItem;

/** The page's calls on the applet. */
public class CohereAppletTest extends GuiTestSupport {

  @Test
  public void initBuildsTheViewAndTheLifecyclePrints() throws Exception {
    open();
    assertEquals(1, find(applet, CohereGraphView.class, v -> true).size());
    assertSame(applet, CohereApplet.ME);
    assertTrue(CohereApplet.isLinux);
    CohereGraphView shown = network("u1");
    // The view that was showing is kept in shown, so later steps can check that start puts this
    // same view back.
    onEdt(() -> applet.stop());
    assertTrue(find(applet, CohereGraphView.class, v -> true).isEmpty());
    // The strip above the graph is drawn again only if start asks for the applet to be repainted.
    boolean[] repainted = { false };
    RepaintManager manager = RepaintManager.currentManager(applet);
    // The replacement manager only notes whether a dirty region is added for the applet itself and
    // then passes the call on. The original manager is restored right after start.
    RepaintManager.setCurrentManager(new RepaintManager() {
      public void addDirtyRegion(java.applet.Applet a, int x, int y, int w, int h) {
        repainted[0] |= a == applet;
        super.addDirtyRegion(a, x, y, w, h);
      }
    });
    onEdt(() -> applet.start());
    RepaintManager.setCurrentManager(manager);
    assertTrue(repainted[0]);
    // setFocalNode after the restart reaches the earlier view. That view is showing again and n4
    // becomes its selected idea.
    onEdt(() -> applet.setFocalNode("n4"));
    assertTrue(shown.isShowing());
    assertSame(node(shown, "n4"), CohereGraphView.selectedNode);

    onEdt(() -> applet.stop());
    // A network loaded while the applet is stopped is a new view. After start it is the only view
    // in the applet, and it differs from the one shown before.
    CohereGraphView view = network("u1");
    onEdt(() -> applet.start());
    assertEquals(1, find(applet, CohereGraphView.class, v -> true).size());
    assertNotSame(shown, view);
    assertNotNull(node(view, "n2"));
    applet.destroy();
    // The log prefix comes from the calls in order: open's start, setIdea(n2) from the first
    // network, the first stop, and the restart. setFocalNode adds nothing to the log.
    assertTrue(js().startsWith("Applet starting.\nsetIdea(n2)\nApplet stopping.\nApplet starting.\n"));
    assertTrue(js().endsWith("Destroy method called.\n"));
  }

  @Test
  public void displayGraphFoldsDuplicatesAndSelectsTheMostConnectedIdea() throws Exception {
    CohereGraphView view = network("u1");
    // Without a focal id, the idea the test name calls most connected (n2) is selected, pinned,
    // and reported to the page.
    VisualItem n2 = node(view, "n2");
    assertSame(n2, CohereGraphView.selectedNode);
    assertTrue(n2.isFixed());
    assertTrue(js().contains("setIdea(n2)"));
    // n1 carries the Multi Node type and n5 has no item of its own, which is how the test checks
    // that the duplicate is folded.
    assertEquals(CohereGraphView.MULTI_NODE, node(view, "n1").get(CohereGraphView.NODE_TYPE));
    assertNull(node(view, "n5"));
    assertEquals(3, view.m_vis.getGroup("graph.edges").getTupleCount());
  }

  @Test
  public void displayGraphWithAFocalIdeaSelectsItWithoutTellingThePage() throws Exception {
    // With a focal id, n4 is selected and pinned, but no setIdea call reaches the page.
    CohereGraphView view = network("u1", "n4");
    assertSame(node(view, "n4"), CohereGraphView.selectedNode);
    assertTrue(node(view, "n4").isFixed());
    assertFalse(js().contains("setIdea"));
  }

  @Test
  public void removeDropsTheIdeaOrConnectionAndOrphanedEnds() throws Exception {
    CohereGraphView view = network("u1");
    // Removing link t2 also removes n3, an end that the removal leaves orphaned, while n2 stays.
    // Removing idea n4 takes link t3 with it but keeps n1, which leaves two ideas.
    onEdt(() -> applet.removeEdge("t2"));
    assertNull(view.getEdge("t2"));
    assertNull(view.getNode("n3"));
    assertNotNull(view.getNode("n2"));
    onEdt(() -> applet.removeNode("n4"));
    assertNull(view.getNode("n4"));
    assertNull(view.getEdge("t3"));
    assertNotNull(view.getNode("n1"));
    assertEquals(2, view.m_vis.getGroup("graph.nodes").getTupleCount());

    onEdt(() -> {
      // addNode with an id that already exists (n4) replaces its description. The new link t5 then
      // refers to n4 by id, and its EDGE_SRC must hold n4's current row.
      applet.addNode("n6", "Tides", "", "u1", 1.0, 0);
      applet.addNode("n4", "Sea level rise", "again", "u1", 1.0, 0);
      applet.addEdge("t5", "n4", "n2", "g", "again", 1.0, "u1", "", "");
    });
    assertEquals("again", view.getNode("n4").get(CohereGraphView.NODE_DESCRIPTION));
    assertEquals(view.getNode("n4").getRow(), view.getEdge("t5").getInt(CohereGraphView.EDGE_SRC));
  }

  @Test
  public void afterARemovalUnpinAllAndDisplayGraphStillFindTheIdeasAfterTheGap() throws Exception {
    CohereGraphView view = network("u1", "n4");
    // Removing n3 leaves a gap before later rows. Unpinning all ideas and displaying with focal n4
    // must still find n4 past that gap and pin it again.
    onEdt(() -> applet.removeNode("n3"));
    press(view, "UnPin Pinned Nodes");
    assertFalse(node(view, "n4").isFixed());
    onEdt(() -> applet.displayGraph("n4"));
    settle(view);
    assertSame(node(view, "n4"), CohereGraphView.selectedNode);
    assertTrue(node(view, "n4").isFixed());
  }

  @Test
  public void updateChangesLabelsRolesAndEnds() throws Exception {
    CohereGraphView view = network("u1");
    onEdt(() -> {
      applet.updateNode("n4", "Flooding", "new", 5);
      // The new source id n5 was folded into n1, so after the update t1 runs from n1 to n4. Its
      // label and target role are replaced at the same time.
      applet.updateEdge("t1", "n5", "n4", "g2", "leads to", "start", "end");
    });
    assertEquals("Flooding", node(view, "n4").get(CohereGraphView.NODE_LABEL));
    assertEquals(5, node(view, "n4").getInt(CohereGraphView.NODE_OTHERCONNECTIONS));
    prefuse.visual.EdgeItem t1 = (prefuse.visual.EdgeItem)edge(view, "t1");
    assertSame(node(view, "n1"), t1.getSourceItem());
    assertSame(node(view, "n4"), t1.getTargetItem());
    assertEquals("leads to", t1.get(CohereGraphView.EDGE_LABEL));
    assertEquals("end", t1.get(CohereGraphView.EDGE_TARGET_ROLE));
  }

  @Test
  public void setFocalNodeSelectsThatIdea() throws Exception {
    CohereGraphView view = network("u1");
    // A focal id given to setFocalNode becomes both the selected idea and the focal idea.
    onEdt(() -> applet.setFocalNode("n3"));
    assertSame(node(view, "n3"), CohereGraphView.selectedNode);
    assertSame(node(view, "n3"), CohereGraphView.focalNode);
  }

  @Test
  public void hideGraphEmptiesTheViewAndDisplayGraphShowsItAgainWithTheSelectedIdea() throws Exception {
    CohereGraphView view = network("u1");
    CohereVisualization shown = view.m_vis;
    // The layout is started before hiding. After displayGraph and settle, the layout action of the
    // visualization from before hiding is no longer scheduled.
    shown.run("layout");
    onEdt(() -> applet.setFocalNode("n3"));
    // hideGraph leaves the view with no components. displayGraph adds one back, and the idea
    // selected before hiding (n3) is selected and pinned again.
    onEdt(() -> applet.hideGraph());
    assertEquals(0, view.getComponentCount());
    onEdt(() -> applet.displayGraph());
    assertEquals(1, view.getComponentCount());
    settle(view);
    assertFalse(shown.getAction("layout").isScheduled());
    assertEquals(4, view.m_vis.getGroup("graph.nodes").getTupleCount());
    assertTrue(display(view).isShowing());
    assertSame(node(view, "n3"), CohereGraphView.selectedNode);
    assertTrue(node(view, "n3").isFixed());
  }

  @Test
  public void fitToPageFitsOnceOrThreeTimesThreeSecondsApart() throws Exception {
    CohereGraphView view = network("u1");
    double scale = display(view).getScale();
    // fitToPage(false) fits once, and the scale changes.
    onEdt(() -> applet.fitToPage(false));
    waitFor(() -> display(view).getScale() != scale);

    // fitToPage(true) starts the view's timer with a 3000 ms delay. Firing its listener by hand
    // raises timerLoopCount through 1, 2 and 3. The fourth firing stops the timer and resets the
    // count to 0.
    onEdt(() -> applet.fitToPage(true));
    Timer timer = view.timer;
    assertEquals(3000, timer.getDelay());
    assertEquals(3000, timer.getInitialDelay());
    for (int i = 1; i <= 3; i++) {
      timer.getActionListeners()[0].actionPerformed(null);
      assertEquals(i, view.timerLoopCount);
    }
    timer.getActionListeners()[0].actionPerformed(null);
    assertFalse(timer.isRunning());
    assertEquals(0, view.timerLoopCount);
  }

  @Test
  public void setViewSizeResizesTheViewAndTheApplet() throws Exception {
    CohereGraphView view = network("u1");
    onEdt(() -> {
      // Setting width and height separately resizes only the view. setViewSize resizes both the
      // view and the applet.
      applet.setViewWidth(300);
      applet.setViewHeight(200);
    });
    assertEquals(new java.awt.Dimension(300, 200), view.getSize());
    onEdt(() -> applet.setViewSize(400, 250));
    assertEquals(new java.awt.Dimension(400, 250), view.getSize());
    assertEquals(new java.awt.Dimension(400, 250), applet.getSize());
  }

  @Test
  public void fullScreenButtonOnlyForIEAndCallsThePage() throws Exception {
    network("u1");
    // Only the value "true" adds the Full Screen button. With "yes", displayGraph leaves it out.
    onEdt(() -> applet.setIsIE("yes"));
    onEdt(() -> applet.displayGraph());
    assertTrue(find(applet, javax.swing.JButton.class, b -> "Full Screen".equals(b.getName())).isEmpty());

    onEdt(() -> applet.setIsIE("true"));
    onEdt(() -> applet.displayGraph());
    // Pressing the button and then its normal-size counterpart sends fullScreenApplet and then
    // smallScreenApplet to the page, one after the other, each with the argument shown.
    press(applet, "Make Network View Full Screen");
    press(applet, "Make Network View normal Size");
    assertTrue(js().contains("fullScreenApplet('silly')\nsmallScreenApplet('silly')"));
  }

  @Test
  public void snippetModeHasNoLinkMenuAndNoLeftClickSelection() throws Exception {
    // The snippet network turns on isSnippet. Links are then not interactive, so a right click on
    // t1 opens no popup menu.
    CohereGraphView view = network("snippet");
    assertTrue(CohereGraphView.isSnippet);
    assertFalse(edge(view, "t1").isInteractive());
    click(view, middle(edge(view, "t1")), 3);
    assertTrue(find(null, JPopupMenu.class, m -> true).isEmpty());

    // With the focal id set to one the graph does not hold, a left click on n3 selects nothing and
    // sends nothing to the page.
    onEdt(() -> applet.setFocalNode("nothing"));
    click(view, center(node(view, "n3")), 1);
    assertNull(CohereGraphView.selectedNode);
    assertFalse(js().contains("setIdea"));
  }
}
