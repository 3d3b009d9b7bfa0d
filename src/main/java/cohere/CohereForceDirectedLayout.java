package cohere;

import prefuse.action.layout.graph.ForceDirectedLayout;

/**
 * The force-directed layout that moves the ideas of the graph.
 */
public class CohereForceDirectedLayout extends ForceDirectedLayout {

  /**
   * The group names the items this layout moves.
   */
  public CohereForceDirectedLayout(String group) {
    super(group);
  }
}
