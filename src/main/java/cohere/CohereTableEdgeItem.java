package cohere;

import java.awt.Shape;

import prefuse.visual.tuple.TableEdgeItem;

/**
 * A link of the graph. Holds the role blobs as CohereLabelEdgeRenderer last drew them, in absolute
 * coordinates; null where no blob is drawn.
 */
public class CohereTableEdgeItem extends TableEdgeItem {

  private Shape sourceRole = null;
  private Shape targetRole = null;

  public Shape getSourceRole() {
    return sourceRole;
  }

  public Shape getTargetRole() {
    return targetRole;
  }

  /**
   * The edge renderer calls this on each paint. Either value is null when that end has no role.
   */
  public void setRoles(Shape sourceRole, Shape targetRole) {
    this.sourceRole = sourceRole;
    this.targetRole = targetRole;
  }
}
