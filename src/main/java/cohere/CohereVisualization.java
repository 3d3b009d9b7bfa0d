package cohere;

import prefuse.Visualization;
import prefuse.data.Graph;
import prefuse.data.Schema;
import prefuse.data.expression.Predicate;
import prefuse.data.tuple.TupleManager;
import prefuse.visual.VisualGraph;
import prefuse.visual.VisualTable;
import prefuse.visual.tuple.TableNodeItem;

/**
 * Visualization whose graph edges are CohereTableEdgeItem, so CohereControl can tell links apart
 * and read their role blobs.
 */
public class CohereVisualization extends Visualization {

  /**
   * Builds the visual graph as usual, then replaces its tuple managers so that every edge item is
   * a CohereTableEdgeItem.
   */
  public synchronized VisualGraph addGraph(String group, Graph graph, Predicate filter,
      Schema nodeSchema, Schema edgeSchema) {
    VisualGraph vg = super.addGraph(group, graph, filter, nodeSchema, edgeSchema);

    // Both managers are replaced together, so the graph and its tables hand out the same items.
    VisualTable nt = (VisualTable)vg.getNodeTable();
    VisualTable et = (VisualTable)vg.getEdgeTable();
    // Nodes stay plain TableNodeItem; only edges get the Cohere subclass.
    TupleManager ntm = new TupleManager(nt, vg, TableNodeItem.class);
    TupleManager etm = new TupleManager(et, vg, CohereTableEdgeItem.class);
    nt.setTupleManager(ntm);
    et.setTupleManager(etm);
    vg.setTupleManagers(ntm, etm);
    return vg;
  }
}
