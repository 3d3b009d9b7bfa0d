package cohere;

import prefuse.Display;
import prefuse.Visualization;

/**
 * The display the graph is drawn on.
 */
public class CohereDisplay extends Display {

  private static final long serialVersionUID = 1L;

  /**
   * Adds nothing to the prefuse Display; it draws the items of the given visualization.
   */
  public CohereDisplay(Visualization vis) {
    super(vis);
  }
}
