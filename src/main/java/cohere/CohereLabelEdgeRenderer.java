package cohere;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import prefuse.render.EdgeRenderer;
import prefuse.util.ColorLib;
import prefuse.util.GraphicsLib;
import prefuse.visual.EdgeItem;
import prefuse.visual.VisualItem;

/**
 * Renderer for the links: the line and arrow, the "Link Label" text at its middle, and a blob near
 * each end that has a role. The blobs are stored on the CohereTableEdgeItem for the role tooltips.
 */
public class CohereLabelEdgeRenderer extends EdgeRenderer {

  private static final double BLOB_SIZE = 8;

  public CohereLabelEdgeRenderer(int edgeType, int arrowType) {
    super(edgeType, arrowType);
  }

  public void render(Graphics2D g, VisualItem item) {
    // The line and arrow are drawn first, so the label and blobs are painted on top of them.
    super.render(g, item);

    EdgeItem edge = (EdgeItem)item;
    VisualItem source = edge.getSourceItem();
    VisualItem target = edge.getTargetItem();
    // The label and both blobs use one shade darker than the link's stroke.
    Color color = ColorLib.getColor(item.getStrokeColor()).darker();
    g.setPaint(color);

    String label = getString(item, CohereGraphView.EDGE_LABEL);
    if (!label.equals("")) {
      g.setFont(item.getFont());
      FontMetrics fm = g.getFontMetrics();
      double x = (source.getX() + target.getX()) / 2;
      double y = (source.getY() + target.getY()) / 2;
      // Centred on the midpoint of the two node centres, with the baseline 3 px above it. With a
      // width of 40 at (100, 50), the text starts at x 80 with its baseline at y 47.
      g.drawString(label, (float)(x - fm.stringWidth(label) / 2.0), (float)(y - 3));
    }

    Shape sourceRole = getBlob(item, CohereGraphView.EDGE_SOURCE_ROLE, source, target);
    // The ends are passed in swapped order, so each blob sits beside its own node.
    Shape targetRole = getBlob(item, CohereGraphView.EDGE_TARGET_ROLE, target, source);
    if (sourceRole != null)
      g.fill(sourceRole);
    if (targetRole != null)
      g.fill(targetRole);

    // The blobs are stored on every paint, so hit tests and role tooltips use the positions last
    // drawn.
    if (item instanceof CohereTableEdgeItem)
      ((CohereTableEdgeItem)item).setRoles(sourceRole, targetRole);
  }

  /**
   * A pointer on a role blob is on the link too, so the control sees it enter the link there.
   */
  public boolean locatePoint(Point2D p, VisualItem item) {
    if (item instanceof CohereTableEdgeItem) {
      CohereTableEdgeItem edge = (CohereTableEdgeItem)item;
      // The stored blobs are tested before the line itself, because they lie beside the line
      // rather than on it.
      if ((edge.getSourceRole() != null && edge.getSourceRole().contains(p)) ||
          (edge.getTargetRole() != null && edge.getTargetRole().contains(p)))
        return true;
    }
    return super.locatePoint(p, item);
  }

  /**
   * Returns "" when the field is missing, is not a String, or is null, so callers only need to
   * compare with "".
   */
  private static String getString(VisualItem item, String field) {
    if (item.canGet(field, String.class) && item.get(field) != null)
      return (String)item.get(field);
    return "";
  }

  /**
   * The blob sits on the line just outside the end node's box, or null when that end has no role.
   */
  private static Shape getBlob(VisualItem item, String field, VisualItem end, VisualItem other) {
    if (getString(item, field).equals(""))
      return null;

    Point2D from = new Point2D.Double(end.getX(), end.getY());
    Point2D to = new Point2D.Double(other.getX(), other.getY());
    Point2D[] hits = { new Point2D.Double(), new Point2D.Double() };
    Point2D at = from;
    // If the line does not cross the end's bounds, the blob is placed from the node's centre
    // instead.
    if (GraphicsLib.intersectLineRectangle(from, to, end.getBounds(), hits) > 0)
      at = hits[0];

    // Both centres can coincide, giving a length of 0. The direction is then 0, so the blob is
    // centred on the point and nothing is divided by zero.
    double length = from.distance(to);
    double dx = length > 0 ? (to.getX() - from.getX()) / length : 0;
    double dy = length > 0 ? (to.getY() - from.getY()) / length : 0;
    // The centre moves BLOB_SIZE along the line toward the other node, then back by half the size,
    // because the ellipse takes its corner. From (10, 0) heading (1, 0), the centre is (18, 0) and
    // the box starts at (14, -4).
    return new Ellipse2D.Double(at.getX() + dx * BLOB_SIZE - BLOB_SIZE / 2,
        at.getY() + dy * BLOB_SIZE - BLOB_SIZE / 2, BLOB_SIZE, BLOB_SIZE);
  }
}
