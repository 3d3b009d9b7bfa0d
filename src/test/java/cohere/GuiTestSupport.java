/*
 * Helpers for JUnit GUI tests that run CohereApplet inside an AWT Frame and check the lines it
 * prints to standard output, which each test captures into a buffer. A test calls open(), or
 * network() to feed a fixed five-idea graph and display it, and then settle() to pin the ideas in
 * place. After that, node(), edge(), click() and press() find and drive what is drawn. Every Swing
 * change runs on the event thread through onEdt(), while waitFor() polls from the test thread.
 * close() restores the output stream, stops layouts, disposes all windows and resets two static
 * flags.
 */
package cohere;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import prefuse.Display;
import prefuse.util.PrefuseLib;
import prefuse.visual.VisualItem;

/**
 * Runs the applet in a window as the page does, and reads the lines the JSObject stand-in prints.
 */
public abstract class GuiTestSupport {

  /**
   * Read once when the class loads, so close() can restore the real stream after each test has
   * replaced it.
   */
  private static final PrintStream STDOUT = System.out;
  private ByteArrayOutputStream printed;
  protected CohereApplet applet;
  protected Frame frame;

  @Before
  public void capture() {
    printed = new ByteArrayOutputStream();
    // Autoflush is on, so each println lands in the buffer at once and js() sees it.
    System.setOut(new PrintStream(printed, true));
  }

  @After
  public void close() throws Exception {
    System.setOut(STDOUT);
    // Each view's layout is cancelled before its window is disposed, so no layout keeps running
    // into the next test.
    onEdt(() -> {
      for (Window w : Window.getWindows()) {
        for (CohereGraphView v : find(w, CohereGraphView.class, c -> c.m_vis != null))
          v.m_vis.cancel("layout");
        w.dispose();
      }
    });
    // These statics outlive a test, so they are put back to false for the next one.
    CohereGraphView.isSnippet = false;
    CohereApplet.isIE = false;
  }

  /** What the page was sent: every line the JSObject stand-in printed. */
  protected String js() {
    return printed.toString();
  }

  /** Starts the applet in an AWT window, as the browser's plug-in does. */
  protected CohereApplet open() throws Exception {
    applet = new CohereApplet();
    applet.init();
    applet.start();
    // init() and start() run on the test thread, but the frame is built and shown on the event
    // thread.
    onEdt(() -> {
      frame = new Frame();
      frame.add(applet);
      frame.setSize(900, 700);
      frame.setVisible(true);
    });
    return applet;
  }

  /** The page's calls for a network: n1 and n5 share a label, n2 is the most connected idea. */
  protected CohereGraphView network(String user, String... display) throws Exception {
    if (applet == null)
      open();
    onEdt(() -> {
      applet.prepareGraph(user);
      applet.addNode("n1", "Climate change", "d1", "u1", 1.0, 0);
      applet.addNode("n2", "Fossil fuels", "d2", "u2", 1.0, 3);
      applet.addNode("n3", "Renewable energy", "d3", "u1", 1.0, 2);
      applet.addNode("n4", "Sea level rise", "d4", "u2", 1.0, 0);
      applet.addNode("n5", "climate CHANGE", "d5", "u2", 1.0, 1);
      applet.addEdge("t1", "n2", "n1", "g", "causes", 1.0, "u1", "cause", "effect");
      applet.addEdge("t2", "n3", "n2", "g", "replaces", 1.0, "u2", "", "problem");
      applet.addEdge("t3", "n5", "n4", "g", "predicts", 1.0, "u1", "", "");
      // The target "zz" was never added as a node, so this edge has an unknown end.
      applet.addEdge("t4", "n2", "zz", "g", "unknown end", 1.0, "u1", "a", "b");
      if (display.length == 0)
        applet.displayGraph();
      else
        applet.displayGraph(display[0]);
    });
    return settle(view());
  }

  protected CohereGraphView view() {
    // Takes the first showing view; with none, get(0) throws IndexOutOfBoundsException.
    return find(applet, CohereGraphView.class, c -> c.isShowing()).get(0);
  }

  /**
   * Waits until the pan to the selected idea has ended and the layout has started. Stops the
   * layout, puts the ideas on a circle, and paints the display once so that items can be found.
   */
  protected static CohereGraphView settle(CohereGraphView view) throws Exception {
    // Waiting for the pan to start before waiting for it to end matters: if the pan had not begun
    // yet, the second wait would pass at once.
    waitFor(() -> display(view).isTranformInProgress());
    waitFor(() -> !display(view).isTranformInProgress());
    waitFor(() -> view.m_vis.getAction("layout").isRunning());
    view.m_vis.cancel("layout");
    // Items are moved only after the layout has stopped, so it cannot move them again.
    waitFor(() -> !view.m_vis.getAction("layout").isRunning());
    onEdt(() -> {
      // Node i goes to angle 2πi/count on a radius of 120, with rounded coordinates. With 5 nodes,
      // i=1 lands at (37, 114) and i=0 at (120, 0).
      int count = view.m_vis.getGroup("graph.nodes").getTupleCount(), i = 0;
      for (Iterator it = view.m_vis.items("graph.nodes"); it.hasNext(); i++) {
        VisualItem item = (VisualItem)it.next();
        PrefuseLib.setX(item, null, Math.round(120 * Math.cos(2 * Math.PI * i / count)));
        PrefuseLib.setY(item, null, Math.round(120 * Math.sin(2 * Math.PI * i / count)));
      }
      view.validateDisplay();
      Display d = display(view);
      // The paint runs right away, so items have bounds that hit tests in click() can find.
      d.paintImmediately(0, 0, d.getWidth(), d.getHeight());
    });
    return view;
  }

  protected static Display display(CohereGraphView view) {
    return (Display)view.m_vis.getDisplay(0);
  }

  protected static VisualItem node(CohereGraphView view, String id) {
    return item(view, "graph.nodes", CohereGraphView.NODE_ID, id);
  }

  protected static VisualItem edge(CohereGraphView view, String tripleId) {
    return item(view, "graph.edges", CohereGraphView.EDGE_TRIPLE_ID, tripleId);
  }

  private static VisualItem item(CohereGraphView view, String group, String field, String id) {
    for (Iterator it = view.m_vis.items(group); it.hasNext();) {
      VisualItem item = (VisualItem)it.next();
      // The call is made on id, so items whose field is null are skipped. The method returns null
      // when nothing matches.
      if (id.equals(item.get(field)))
        return item;
    }
    return null;
  }

  /** Moves the mouse onto the absolute point of the display, then clicks there with the button. */
  protected static void click(CohereGraphView view, Point2D at, int button) throws Exception {
    onEdt(() -> {
      Display d = display(view);
      // Maps the absolute point through the display's transform into the component's pixel
      // position.
      Point2D p = d.getTransform().transform(at, null);
      int x = (int)Math.round(p.getX()), y = (int)Math.round(p.getY());
      long t = System.currentTimeMillis();
      // Button 1 gets BUTTON1's mask, and any other button gets BUTTON3's.
      int down = button == 1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
      d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_MOVED, t, 0, x, y, 0, false, 0));
      // With button 0 there is only a mouse move, which acts as a hover.
      if (button == 0)
        return;
      d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_PRESSED, t, down, x, y, 1, false, button));
      d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, button));
      d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_CLICKED, t, 0, x, y, 1, false, button));
    });
  }

  protected static Point2D center(VisualItem item) {
    return new Point2D.Double(item.getX(), item.getY());
  }

  protected static Point2D middle(VisualItem edge) {
    Point2D a = center(((prefuse.visual.EdgeItem)edge).getSourceItem());
    Point2D b = center(((prefuse.visual.EdgeItem)edge).getTargetItem());
    return new Point2D.Double((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2);
  }

  /** Clicks the button with this tooltip, or with this text. */
  protected static void press(Container root, String tip) throws Exception {
    List<AbstractButton> buttons = find(root, AbstractButton.class,
        b -> tip.equals(b.getToolTipText()) || tip.equals(b.getText()));
    // Fails the test when nothing matches; otherwise the first match in traversal order is
    // clicked.
    assertTrue("no button " + tip, buttons.size() > 0);
    onEdt(() -> buttons.get(0).doClick());
  }

  /** Every component of that type below root, in every showing window when root is null. */
  protected static <T> List<T> find(Component root, Class<T> type, Predicate<T> test) {
    List<T> found = new ArrayList<T>();
    if (root == null) {
      for (Window w : Window.getWindows())
        if (w.isShowing())
          found.addAll(find(w, type, test));
      return found;
    }
    if (type.isInstance(root) && test.test(type.cast(root)))
      found.add(type.cast(root));
    if (root instanceof Container)
      for (Component c : ((Container)root).getComponents())
        found.addAll(find(c, type, test));
    // A JMenu's items sit in its popup menu, not among its children, so the search goes into the
    // popup as well.
    if (root instanceof javax.swing.JMenu)
      found.addAll(find(((javax.swing.JMenu)root).getPopupMenu(), type, test));
    return found;
  }

  protected static void waitFor(BooleanSupplier condition) throws Exception {
    // Polls every 20 ms and fails after 10 seconds.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  protected interface Step {
    void run() throws Exception;
  }

  protected static void onEdt(Step step) throws Exception {
    // A one-element array lets the lambda hand a checked exception back out of invokeAndWait.
    Exception[] failure = { null };
    SwingUtilities.invokeAndWait(() -> {
      try {
        step.run();
      } catch (Exception e) {
        failure[0] = e;
      }
    });
    // Rethrown on the test thread, so JUnit reports the failure from the event thread.
    if (failure[0] != null)
      throw failure[0];
  }
}
