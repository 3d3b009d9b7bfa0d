package cohere;

import prefuse.render.LabelRenderer;
import prefuse.visual.VisualItem;

/**
 * Renderer for the ideas: a filled box with the label. Duplicate ideas, folded into one
 * "Multi Node", also get a border.
 */
public class CohereLabelRenderer extends LabelRenderer {

  public CohereLabelRenderer(String textField, String imageField) {
    super(textField, imageField);
  }

  /**
   * Only items whose type is "Multi Node" get an outline as well as a fill. Items without a String
   * type field are only filled.
   */
  public int getRenderType(VisualItem item) {
    if (item.canGet(CohereGraphView.NODE_TYPE, String.class) &&
        CohereGraphView.MULTI_NODE.equals(item.get(CohereGraphView.NODE_TYPE)))
      return RENDER_TYPE_DRAW_AND_FILL;
    return RENDER_TYPE_FILL;
  }
}
