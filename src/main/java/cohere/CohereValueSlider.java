package cohere;

import prefuse.util.ui.JValueSlider;

/**
 * A titled slider with its value shown beside it.
 */
public class CohereValueSlider extends JValueSlider {

  private static final long serialVersionUID = 1L;

  /**
   * The title and integer range go straight to JValueSlider.
   */
  public CohereValueSlider(String title, int min, int max, int value) {
    super(title, min, max, value);
  }
}
