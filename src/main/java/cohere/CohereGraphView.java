package cohere;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import netscape.javascript.JSObject;

import prefuse.Constants;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.filter.GraphDistanceFilter;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.activity.Activity;
import prefuse.controls.DragControl;
import prefuse.controls.FocusControl;
import prefuse.controls.NeighborHighlightControl;
import prefuse.controls.PanControl;
import prefuse.controls.WheelZoomControl;
import prefuse.controls.ZoomControl;
import prefuse.controls.ZoomToFitControl;
import prefuse.data.Graph;
import prefuse.data.Schema;
import prefuse.data.Table;
import prefuse.data.Tuple;
import prefuse.data.io.GraphMLReader;
import prefuse.data.tuple.TupleSet;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.util.GraphLib;
import prefuse.util.GraphicsLib;
import prefuse.util.display.DisplayLib;
import prefuse.util.force.ForceSimulator;
import prefuse.util.io.IOLib;
import prefuse.util.ui.UILib;
import prefuse.visual.VisualGraph;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.InGroupPredicate;

/**
 * Swing panel that shows ideas and their links as a prefuse graph, with controls above it. Callers
 * fill the tables through prepareGraph, addNode and addEdge, then call displayGraph.
 */
public class CohereGraphView extends JPanel {

	private static final long serialVersionUID = 1L;

	public CohereValueSlider zoomSlider = null;

	
	// DATA FIELDS ////////////////////////////////////////////////
	// define the table schema	
	public static final String NODE_LABEL = "Node Label";
   	public static final String NODE_DESCRIPTION = "Node Description";
    public static final String NODE_CREATION_DATE = "Node Creation Date";
    public static final String NODE_USER = "Node User";
    public static final String NODE_ID = "Node ID";
    public static final String NODE_TYPE = "Node Type";
    public static final String NODE_OTHERCONNECTIONS = "Other Connections";
    /**
     * The nodesTable row a node was added at; the key that joins links to their ends.
     */
    public static final String NODE_KEY = "Node Key";
    
    public static final String PARENT_ROW = "Parent Row";
    
    public static final String PLAIN_NODE = "Plain Node";
    public static final String MULTI_NODE = "Multi Node";
    
	public static final String EDGE_SRC = Graph.DEFAULT_SOURCE_KEY;
	public static final String EDGE_TRG = Graph.DEFAULT_TARGET_KEY;
	public static final String EDGE_LABEL = "Link Label";
	public static final String EDGE_CREATION_DATE = "Link Creation Date";
	public static final String EDGE_USER = "Link User";
	public static final String EDGE_TRIPLE_ID = "Triple ID";
	public static final String EDGE_SOURCE_ROLE = "Source Role";
    public static final String EDGE_TARGET_ROLE = "Target Role";
	public static final String EDGE_LINK_GROUP = "Link Group";


	
	// visualization constants
	private static final String graph = "graph";
	/**
	 * Prefuse names a graph's node and edge subgroups by adding ".nodes" and ".edges" to the group
	 * name.
	 */
	private static final String nodes = graph + ".nodes";
	private static final String edges = graph + ".edges";
	/**
	 * Divider distance in pixels from the top, leaving room for the control strip.
	 */
	private static final int splitPosition = 70;

	
	// fit to page control
	private ZoomToFitControl fitToPage = null;

	// the current selected node
	public static VisualItem selectedNode = null;
	/**
	 * Static, so shared by every view instance.
	 */
	public static VisualItem focalNode = null;
	public static boolean isSnippet = false;
	public static String currentUserID = null;
	
	// local data
	private CohereDisplay display = null;
	private JSplitPane split = null;
	private JButton pauseButton = null;
	private CohereForcePanel fpanel = null;
	private Table nodesTable = null;
	private Table multiNodesTable = null;
	private Table edgesTable = null;
	
	// check to see if a node is already in the graph
	// checkNodes: node id -> row, multiCheck: lowercase label -> row,
	// to avoid creating multiple nodes with the same label
	private Hashtable checkNodes = new Hashtable();
	/**
	 * Values are the nodesTable row of the first node with that label.
	 */
	private Hashtable multiCheck = new Hashtable();


	// keep track of how many other nodes each node is connected to
	// key: node id
	// value: # connections (Integer)
	private Hashtable connectionCount = new Hashtable();
	
	// count which is most connected node
	private String mostConnectedNode = "";
	/**
	 * Zero means no edge has been counted yet. Until then mostConnectedNode is "".
	 */
	private int mostConnectedCount = 0;

	// the visualization
	public CohereVisualization m_vis;
	private Graph m_graph = null;

	private VisualGraph m_visualGraph = null;

	// counts the zoom-to-fit timer loops
	public int timerLoopCount = 0;
	
	// allow the zoom to fit to timer load
	public Timer timer = null;
	
	// static reference to the current view
	private static CohereGraphView ME = null;
	
	private JButton printButton = null;
	
    public CohereGraphView()
    {
    	// ME always holds the most recently constructed view.
    	ME = this;
    }


    public CohereGraphView(Graph g, String label)
    {
    	ME = this;
    	prepareView(g, label);
    } 
    

    // set up the display, sliders and the buttons
    public void prepareView(Graph g, String label)
    {
    	// Cleared first so repeated calls, as from displayGraph, replace the previous split
    	// instead of adding another.
    	removeAll();
    	
    	// The previous visualization's draw and endless layout are cancelled, or they run on
    	// beside the new one.
    	if (null != m_vis)
    	{
    		m_vis.cancel("draw");
    		m_vis.cancel("layout");
    	}
    	
		m_vis = new CohereVisualization();

		// -- set up visualization --
		
		setBorder(new LineBorder(Color.GRAY, 1));
	    
        // set renderers for nodes on the network map
        // show round corner rect with text and image if there is one
		CohereLabelRenderer tr = new CohereLabelRenderer(NODE_LABEL, "Node Image");
	    // set node image position to North so it is over the top of the text
		tr.setImagePosition(Constants.TOP);
		// set round corners
		tr.setRoundedCorner(8, 8);

	    // create a new edge renderer for edges on the map
		CohereLabelEdgeRenderer edgeRenderer = new CohereLabelEdgeRenderer(Constants.EDGE_TYPE_LINE, Constants.EDGE_ARROW_FORWARD);

		// setGraph casts this default renderer to LabelRenderer to set its text field.
		DefaultRendererFactory rf = new DefaultRendererFactory(tr);
        rf.add(new InGroupPredicate(edges), edgeRenderer);
        m_vis.setRendererFactory(rf);
		
        // set up the connectivity filter
        // Filter graph progressively by assigning DOI based 
        // on the node's distance from the focal node.
		// number is for initial hop setting for the node distance.
		int hops = 30;
		// hops is both the initial distance and the slider maximum, so the slider starts at its
		// top.
		final GraphDistanceFilter filter = new GraphDistanceFilter(graph, hops);

		ColorAction fill = new ColorAction(nodes, VisualItem.FILLCOLOR,
                new Color(213, 233, 233).getRGB());
		fill.add(VisualItem.FIXED, ColorLib.rgb(255, 100, 100));
		// colour for highlighted nodes
        fill.add(VisualItem.HIGHLIGHT, ColorLib.rgb(255, 200, 125));

        ActionList draw = new ActionList();
        draw.add(filter);
        // set the colour of each node, linked in with the fill colour
        draw.add(fill);
        // set stroke colr for all node
        draw.add(new ColorAction(nodes, VisualItem.STROKECOLOR,
                new Color(137, 202, 200).getRGB()));
        // set text colr for all nodes
        draw.add(new ColorAction(nodes, VisualItem.TEXTCOLOR,
                ColorLib.rgb(0, 0, 0)));
        // set bcolr for all edges
        draw.add(new ColorAction(edges, VisualItem.FILLCOLOR,
                ColorLib.gray(200)));
        // set stroke colrs for all edges
        draw.add(new ColorAction(edges, VisualItem.STROKECOLOR,
                ColorLib.gray(200)));
        
        ActionList animate = new ActionList(Activity.INFINITY);
        // Layout the nodes in the canvas
        ForceDirectedLayout forceLayout =
        	new CohereForceDirectedLayout(graph);
        animate.add(forceLayout);
        // fill is in both lists, so fixed and highlighted colours keep up during the animation and
        // not only when draw runs.
        animate.add(fill);
        animate.add(new RepaintAction());
        
        m_vis.putAction("draw", draw);
        m_vis.putAction("layout", animate);
        // Running "draw" always starts "layout" afterwards, so slider changes also restart the
        // animation.
        m_vis.runAfter("draw", "layout");
        
        // The split must exist before createDisplay, which passes it to CohereControl.
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        
        createDisplay();
        
        // -- set up force-directed layout --
        
        ForceSimulator fsim = forceLayout.getForceSimulator();
        fpanel = new CohereForcePanel(fsim);

        // -- set up graph slider         
        
		final CohereValueSlider slider = new CohereValueSlider("Depth",0,hops,hops);
		// Moving the slider sets the hop distance from the focus items and reruns draw.
		slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                filter.setDistance(slider.getValue().intValue());
                m_vis.run("draw");
            }
        });
		slider.setPreferredSize(new Dimension(185,30));
		slider.setMaximumSize(new Dimension(185,30));
    	
		Box cf = new Box(BoxLayout.Y_AXIS);
		cf.add(slider);
		fpanel.addBox("Connectivity Filter", cf);
		
        // -- zoom, depth, fit buttons --
        
		JPanel buttonpanel = new JPanel();
	    buttonpanel.setBackground(Color.white);
	    buttonpanel.setBorder(null);

		JPanel zoombuttonpanel = new JPanel();
	    zoombuttonpanel.setBackground(Color.white);
	    zoombuttonpanel.setBorder(null);

		JPanel pinbuttonpanel = new JPanel();
	    pinbuttonpanel.setBackground(Color.white);
	    pinbuttonpanel.setBorder(null);
	    
		JPanel infobuttonpanel = new JPanel();
	    infobuttonpanel.setBackground(Color.white);
	    infobuttonpanel.setBorder(null);
	    
        // An exception anywhere in this block skips the buttons not yet added, but the rest of the
        // view is still assembled.
        try
        {
	   	    final ImageIcon pauseicon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/pause.png")));
	   	    final ImageIcon playicon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/play.png")));
	   	    final ImageIcon helpicon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/info.png")));

	   	    final ImageIcon zoomouticon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/magminus.png")));
	   	    final ImageIcon zoominicon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/magplus.png")));
	   	    final ImageIcon zoomnormanicon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/zoomfull.png")));
	   	    final ImageIcon fitpageicon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/zoomfit.png")));
	   	    final ImageIcon pinicon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/lock.png")));
	   	    final ImageIcon unpinicon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/unlock.png")));
	   	    final ImageIcon diagprinticon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/printer.png")));
	   	    final ImageIcon fullicon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/window-resize.png")));
	   	    final ImageIcon normalicon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/window.png")));
	   	    
		    pauseButton = new JButton(pauseicon);
		    pauseButton.setToolTipText("Pause graph moving");
		    pauseButton.addActionListener(new java.awt.event.ActionListener() { 
	            public void actionPerformed(java.awt.event.ActionEvent evt)
	            { 
	   	            // The current icon is the state: the pause icon means the layout is running.
	   	            if (pauseButton.getIcon() == pauseicon)
		  		    {
	   	            	fpanel.stopGraphMoving();
	   	            	pauseButton.setIcon(playicon);
	   	            	pauseButton.setToolTipText("Start graph moving");
		  		    }
	   	            else
	   	            {
	   	            	fpanel.startGraphMoving();
	   	            	pauseButton.setIcon(pauseicon);
	   	            	pauseButton.setToolTipText("Pause graph moving");
	   	            }
	   	        }
	        });
		    
		    buttonpanel.add(pauseButton, BorderLayout.NORTH);
		    
		    JButton helpButton = new JButton(helpicon);
		    helpButton.setToolTipText("Open help window for Connections Net Graph");
		    helpButton.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 // Each click opens a new non-modal dialog owned by a new frame, freed with it.
		        	 HelpDialog helpDialog = new HelpDialog(new javax.swing.JFrame(), false);
		       		 helpDialog.setVisible(true);
		       		 helpDialog.requestFocus();
		         }
		       });
		    infobuttonpanel.add(helpButton, BorderLayout.SOUTH);
		    
		    // add zoom buttons
		    JButton zoomOutButton = new JButton(zoomouticon);
		    zoomOutButton.setToolTipText("Zoom Out");
		    zoomOutButton.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 // Halves the scale, subject to zoom's limits.
		        	 zoom(0.5);
		         }
		       });
		    zoombuttonpanel.add(zoomOutButton, BorderLayout.NORTH);
		    
		    JButton zoomInButton = new JButton(zoominicon);
		    zoomInButton.setToolTipText("Zoom In");
		    zoomInButton.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 zoom(1.5);
		         }
		       });
		    zoombuttonpanel.add(zoomInButton, BorderLayout.NORTH);
		    
		    JButton zoomNormalButton = new JButton(zoomnormanicon);
		    zoomNormalButton.setToolTipText("Zoom Back To 100%");
		    zoomNormalButton.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 resetDisplayToDefault();
		         }
		       });
		    zoombuttonpanel.add(zoomNormalButton, BorderLayout.NORTH);
		    
		    JButton fitPageButton = new JButton(fitpageicon);
		    fitPageButton.setToolTipText("Fit To Screen");
		    fitPageButton.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		         	 Visualization vis = display.getVisualization();
		         	Rectangle2D bounds = vis.getBounds(Visualization.ALL_ITEMS);
		         	// Padding is 50 plus the inverse scale cut to a whole number. At scale 0.25 it
		         	// is 54, and at any scale above 1 it is 50. The fit animates over 2000 ms.
		         	GraphicsLib.expand(bounds, 50 + (int)(1/display.getScale()));
		         	DisplayLib.fitViewToBounds(display, bounds, 2000);
		         }
		       });
		    zoombuttonpanel.add(fitPageButton, BorderLayout.NORTH);
		    
		    // set and unset pinned nodes

		    JButton pinButton = new JButton(pinicon);
		    pinButton.setToolTipText("Pin Selected Node");
		    pinButton.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        	 // Pinning stops the layout from moving the node. A warning is shown when
		        	 // nothing is selected.
		        	 if (null == selectedNode)
		        	 {
		        		JOptionPane.showInternalMessageDialog (null, "Please select an idea first", "Pin a Node", JOptionPane.WARNING_MESSAGE);
		        	 }
		        	 else
		        		 selectedNode.setFixed(true);
		         }
		       });
		    pinbuttonpanel.add(pinButton, BorderLayout.NORTH);
		    
		    JButton unpinButton = new JButton(unpinicon);
		    unpinButton.setToolTipText("UnPin Pinned Nodes");
		    unpinButton.addActionListener(new ActionListener() {
		         public void actionPerformed(ActionEvent evt) {
		        		 
		        	 // Unpins every node in the visual graph. Nothing happens before a graph is
		        	 // set.
		        	 if (null != m_visualGraph)
		        	 {
					      Iterator nodeItems = m_visualGraph.nodes();
		
					      while (nodeItems.hasNext())
					      {
					    	  VisualItem f = (VisualItem)nodeItems.next();
					    	  
					    	  if (f.isFixed())
		        			  		f.setFixed(false);
					      }
		        	 }
		         }
		       });
		    pinbuttonpanel.add(unpinButton, BorderLayout.NORTH);
	   	    
	   	    // ################################ AREA RESIZING ###################################
	   	    // button to maximise/normalise the window area in which the graph is visible
	   	    
	   	    // If the browser is IE, then make some onclick javascript to do the actual resize
	   	    if (!isSnippet && CohereApplet.isIE)
	   	    {
		   	    // Built only outside snippet mode and when CohereApplet.isIE is set.
		   	    final JButton fullScreenButton = new JButton(fullicon);
			    fullScreenButton.setToolTipText("Make Network View Full Screen");
			    fullScreenButton.setName("Full Screen"); // starts smaller and get bigger
			    
			    fullScreenButton.addActionListener(new ActionListener() {
			         public void actionPerformed(ActionEvent evt) {
			        	 // The button name holds the state. "Full Screen" means the view is
			        	 // currently at normal size and this click enlarges it.
			        	 if (fullScreenButton.getName().equals("Full Screen"))
			        	 {
			        		 JSObject win = JSObject.getWindow(CohereApplet.ME);
			            	 // Calls a function in the page hosting the applet, passing a fixed
			            	 // string.
			            	 win.eval("fullScreenApplet('silly')");
			            	fullScreenButton.setToolTipText("Make Network View normal Size");
				            fullScreenButton.setName("Normal Size");
				            fullScreenButton.setIcon(normalicon);
			        	 }
			        	 else
			        	 {
			        		 JSObject win = JSObject.getWindow(CohereApplet.ME);
			            	 win.eval("smallScreenApplet('silly')");
			            	fullScreenButton.setToolTipText("Make Network View Full Screen");
				            fullScreenButton.setName("Full Screen");
				            fullScreenButton.setIcon(fullicon);
			        	 }
			         }
			       });
	
			    pinbuttonpanel.add(fullScreenButton, BorderLayout.NORTH);
	   	    }
        }
	  	catch (Exception e)
        {
	  		e.printStackTrace();
	  		System.out.println("Exception=" + e);
        }
        
        FlowLayout flow = new FlowLayout();
        flow.setHgap(2);
        flow.setVgap(0);
        flow.setAlignment(FlowLayout.LEFT);
        JPanel mainpanel = new JPanel(flow);
        mainpanel.setBackground(Color.white);
        mainpanel.add(buttonpanel);
        mainpanel.add(zoombuttonpanel);
        mainpanel.add(pinbuttonpanel);
        mainpanel.add(infobuttonpanel);
        
        // -- main panel --

        FlowLayout flow2 = new FlowLayout();
        flow2.setHgap(0);
        flow2.setVgap(2);
        flow2.setAlignment(FlowLayout.LEFT);
        JPanel panel = new JPanel(flow2);
        panel.setBackground(Color.white);
        panel.setBorder(null);
        panel.add(fpanel);
        panel.add(mainpanel);   
        
        // Put the graph panel together
        
        split.setBottomComponent(display);
        split.setTopComponent(panel);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(false);
        split.setDividerLocation(splitPosition);
        
        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);

        // ------------------------------------------------
        
	    // set the default graph
	    setGraph(g, label);
    } // prepareView

    
    public void createDisplay()
    {
		display = new CohereDisplay(m_vis);

		// A fixed 630 by 600 size, panned by half of it, so the origin starts at the display's
		// centre.
		display.setSize(630,600);
		display.pan(315, 300);
		
        display.setForeground(Color.GRAY);
        display.setBackground(Color.WHITE);
		
		// main interaction
		display.addControlListener(new CohereControl(split, this));
		// Focus is set on a single click.
		display.addControlListener(new FocusControl(1));
	    
	    // graph handling
		display.addControlListener(new DragControl());
        display.addControlListener(new PanControl());
        display.addControlListener(new ZoomControl());
        display.addControlListener(new WheelZoomControl());
        // zoom to fit control
        fitToPage = new ZoomToFitControl();
        // Fit to page triggers only over the background, not over an item.
        fitToPage.setZoomOverItem(false);
        display.addControlListener(fitToPage);
        display.addControlListener(new NeighborHighlightControl());

    }
    
    // zoom in or out of the visualisation
	public void zoom(double zoom)
	{
		// Zoom is centred on the middle of the display. Requests made while a transform is
		// animating are dropped.
		Point2D point = new Point(display.getWidth()/2, display.getHeight()/2);

		// make sure that the display is not waiting for another transformation
		if (!display.isTranformInProgress()) // In case we're in the middle of another animation (e.g. double-click)
		{
			// Doesn't allow zoom below a scale of 0.001
			double scale = display.getScale();
			// The factor is shrunk so the resulting scale stays within 0.001 to 75. Example: at
			// scale 60 a factor of 1.5 would give 90, so the factor becomes 1.25 and the scale
			// lands on 75.
			double result = scale * zoom;
	
			if (result < 0.001)
				zoom =  0.001/scale;
			
			// Doesn't allow zoom beyond a scale of 75
			else if (result > 75)
				zoom = 75/scale;
			
			display.zoom(point, zoom);  
			
			display.repaint();
		    
		}
	}

	/**
	 * Recreating the display drops any zoom and pan. The new display must be put back into the
	 * split, or the old one stays visible.
	 */
	public void resetDisplayToDefault()
	{
    	// recreate the display to reset any magnification
    	createDisplay();
    	
    	// move display to centre selected node
    	gotoSelectedNode();
    	
    	split.setDividerLocation(splitPosition);
    	split.setBottomComponent(display);
    	split.repaint();
	}
	
	/**
	 * Afterwards display is null until createDisplay runs again, so only fitToPage tolerates being
	 * called before that.
	 */
	public void clear()
	{
		display.removeAll();
		display = null;
	}
	
	/**
	 * Forces item bounds and rendering to be recomputed before repainting.
	 */
	public void validateDisplay()
	{
		m_vis.invalidateAll();
		m_vis.repaint();
	}
	
    
	/**
     * Switch the graph visible in the view to a new graph.
     * @param g the graph to view
     * @param label the data field to label the nodes with
     */
    public void setGraph(Graph g, String label) {
        // update labeling

		DefaultRendererFactory drf = (DefaultRendererFactory)
			m_vis.getRendererFactory();
		((LabelRenderer)drf.getDefaultRenderer()).setTextField(label);

		m_graph = g;
		// The old group is removed first so that adding under the same name replaces the previous
		// graph.
		m_vis.removeGroup(graph);
		m_visualGraph = m_vis.addGraph(graph, g);

		// In snippet mode edges are made non-interactive.
		if (!isSnippet)
		  // make the edges interactive
		  m_vis.setValue(edges, null, VisualItem.INTERACTIVE, Boolean.TRUE);
		else
		  m_vis.setValue(edges, null, VisualItem.INTERACTIVE, Boolean.FALSE);

		// let's just add all the nodes to the focus group
	    int count = m_visualGraph.getNodeCount();
	    // Every node joins the focus group and is unpinned, so a rebuilt graph starts with nothing
	    // fixed.
	    for (int i = 0; i < count; i++)
	    {
	    	VisualItem f = (VisualItem)m_visualGraph.getNode(i);
	    		m_vis.getGroup(Visualization.FOCUS_ITEMS).addTuple(f);
	    	
	    	f.setFixed(false);
	    }
	    
	    // move to the first node in the graph, if there is one
	    if (count > 0)
	    {
	    	VisualItem f = (VisualItem)m_visualGraph.getNode(0);
	    	Point2D t = new Point2D.Double(f.getX(), f.getY());
	    	display.panToAbs(t);
	    }

        // assign the colors
		m_vis.run("draw");
    } // setGraph
    
    
    // move the currently selected node to the centre of the view
    public void gotoSelectedNode()
    {
    	// Centres on the selected node and pins it. With no selection it falls back to the most
    	// connected node and makes that the selection. Outside snippet mode it also reports that
    	// node to the page through setIdea. It does nothing when neither exists.
    	if (null != selectedNode)
    	{
    		selectedNode.setFixed(true);
    		Point2D t = new Point2D.Double(selectedNode.getX(), selectedNode.getY());
    		display.animatePanToAbs(t, 2000);
    	}
    	else if (!mostConnectedNode.equals(""))
    	{
    		// make the most connected node the focal point, so we have something when we start
    		VisualItem f = getNodeForID(mostConnectedNode);
    		if (null != f)
    		{
        		selectedNode = f;
        		selectedNode.setFixed(true);
        		
	    		// pan to the node
	    		Point2D t = new Point2D.Double(f.getX(), f.getY());
	    		display.animatePanToAbs(t, 2000);
	    		
	    		if (!isSnippet)
	    		{
			        // communicate with js in the interface
					JSObject win = JSObject.getWindow(CohereApplet.ME);
					win.call("setIdea", new Object[] { mostConnectedNode });
			        
	    		}
    		}
    	}
    } // gotoSelectedNode
    
    // allow the cohere applet to set the focal idea
    public void setFocalNode(String nodeid)
    {
    	// An unknown id sets both fields to null, so gotoSelectedNode then falls back to the most
    	// connected node.
    	selectedNode = getNodeForID(nodeid);
		focalNode = getNodeForID(nodeid);
    	
    	// make sure that the display sees the result of the focus
		repaint();
    }
    
    // go from idea id to idea node
    private VisualItem getNodeForID(String id)
    {
    	// checkNodes gives a nodesTable row, which is the node's NODE_KEY in the visual graph.
    	// Returns null for an unknown id or before prepareGraph.
    	int focalRow = -1;
		if (checkNodes.containsKey(id) && null != nodesTable)
		{
			Integer row = (Integer)checkNodes.get(id);
			focalRow = row.intValue();
		}
	    
		if (focalRow > -1)
		{
			return (VisualItem)m_visualGraph.getNodeFromKey(focalRow);
		}
		else
			return null;
    }

	// prep the tables for the graph
	public void prepareGraph(String user)
	{
		// if sorting snippet, user will be set to "snippet", but behaviour differs.
		
		if ("snippet".equals(user))
			isSnippet = true;
		else if (null != user && !user.equals(""))
			currentUserID = user;
		else
			currentUserID = null;
		
		// The user "snippet" turns snippet mode on and leaves currentUserID as it was. This method
		// never turns snippet mode off.
		Schema nodeSchema = new Schema();
		Schema multiNodesSchema = new Schema();
		Schema edgeSchema = new Schema();

		nodeSchema.addColumn(NODE_LABEL, String.class);				
		nodeSchema.addColumn(NODE_DESCRIPTION, String.class);				
		nodeSchema.addColumn(NODE_CREATION_DATE, double.class);				
		nodeSchema.addColumn(NODE_USER, String.class);				
	    nodeSchema.addColumn(NODE_ID, String.class);
	    nodeSchema.addColumn(NODE_TYPE, String.class);
	    nodeSchema.addColumn(NODE_OTHERCONNECTIONS, int.class);	
	    nodeSchema.addColumn(NODE_KEY, int.class);
	    
	    // Same columns as nodeSchema but NODE_KEY, plus PARENT_ROW, the nodesTable row that a
	    // folded duplicate belongs to.
	    multiNodesSchema.addColumn(NODE_LABEL, String.class);				
	    multiNodesSchema.addColumn(NODE_DESCRIPTION, String.class);				
	    multiNodesSchema.addColumn(NODE_CREATION_DATE, double.class);				
	    multiNodesSchema.addColumn(NODE_USER, String.class);				
	    multiNodesSchema.addColumn(NODE_ID, String.class);
	    multiNodesSchema.addColumn(NODE_TYPE, String.class);
	    multiNodesSchema.addColumn(PARENT_ROW, int.class);
	    multiNodesSchema.addColumn(NODE_OTHERCONNECTIONS, int.class);
    
	    // EDGE_SRC and EDGE_TRG are prefuse's default source and target keys. They hold nodesTable
	    // row numbers, which the Graph built in displayGraph joins to the nodes' NODE_KEY.
	    edgeSchema.addColumn(EDGE_SRC, int.class);
        edgeSchema.addColumn(EDGE_TRG, int.class);
        edgeSchema.addColumn(EDGE_LABEL, String.class);
        edgeSchema.addColumn(EDGE_CREATION_DATE, double.class);
        edgeSchema.addColumn(EDGE_USER, String.class);	
        edgeSchema.addColumn(EDGE_TRIPLE_ID, String.class);
        edgeSchema.addColumn(EDGE_SOURCE_ROLE, String.class);
        edgeSchema.addColumn(EDGE_TARGET_ROLE, String.class);
        edgeSchema.addColumn(EDGE_LINK_GROUP, String.class);

	    nodesTable = nodeSchema.instantiate();
	    multiNodesTable = multiNodesSchema.instantiate();
	    edgesTable = edgeSchema.instantiate();
	    
	    // The lookups and counts are reset together with the tables, so ids from a previous graph
	    // cannot map to rows of the new one.
	    checkNodes.clear();
	    multiCheck.clear();
	    connectionCount.clear();
	    mostConnectedNode = "";
		mostConnectedCount = 0;
		selectedNode = null;
	}
	
	// empty the graph view temporarily - to be reloaded again by displayGraph
	public void hideGraph()
	{
		// Tables and visualization are left untouched, and displayGraph rebuilds the panel
		// contents.
		removeAll();
	}

	// refresh the view after nodes and edges added
	public void displayGraph()
	{
		displayGraph(null);
	}
	
	// refresh the view after nodes and edges added, centring on focus idea
	public void displayGraph(String focalid)
	{
		if (null != nodesTable && null != edgesTable)
		{
			boolean directed = true;
			
			// multiNodesTable is not part of this graph. Duplicates show only through their shared
			// node.
			Graph graph = new Graph(nodesTable, edgesTable, directed, NODE_KEY, EDGE_SRC, EDGE_TRG);
			
			// Rebuilds the whole view, visualization and display included, from the current
			// tables. Nothing happens before prepareGraph.
			prepareView(graph, NODE_LABEL);
			
			validateDisplay();
			
			// the rebuilt view has new items: select the same idea among them, unless it was removed
			if (null != selectedNode)
				selectedNode = selectedNode.isValid() ? getNodeForID(selectedNode.getString(NODE_ID)) : null;
			
			// focus on the requested idea, if any
			if (null != focalid)
			{
				// Set before gotoSelectedNode so a requested idea wins over the most connected
				// node.
				setFocalNode(focalid);
			}
			
			gotoSelectedNode();
		}

		
	}
    
	// fit the whole graph into the view, optionally repeated on a timer
	public void fitToPage(boolean needsTimer)
	{
		if (null != display)
		{
			if (needsTimer)
			{
				int delay = 3000; //milliseconds
			      ActionListener taskPerformer = new ActionListener() {
			          public void actionPerformed(ActionEvent evt)
			          {
			        	 // Ticks come every 3 seconds, the first after 3 seconds. Ticks one to
			        	 // three fit the view, and the fourth, at about 12 seconds, stops the
			        	 // timer and resets the count.
			        	 if (timerLoopCount == 3)
			        	 {
			        		 timer.stop();
					    	 timerLoopCount = 0;
			        	 }
			        	 else
			        	 {
				    		 Rectangle2D bounds = m_vis.getBounds(Visualization.ALL_ITEMS);
							 GraphicsLib.expand(bounds, 50 + (int)(1/display.getScale()));
							 DisplayLib.fitViewToBounds(display, bounds, 2000);
							 timerLoopCount++;
			        	 }
			          }
			      };
			      
			      // A new request stops any running timer and restarts the count, so only one
			      // timer fits the view at a time.
			      if (null != timer)
			      {
			    	  timer.stop();
			    	  timerLoopCount = 0;
			    	  timer = null;
			      }
			      
			      timer = new Timer(delay, taskPerformer);
			      timer.setInitialDelay(delay);
			      timer.setRepeats(true);
			      timer.start();
			}
		
			else//no timer
			{
				Rectangle2D bounds = m_vis.getBounds(Visualization.ALL_ITEMS);

				// Expand rectangle to encompass node blobs and some padding.
				GraphicsLib.expand(bounds, 50 + (int)(1/display.getScale()));
		
				DisplayLib.fitViewToBounds(display, bounds, 2000);
			}
		}
	}

	/**
	 * Adds a node unless its id is already known or prepareGraph has not run. The label must not
	 * be null. A label that matches an existing node's label, ignoring case, does not get its own
	 * graph node. Its id is mapped to that node's row, the row is marked MULTI_NODE, and its
	 * details go into multiNodesTable. Example: "Idea" with id a1 takes row 0. "IDEA" with id b7
	 * then maps b7 to row 0 and gets a multiNodesTable record with PARENT_ROW 0.
	 */
	public void addNode(String sId, String label, String sContent, String sCreator, double dCreation, int otherConnections)
	{
		// make sure we don't ever double-up
		if (!checkNodes.containsKey(sId) && null != nodesTable)
		{
			// Every new id starts at zero connections, including ids folded into a multi-node.
			// Their counts stay separate from the first id's count.
			connectionCount.put(sId, new Integer(0));
			
			int currentNodeRow;
		  	String lowerLabel = label.toLowerCase();

			if (multiCheck.containsKey(lowerLabel))//already got one
		   	{
				int row = ((Integer)multiCheck.get(lowerLabel)).intValue();
				nodesTable.set(row, NODE_TYPE, MULTI_NODE);
				// The duplicate id resolves to the shared row, so lookups and edges for it land on
				// the same graph node.
				checkNodes.put(sId, new Integer(row));
				currentNodeRow = multiNodesTable.addRow();
				multiNodesTable.setString(currentNodeRow, NODE_LABEL, label);
				multiNodesTable.setString(currentNodeRow, NODE_DESCRIPTION, sContent);
				multiNodesTable.setDouble(currentNodeRow, NODE_CREATION_DATE, dCreation);
				multiNodesTable.setString(currentNodeRow, NODE_USER, sCreator);
				multiNodesTable.setString(currentNodeRow, NODE_ID, sId);
				multiNodesTable.setString(currentNodeRow, NODE_TYPE, PLAIN_NODE);
				multiNodesTable.setInt(currentNodeRow, PARENT_ROW, row);
				multiNodesTable.setInt(currentNodeRow, NODE_OTHERCONNECTIONS, otherConnections);
		   	}
		   	else
		   	{
		   		currentNodeRow = nodesTable.addRow();
		   		checkNodes.put(sId, new Integer(currentNodeRow));
		   		// Only the first id seen for a label is stored here, so later duplicates always
		   		// attach to that row.
		   		multiCheck.put(lowerLabel, new Integer(currentNodeRow));
		   		nodesTable.setString(currentNodeRow, NODE_LABEL, label);
		   		nodesTable.setString(currentNodeRow, NODE_DESCRIPTION, sContent);
		   		nodesTable.setDouble(currentNodeRow, NODE_CREATION_DATE, dCreation);
		   		nodesTable.setString(currentNodeRow, NODE_USER, sCreator);
		   		nodesTable.setString(currentNodeRow, NODE_ID, sId);
		   		nodesTable.setString(currentNodeRow, NODE_TYPE, PLAIN_NODE);
		   		nodesTable.setInt(currentNodeRow, NODE_OTHERCONNECTIONS, otherConnections);
		   		nodesTable.setInt(currentNodeRow, NODE_KEY, currentNodeRow);
		   	}
		}
	} // addNode

	// add an edge between two nodes
	
	public void addEdge(String sId, String sNodeSourceID, String sNodeTargetID, String sType, String linkLabel,
			double dCreation, String sCreator, String sourceRole, String targetRole)
	{
		// keep track of connectivity for most connected node
		
		if (connectionCount.containsKey(sNodeSourceID))
		{
			// Counts are updated before the table checks below, so ids never added as nodes are
			// still counted and can become mostConnectedNode. Example: edges A→B then B→C give
			// A=1, B=2, C=1. A becomes most connected on the first edge and B takes over on the
			// second.
			int count = ((Integer)connectionCount.get(sNodeSourceID)).intValue();
			count++;
			
			// Strictly greater, so a tie keeps the node that reached the count first.
			if (count > mostConnectedCount)
			{
				mostConnectedNode = sNodeSourceID;
				mostConnectedCount = count;
			}
			
			connectionCount.put(sNodeSourceID, new Integer(count)); 
		}
		else
		{
			connectionCount.put(sNodeSourceID, new Integer(1));
			
			// Only the very first endpoint counted takes the lead at 1. After that a newcomer
			// needs a second edge to overtake.
			if (mostConnectedCount == 0)
			{
				mostConnectedNode = sNodeSourceID;
				mostConnectedCount = 1;
			}
		}
		
		if (connectionCount.containsKey(sNodeTargetID))
		{
			int count = ((Integer)connectionCount.get(sNodeTargetID)).intValue();
			count++;
			
			if (count > mostConnectedCount)
			{
				mostConnectedNode = sNodeTargetID;
				mostConnectedCount = count;
			}
			
			connectionCount.put(sNodeTargetID, new Integer(count)); 
		}
		else
		{
			// now check if this is the most connected node we've seen in parsing
			// 1 is the least connected we've become
			
			connectionCount.put(sNodeTargetID, new Integer(1));
			
			if (mostConnectedCount == 0)
			{
				mostConnectedNode = sNodeTargetID;
				mostConnectedCount = 1;
			}
		}
		
		if (null != edgesTable)
		{
			int srcID = -1;

			if (checkNodes.containsKey(sNodeSourceID))
			{
				Integer i = (Integer)checkNodes.get(sNodeSourceID);
				srcID = i.intValue();
			}
			
			int trgID = -1;

			if (checkNodes.containsKey(sNodeTargetID))
			{
				Integer i = (Integer)checkNodes.get(sNodeTargetID);
				trgID = i.intValue();
			}
			
			// Endpoints are nodesTable rows taken from checkNodes. An edge from a folded duplicate
			// such as b7 above gets EDGE_SRC 0.
			if (srcID > -1 && trgID > -1)
		   	{
		   		int currentEdgeRow = edgesTable.addRow();
				edgesTable.setInt(currentEdgeRow, EDGE_SRC, srcID);
				edgesTable.setInt(currentEdgeRow, EDGE_TRG, trgID);
				edgesTable.setString(currentEdgeRow, EDGE_LABEL, linkLabel);
				edgesTable.setDouble(currentEdgeRow, EDGE_CREATION_DATE, dCreation);				
				edgesTable.setString(currentEdgeRow, EDGE_USER, sCreator);				
				edgesTable.setString(currentEdgeRow, EDGE_TRIPLE_ID, sId);
				edgesTable.setString(currentEdgeRow, EDGE_SOURCE_ROLE, sourceRole);
				edgesTable.setString(currentEdgeRow, EDGE_TARGET_ROLE, targetRole);
				edgesTable.setString(currentEdgeRow, EDGE_LINK_GROUP, sType);				
		   	}
		}
	} // addEdge

	
	public void removeNode(String sNodeID)
	{
		if (null != nodesTable)
		{
			Tuple node = getNode(sNodeID);
			
			if (null != node)
			{
				// Every edge touching the node goes through removeEdge, which also drops any end
				// node left with no edges, possibly this one.
				int row = node.getRow();
				
				// we need to remove the links (and return the associated edges)
		    	Vector v = getEdgesForNode(row);
		    	int count = v.size();
		    	Tuple tuple = null;
		    	
		    	for (int i = 0; i < count; i++)
		    	{
		    		tuple = (Tuple)v.elementAt(i);
		    		if (null != tuple)
		    			removeEdge(tuple);
		    	}
	
	    		// now we can remove the node
		    	
		    	node = getNode(sNodeID);
		    	// The node is looked up again because removing its last edge may already have
		    	// removed it.
		    	if (null != node)
		    		removeNodeRow(node.getRow());
			}
		}
	} // removeNode
	
	// remove an edge by its triple id
	public void removeEdge(String sId)
	{
		if (null != edgesTable)
		{
			// For an unknown id this is null, and removeEdge then does nothing.
			Tuple edge = getEdge(sId);
			removeEdge(edge);
		}
	} // removeEdge

	// remove an edge, and any of its end nodes left without edges
	public void removeEdge(Tuple edge)
	{
		// Removes the edge, then any end node left without edges. The edge row must go first, or
		// the remaining-edge count would still include it.
		if (null != edge && null != edgesTable)
		{
			// Endpoints are read before the row is removed.
			int srcid = edge.getInt(EDGE_SRC);
			int trgid = edge.getInt(EDGE_TRG);

			edgesTable.removeRow(edge.getRow());
	    	
	    	// we can also check if we should remove either of the nodes.
	    	Vector srctuples = getEdgesForNode(srcid);
	    	Vector trgtuples = getEdgesForNode(trgid);
	
	    	if (srctuples.size() == 0)
	    		removeNodeRow(srcid);
	    	if (trgtuples.size() == 0)
	    		removeNodeRow(trgid);
		}
	}
	
	// remove a node's row, and the ids and label that lead to it, so a later node may reuse them
	private void removeNodeRow(int row)
	{
		nodesTable.removeRow(row);
		checkNodes.values().removeAll(Collections.singleton(new Integer(row)));
		multiCheck.values().removeAll(Collections.singleton(new Integer(row)));
	}
	
	public void updateNode(String sId, String sName, String sCont, int conn)
	{
		// we can search the source data node table for a row with this id and then update its attributes.
		if (null != m_vis)
		{
			// Linear scan of the graph's node table. Only the first tuple with the id is changed,
			// and an unknown id changes nothing.
			TupleSet data = m_vis.getSourceData(nodes);
			Iterator tuples = data.tuples();
			while (tuples.hasNext())
			{
				Tuple tuple = (Tuple)tuples.next();
				// Tuples without a string NODE_ID are skipped.
				if (tuple.canGet(NODE_ID, String.class))
				{
					String NodeID = (String)tuple.get(NODE_ID);
					if (NodeID.equals(sId))
					{
						tuple.set(NODE_LABEL, sName);
						tuple.set(NODE_DESCRIPTION, sCont);
						tuple.set(NODE_OTHERCONNECTIONS, conn);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns the first node tuple with this id, or null when nothing matches or no view exists.
	 * Folded duplicate ids are not stored in this table, so they return null here even though
	 * getNodeForID resolves them.
	 */
	public Tuple getNode(String sId)
	{
		if (null != m_vis)
		{
			TupleSet data = m_vis.getSourceData(nodes);
			Iterator tuples = data.tuples();
			while (tuples.hasNext())
			{
				Tuple tuple = (Tuple)tuples.next();
				if (tuple.canGet(NODE_ID, String.class))
				{
					String NodeID = (String)tuple.get(NODE_ID);
					if (NodeID.equals(sId))
					{
						return tuple;
					}
				}
			}
		}
		return null;
	}
	
	// update an edge's end nodes, labels and roles
	public void updateEdge(String sId, String sNodeSourceID, String sNodeTargetID, String sType, String linkLabel, String sourceRole, String targetRole)
	{
		// we can search the source data edge table for a row with this id and then update its attributes.
		if (null != m_vis)
		{
			TupleSet data = m_vis.getSourceData(edges);
			Iterator tuples = data.tuples();
			while (tuples.hasNext())
			{
				Tuple tuple = (Tuple)tuples.next();
				if (tuple.canGet(EDGE_TRIPLE_ID, String.class))
				{
					String id = (String)tuple.get(EDGE_TRIPLE_ID);
					if (id.equals(sId))
					{
						// Both node ids must already be known. checkNodes gives their rows, also for
						// an id folded into a duplicate's row. The edge is repointed to those rows.
						int sourceRow = ((Integer)checkNodes.get(sNodeSourceID)).intValue();
						int targetRow = ((Integer)checkNodes.get(sNodeTargetID)).intValue();
						
						tuple.set(EDGE_SRC, sourceRow);
						tuple.set(EDGE_TRG, targetRow);
						tuple.set(EDGE_LABEL, linkLabel);
						tuple.set(EDGE_SOURCE_ROLE, sourceRole);
						tuple.set(EDGE_TARGET_ROLE, targetRole);
						tuple.set(EDGE_LINK_GROUP, sType);

						break;
					}
				}
			}
		}
	}

	/**
	 * Same search as getNode, keyed by EDGE_TRIPLE_ID. Returns null when there is no match.
	 */
	public Tuple getEdge(String sId)
	{
		if (null != m_vis)
		{
			TupleSet data = m_vis.getSourceData(edges);
			Iterator tuples = data.tuples();
			while (tuples.hasNext())
			{
				Tuple tuple = (Tuple)tuples.next();
				if (tuple.canGet(EDGE_TRIPLE_ID, String.class))
				{
					String id = (String)tuple.get(EDGE_TRIPLE_ID);
					if (id.equals(sId))
					{
						return tuple;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Collects every edge with this row at either end. A self-loop is listed once. The result is
	 * empty, never null, when nothing matches.
	 */
	public Vector getEdgesForNode(int nodeRow)
	{
		Vector reply = new Vector(10);
		if (null != m_vis)
		{
			TupleSet data = m_vis.getSourceData(edges);
	    	int srcid = -1, trgid = -1;
			Iterator tuples = data.tuples();
			while (tuples.hasNext())
			{
				Tuple tuple = (Tuple)tuples.next();
				// only tuples that have a source field
				if (tuple.canGet(EDGE_SRC, int.class))
				{
					srcid = tuple.getInt(EDGE_SRC);
					trgid = tuple.getInt(EDGE_TRG);
					if (srcid == nodeRow || trgid == nodeRow)
					{
						reply.addElement(tuple);
					}
				}
			}
		}
		return reply;
	}

	// --------------------------------------------------------
	
	public static void main(String[] argv) {
        UILib.setPlatformLookAndFeel();
        String datafile = null;
        String label = "label";
        // Arguments are an optional GraphML file and then an optional label field.
        if ( argv.length > 1 ) {
            // graph file given
            datafile = argv[0];   // graph file
            label = argv[1]; // node label
        } else if ( argv.length == 1 ) {
            // graph file given
            datafile = argv[0];
        }
        JFrame frame = demo(datafile, label);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }
    
    public static JFrame demo() {
        return demo((String)null, "label");
    }
    
    public static JFrame demo(String datafile, String label) {
        Graph g = null;
        // Without a file a 15 by 15 grid is shown, labelled by "label". With a file the label
        // argument is replaced by "Node Label". A read failure exits with status 1.
        if ( datafile == null ) {
            g = GraphLib.getGrid(15,15);
            label = "label";
        } else {
            try {
                g = new GraphMLReader().readGraph(datafile);
                label = "Node Label";
            } catch ( Exception e ) {
                e.printStackTrace();
                System.exit(1);
            }
        }
        return demo(g, label);
    }
    
    public static JFrame demo(Graph g, String label) {
        final CohereGraphView view = new CohereGraphView(g, label);
        JFrame frame = new JFrame("Compendium graphview");
        frame.setContentPane(view);
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(new OpenGraphAction(view));
        JMenuBar menubar = new JMenuBar();
        menubar.add(fileMenu);
        frame.setJMenuBar(menubar);
        frame.pack();
        frame.setVisible(true);
        // The layout animation runs only while the frame is active.
        frame.addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                view.m_vis.run("layout");
            }
            public void windowDeactivated(WindowEvent e) {
                view.m_vis.cancel("layout");
            }
        });
        return frame;
    }


    // help dialog

	public class HelpDialog extends JDialog
	{
		private javax.swing.JPanel mainPanel = null;
		/** the parent component */
	    private Component parentComp = null;
		private Container oContentPane = null;
	
	    public HelpDialog(javax.swing.JFrame parent, boolean modal)
	    {
	        super(parent, modal);
	        setTitle("Connection Net");
	        
	        // close the dialog when the window is closed
	        this.addWindowListener(new WindowAdapter()
	        {
	        	public void windowClosing(WindowEvent evt) 
	        	{
	        		onCancel();
	        	}
	        });
	
	        mainPanel = new javax.swing.JPanel();
	        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	        setContentPane(mainPanel);
	        
	        // Key Bindings on the JPanel
	        
	        // key 'ENTER'
	        
	        Action actionEnter = new CreateAction(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK);
	        
	        // WHEN_IN_FOCUSED_WINDOW makes these keys work wherever focus is in the dialog.
	        // Ctrl+Enter clicks the default button, and Escape or Ctrl+W closes.
	        mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK), "enter");
	        mainPanel.getActionMap().put("enter", actionEnter);
	        
	        // key 'ESCAPE'
	        
	        Action actionEscape = new CreateAction(KeyEvent.VK_ESCAPE, 0);
	        
	        mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
	        mainPanel.getActionMap().put("escape", actionEscape);
	
	        // key 'W'
	        
	        Action actionW = new CreateAction(KeyEvent.VK_W, KeyEvent.CTRL_MASK);
	        
	        mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK), "w");
	        mainPanel.getActionMap().put("w", actionW);
	        
	        mainPanel.setLayout(new BorderLayout());
	    
	        String sMessage = "<b>Background:</b><br><br>";
			
			sMessage += "&nbsp;&nbsp;&nbsp;<b>L-drag to pan</b><br>";
			sMessage += "&nbsp;&nbsp;&nbsp;<b>R-click</b> to fit network on screen (Apple-Click on Macs)<br>";
			sMessage += "&nbsp;&nbsp&nbsp;<b>R-drag to zoom in/out</b> (Apple-Drag on Macs)<br><br>";
			sMessage += "<b>Ideas:</b><br><br>";
			sMessage += "&nbsp;&nbsp;&nbsp;<b>L-click</b> to highlight what's connected<br>";
			sMessage += "&nbsp;&nbsp;&nbsp;<b>L-click</b> to view/edit its profile<br>";
			sMessage += "&nbsp;&nbsp;&nbsp;<b>Duplicate Ideas</b> (created by >1 user) have a border<br>";
			sMessage += "&nbsp;&nbsp;&nbsp;<b>R-click duplicate Ideas</b> to view profiles in Idea List<br><br>";
			sMessage += "<b>Connections:</b><br><br>";
			sMessage += "&nbsp;&nbsp;&nbsp;<b>Mouse over blobs</b> to view an Idea's role<br>";
			sMessage += "&nbsp;&nbsp;&nbsp;<b>R-click</b> to edit/copy/delete<br><br>";
			
	    	JEditorPane pane = new JEditorPane("text/html", sMessage);
	    	pane.setEditable(false);
	    	pane.setBackground(new JOptionPane().getBackground());
	    	pane.setFont(new Font("Arial", Font.PLAIN, 10));
	    	mainPanel.add(pane, BorderLayout.CENTER);
	        
	        // ok button
	        
	        final JButton button = new JButton("Close");
	        button.addActionListener(new ActionListener()
	        {
				public void actionPerformed(ActionEvent e) 
				{
					onCancel();
				}
	        });
	        
	        // Enter on the Close button also closes the dialog.
	        button.addKeyListener(new KeyAdapter()
	        {
	        	public void keyPressed(KeyEvent e)
	        	{
	        		if (e.getKeyCode() == KeyEvent.VK_ENTER)
	        			onCancel();
	        	}
	        });
	        
	        getRootPane().setDefaultButton(button);
	
	        JPanel buttonpanel = new JPanel();
	        buttonpanel.add(button);
	        mainPanel.add(buttonpanel, BorderLayout.SOUTH);
	        
	        pack();
	        
	        // make sure the screen refreshes again
	        requestFocus();
	        repaint();
	        button.requestFocus();
	    }
	
	    /**
		 * action for the dialog's key bindings
		 *
		 */
		private class CreateAction extends AbstractAction
		{
			private int nKey = 0;
			private int nModifier = 0;
			
			public CreateAction(int key, int modifier)
			{
				nKey = key;
				nModifier = modifier;
			}
			
			public void actionPerformed(ActionEvent evt)
			{
				// The action is chosen by the key and modifier given at construction. Any other
				// pair does nothing.
				if (nKey == KeyEvent.VK_ENTER && nModifier == KeyEvent.CTRL_MASK)
				{	
					onEnter();
				}
				else if ((nKey == KeyEvent.VK_ESCAPE && nModifier == 0)
						|| (nKey == KeyEvent.VK_W && nModifier == KeyEvent.CTRL_MASK))
				{		
					onCancel();
				}
			}
		}
		
		
		   public void onEnter() 
		    {
		        // Falls back to closing when no default button is set.
		        JButton oButton = this.getRootPane().getDefaultButton();
		        
		        if (oButton != null)
		        	oButton.doClick();
		        
		        else
		        {
		        	// close window
		        	onCancel();
		    	}
		    }
	
	        
		    /** Called by the cancel button to close the window */
		    public void onCancel() 
		    {
		        // The dialog and its frame are freed rather than kept, since each help click builds
		        // new ones.
		        setVisible(false);
		        dispose();
		        getOwner().dispose();
		    }
	
	}

	// graph action ////////////////////////////////////////////////////////////////////////////
	public static abstract class GraphMenuAction extends AbstractAction {
        private CohereGraphView m_view;
        public GraphMenuAction(String name,String accel,CohereGraphView view) {
            m_view = view;
            putValue(Action.NAME, name);
            putValue(Action.ACCELERATOR_KEY, 
                    KeyStroke.getKeyStroke(accel));
        }
        public void actionPerformed(ActionEvent e) {
            m_view.setGraph(getGraph(), "label");
        }
        /**
         * Subclasses supply the graph to show, which is always labelled by the "label" field.
         */
        protected abstract Graph getGraph();
    }
	
	public static class OpenGraphAction extends AbstractAction {
        private CohereGraphView m_view;
        public OpenGraphAction(CohereGraphView view) {
            m_view = view;
            putValue(Action.NAME, "Open File...");
            putValue(Action.ACCELERATOR_KEY, 
                    KeyStroke.getKeyStroke("ctrl O"));
        }
        public void actionPerformed(ActionEvent e) {
            // A null graph leaves the view unchanged. Loaded graphs are labelled by "Node Label".
            Graph g = IOLib.getGraphFile(m_view);
            if ( g == null )
                return;
            
            m_view.setGraph(g, "Node Label");
        }
    } // end of inner class OpenGraphAction
	

	
	   /** A utility method to display error messages in a dialog */
    
    public void displayError(String error)
    {
    	  JOptionPane.showMessageDialog (this, error, "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    public void displayError(String error, String sTitle)
    {
    	  JOptionPane.showMessageDialog (this, error, sTitle, JOptionPane.ERROR_MESSAGE);
    }
    
    /** A utility method to display message in a dialog */
    
    public void displayMessage(String message, String sTitle)
    {
    	JOptionPane.showMessageDialog (this, message, sTitle, JOptionPane.INFORMATION_MESSAGE);
    }
    

}
