package cohere;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import prefuse.util.force.ForceSimulator;
import prefuse.util.force.Integrator;

/**
 * Panel at the left of the strip above the graph. Holds titled boxes, and pauses or resumes the
 * layout through its force simulator.
 */
public class CohereForcePanel extends JPanel {

  private static final long serialVersionUID = 1L;

  private ForceSimulator fsim = null;
  private Integrator integrator = null;

  /**
   * Pause and play work on this simulator by swapping its integrator, so it must be the one the
   * layout uses.
   */
  public CohereForcePanel(ForceSimulator fsim) {
    this.fsim = fsim;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBackground(Color.white);
  }

  public void addBox(String title, Box box) {
    box.setBorder(BorderFactory.createTitledBorder(title));
    add(box);
  }

  /**
   * Swaps in an integrator that does nothing, so every layout step leaves the nodes where they are.
   */
  public void stopGraphMoving() {
    // The null check stops a second pause from saving the do-nothing integrator over the real one,
    // which would then be lost for good.
    if (integrator == null) {
      integrator = fsim.getIntegrator();
      fsim.setIntegrator(new Integrator() {
        public void integrate(ForceSimulator sim, long timestep) {
        }
      });
    }
  }

  /**
   * Does nothing unless paused. Clearing the saved integrator lets the next pause save the real
   * one again.
   */
  public void startGraphMoving() {
    if (integrator != null) {
      fsim.setIntegrator(integrator);
      integrator = null;
    }
  }
}
