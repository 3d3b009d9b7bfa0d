/*
 * Tests the standalone viewer. demo() builds a frame whose content pane is a CohereGraphView
 * showing either a grid or a GraphML file. main exits with status 1 on a missing file, and Open
 * File in the menu replaces the graph. Other tests show a graph through a GraphMenuAction subclass
 * and check the dialogs of displayError and displayMessage. graphml writes the temporary files the
 * tests read, and coloured waits for drawing to finish before a test goes on.
 */
package cohere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

import prefuse.data.Graph;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.LabelRenderer;
import prefuse.util.GraphLib;
import prefuse.visual.VisualItem;

/** The standalone viewer. */
public class CohereViewerTest extends GuiTestSupport {

  /**
   * Writes a directed GraphML file with one string node key named "Node Label" and one node per
   * label, numbered from 0. It has a single edge from node 0 to node 1, so it needs at least two
   * labels.
   */
  private static File graphml(String... labels) throws Exception {
    StringBuilder xml = new StringBuilder("<graphml><key id=\"l\" for=\"node\" attr.name=\"Node Label\""
        + " attr.type=\"string\"/><graph edgedefault=\"directed\">");
    for (int i = 0; i < labels.length; i++)
      xml.append("<node id=\"" + i + "\"><data key=\"l\">" + labels[i] + "</data></node>");
    xml.append("<edge source=\"0\" target=\"1\"/></graph></graphml>");
    File file = File.createTempFile("graph", ".xml");
    file.deleteOnExit();
    Files.write(file.toPath(), xml.toString().getBytes("UTF-8"));
    return file;
  }

  private static String labelField(CohereGraphView view) {
    // Reads the text field of the default renderer, which is the field the ideas are labelled by.
    return ((LabelRenderer)((DefaultRendererFactory)view.m_vis.getRendererFactory()).getDefaultRenderer()).getTextField();
  }

  private static int nodes(CohereGraphView view) {
    return view.m_vis.getGroup("graph.nodes").getTupleCount();
  }

  /** Waits until "draw" has given the ideas' text and the links their colours. */
  private static void coloured(CohereGraphView view) throws Exception {
    VisualItem idea = (VisualItem)view.m_vis.items("graph.nodes").next();
    VisualItem link = (VisualItem)view.m_vis.items("graph.edges").next();
    waitFor(() -> idea.getTextColor() != 0 && link.getStrokeColor() != 0);
  }

  @Test
  public void viewerShowsAGridOrAGraphMLFile() throws Exception {
    JFrame[] frame = { null };
    // With no arguments, the viewer shows 225 ideas labelled by "label".
    onEdt(() -> frame[0] = CohereGraphView.demo());
    CohereGraphView grid = (CohereGraphView)frame[0].getContentPane();
    assertEquals(225, nodes(grid));
    assertEquals("label", labelField(grid));
    assertTrue(frame[0].isShowing());

    File file = graphml("First", "Second");
    // With a file, the test expects the ideas to be labelled by the file's "Node Label" field,
    // even though "label" is passed.
    onEdt(() -> frame[0] = CohereGraphView.demo(file.getPath(), "label"));
    CohereGraphView read = (CohereGraphView)frame[0].getContentPane();
    assertEquals(2, nodes(read));
    assertEquals("Node Label", labelField(read));
  }

  @Test
  public void viewerExitsWithStatusOneOnAnUnreadableFile() throws Exception {
    // Runs main in a separate JVM with the same classpath and a path that does not exist. The
    // output is read to the end before waiting, so the child never blocks on a full pipe.
    Process java = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "--limit-modules", "java.se", "-cp", System.getProperty("java.class.path"),
        "cohere.CohereGraphView", "/nonexistent/graph.xml").redirectErrorStream(true).start();
    java.getInputStream().readAllBytes();
    assertEquals(1, java.waitFor());
  }

  @Test
  public void openFileInTheMenuReplacesTheGraph() throws Exception {
    JFrame[] frame = { null };
    onEdt(() -> frame[0] = CohereGraphView.demo());
    JMenuItem open = frame[0].getJMenuBar().getMenu(0).getItem(0);
    assertEquals("Open File...", open.getText());
    assertEquals(KeyStroke.getKeyStroke("ctrl O"), open.getAccelerator());

    File file = graphml("A", "B", "C");
    // The click is queued rather than run with onEdt, since the file chooser holds the event
    // thread until a file is approved from the next step.
    SwingUtilities.invokeLater(() -> open.doClick());
    waitFor(() -> !find(null, JFileChooser.class, c -> true).isEmpty());
    onEdt(() -> {
      JFileChooser chooser = find(null, JFileChooser.class, c -> true).get(0);
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    CohereGraphView view = (CohereGraphView)frame[0].getContentPane();
    // the file is read and shown on the event thread, right after the chooser closes
    onEdt(() -> assertEquals(3, nodes(view)));
    assertEquals("Node Label", labelField(view));
    coloured(view);
  }

  @Test
  public void graphMenuActionShowsTheSubclassGraphLabelledByLabel() throws Exception {
    CohereGraphView view = new CohereGraphView(GraphLib.getGrid(2, 2), "x");
    coloured(view);
    // The subclass supplies a star with 5 points, which gives 6 ideas. The view was built with
    // "x", but the ideas end up labelled by "label".
    new CohereGraphView.GraphMenuAction("Star", "ctrl S", view) {
      protected Graph getGraph() {
        return GraphLib.getStar(5);
      }
    }.actionPerformed(null);
    assertEquals(6, nodes(view));
    assertEquals("label", labelField(view));
    coloured(view);
    // After the new graph is shown, the display maps the origin to (315, 300).
    Point2D first = display(view).getTransform().transform(new Point2D.Double(0, 0), null);
    assertEquals(new Point2D.Double(315, 300), first);
  }

  @Test
  public void displayErrorAndDisplayMessageShowTheirDialogs() throws Exception {
    CohereGraphView view = new CohereGraphView();
    // Each entry holds the expected dialog title and message. "Error" uses the one-argument
    // displayError, "Oops" the two-argument form, and "Note" displayMessage. Both error calls show
    // an error icon, and the note shows an information icon.
    String[][] calls = { { "Error", "Broken" }, { "Oops", "Bad" }, { "Note", "Saved" } };
    for (String[] call : calls) {
      // The call is queued, since each dialog holds the event thread until the next step disposes
      // it.
      SwingUtilities.invokeLater(() -> {
        if (call[0].equals("Error"))
          view.displayError(call[1]);
        else if (call[0].equals("Oops"))
          view.displayError(call[1], call[0]);
        else
          view.displayMessage(call[1], call[0]);
      });
      waitFor(() -> !find(null, JDialog.class, d -> call[0].equals(d.getTitle())).isEmpty());
      onEdt(() -> {
        JDialog dialog = find(null, JDialog.class, d -> call[0].equals(d.getTitle())).get(0);
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true).get(0);
        assertEquals(call[1], pane.getMessage());
        assertEquals(call[0].equals("Note") ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE,
            pane.getMessageType());
        dialog.dispose();
      });
    }
  }
}
