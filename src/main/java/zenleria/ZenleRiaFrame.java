/*
 * The main window is a split pane with the GPX object tree on the left and the drawing panel on
 * the right. At startup one fixed GPX file is parsed into both the JTree and a GpxDataList. A
 * right-click menu on the tree offers three actions. Delete removes the selected nodes from the
 * Swing model and the matching objects from their parents' children. Save writes the first
 * top-level object to a fixed file. The test action reads a range from standard input and prints
 * range checks for the selected object.
 */
package zenleria;

import geo.GeoPos;
import geo.GeoRange;

import gpx.GpxDataList;
import gpx.GpxFile;
import gpx.GpxParser;
import gpx.Track;
import gpx.TrackPoint;
import gpx.TrackSegment;
import gpx.TreeableObject;
import gpx.WayPoint;

import java.awt.BasicStroke;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Iterator;
import java.util.Scanner;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdom2.DataConversionException;

public class ZenleRiaFrame extends JFrame {

    private JSplitPane jSplitPane1;
    private JMenuItem testInterfaceGeographical;
    private JPopupMenu treeContextMenu;
    private JMenuItem treeContextMenuItemDelete;
    private JMenuItem treeContextMenuItemSave;
    /**
     * A hidden root holding the plain label "Root". Its children are the top-level loaded objects,
     * and the delete action never removes it.
     */
    protected DefaultMutableTreeNode root;
    protected DefaultTreeModel treeModel;
    protected JTree tree;
    /**
     * The same list is handed to the parser and to the drawing panel, and the panel reads it again
     * at each repaint.
     */
    GpxDataList gdl;

    public ZenleRiaFrame() {
        // This order is required: initMyThings puts the tree and panel into the split pane and
        // popup built by initComponents.
        initComponents();
        initMyThings();
    }

   /**
    * Builds the popup menu and the layout. The split pane stays empty until initMyThings fills
    * both sides.
    */
   private void initComponents() {

        treeContextMenu = new JPopupMenu();
        treeContextMenuItemDelete = new JMenuItem();
        treeContextMenuItemSave = new JMenuItem();
        testInterfaceGeographical = new JMenuItem();
        jSplitPane1 = new JSplitPane();

        treeContextMenuItemDelete.setText("delete"); // NOI18N
        treeContextMenuItemDelete.setToolTipText("delete all selected items");
        treeContextMenuItemDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                treeContextMenuItemDeleteActionPerformed(evt);
            }
        });
        treeContextMenu.add(treeContextMenuItemDelete);

        treeContextMenuItemSave.setLabel("save");
        treeContextMenuItemSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                treeContextMenuItemSaveActionPerformed(evt);
            }
        });
        treeContextMenu.add(treeContextMenuItemSave);

        testInterfaceGeographical.setText("testInterfaceGeographical");
        testInterfaceGeographical.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                testInterfaceGeographicalActionPerformed(evt);
            }
        });
        treeContextMenu.add(testInterfaceGeographical);

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // The divider starts 400 pixels from the left edge.
        jSplitPane1.setDividerLocation(400);

        // Create a new Layout for this Frame
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The split pane stretches to fill the frame. It keeps a fixed 24-pixel gap on the right
        // and the default container gap at the bottom, with a preferred size of 1000 by 588.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 1000, Short.MAX_VALUE)
                .addGap(24, 24, 24))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes set above.
        pack();
    }

    private void treeContextMenuItemDeleteActionPerformed(ActionEvent evt) {
        //deletes a selected item from the tree
        //(all selected items from the tree if multiple items are selected)
        TreePath[] selectedPaths = tree.getSelectionPaths();
        // If nothing is selected, getSelectionPaths returns null and reading its length throws;
        // the catch makes that a no-op. A null parent object also lands there, but only after its
        // tree node has been removed.
        try{
            for(int i = 0; i < selectedPaths.length; i++){
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedPaths[i].getLastPathComponent();
                TreeableObject objToRemove = (TreeableObject)treeNode.getUserObject();
                // Compared by identity, so only the root node itself is protected.
                if ((treeNode) != root) { 	//verhindert das löschen des Root
                        treeModel.removeNodeFromParent(treeNode);
                        TreeableObject parentObj = objToRemove.getParent();
                        // ArrayList.remove(Object) removes just the first child that equals the
                        // object.
                        parentObj.deleteChild(objToRemove);
                }
            }
        } catch(NullPointerException e){
            //nichts ausgewählt oder kein Elternobjekt vorhanden
        }
        
        treeContextMenu.setVisible(false);
    }

    private void treeContextMenuItemSaveActionPerformed(ActionEvent evt) {
        //save the first element of the tree
        if (root.getChildCount() == 0) {
            treeContextMenu.setVisible(false);
            return;
        }
        DefaultMutableTreeNode gpxNode = (DefaultMutableTreeNode)root.getChildAt(0);
        // Assumes the first top-level node holds a GpxFile.
        GpxFile gpxFile = (GpxFile)gpxNode.getUserObject();
        try {
            // The file name is relative to the working directory.
            gpxFile.saveFileAs(new File("saved_file.gpx"));
        } catch (Exception ex) {
            // Any failure during writing is shown in an error dialog instead of being thrown.
            JOptionPane.showMessageDialog(this, "Error while writing gpx-file: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
        }

        treeContextMenu.setVisible(false);
    }

    private void testInterfaceGeographicalActionPerformed(ActionEvent evt) {
        //Testwerte anpassen

        TreePath selectedPath = tree.getSelectionPath();
        if (selectedPath == null) {
            return;
        }
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
        TreeableObject objToTest = (TreeableObject)treeNode.getUserObject();
        
        // The five values are read from standard input on the event thread, so the window does not
        // respond until all of them have been typed.
        Scanner sc = new Scanner(System.in);
        System.out.println("Gib die GeoRange ein, mit der getestet werden soll:");
        System.err.print("x1");
        double x1 = sc.nextDouble();
        System.err.print("y1");
        double y1 = sc.nextDouble();
        System.err.print("x2");
        double x2 = sc.nextDouble();
        System.err.print("y2");
        double y2 = sc.nextDouble(); 
        System.err.print("Zone");
        int zone = sc.nextInt();

        // The test range is built from the two entered corners and the zone.
        GeoRange grTest = new GeoRange(x1, y1, x2, y2, zone);

        //test on waypoint and trackpoint
        if(objToTest.getObjectType() == TreeableObject.WAYPOINT){
            WayPoint wayPt = (WayPoint)objToTest;
            System.out.println("Georange des Testobjects: " + wayPt.getGeoRange());
            System.out.println("Georange des Testobjekts im TestGeoRange: " + wayPt.inGeoRange(grTest));
        }
        if(objToTest.getObjectType() == TreeableObject.TRACKPOINT){
            TrackPoint trackPt = (TrackPoint)objToTest;
            System.out.println("Georange des Testobjects: " + trackPt.getGeoRange());
            System.out.println("Georange des Testobjekts im TestGeoRange: " + trackPt.inGeoRange(grTest));
        }
        if(objToTest.getObjectType() == TreeableObject.TRACK_SEGMENT){
            TrackSegment trkSeg = (TrackSegment)objToTest;
            System.out.println("Georange des Testobjects: " + trkSeg.getGeoRange());
            System.out.println("Georange des Testobjekts im TestGeoRange: " + trkSeg.inGeoRange(grTest));
            System.out.println("Georange des Testobjekts hat \u00dcberschneidung mit  TestGeoRange: " + trkSeg.partlyInGeoRange(grTest));
            // The reduced segment replaces the local reference, and its remaining track points are
            // printed one per line.
            trkSeg = (TrackSegment)trkSeg.reduceToGeoRange(grTest);
            Iterator it = trkSeg.getChildren().listIterator();
            while (it.hasNext()) {
                System.out.println(it.next());
            }
        }
        if(objToTest.getObjectType() == TreeableObject.TRACK){
            Track trk = (Track)objToTest;
            System.out.println("Georange des Testobjects: " + trk.getGeoRange());
            System.out.println("Georange des Testobjekts im TestGeoRange: " + trk.inGeoRange(grTest));
            System.out.println("Georange des Testobjekts hat \u00dcberschneidung mit  TestGeoRange: " + trk.partlyInGeoRange(grTest));
            // Each segment of the reduced track is printed, followed by its track points.
            trk = (Track)trk.reduceToGeoRange(grTest);
            Iterator it = trk.getChildren().listIterator();
            while(it.hasNext()){
                TrackSegment trkSeg = (TrackSegment)it.next();
                System.out.println(trkSeg);
                Iterator it1 = trkSeg.getChildren().listIterator();
                while(it1.hasNext()) {
                    System.out.println(it1.next());
                }
            }
        }
        // Repaints the left component, which is the tree's scroll pane, not the drawing panel.
        jSplitPane1.getLeftComponent().repaint();
    }

    private void initMyThings() {

        //Outputformat auf Geografisch stellen
        GeoPos.setOutputCoordSys(2);
        
        //initialize tree
        root = new DefaultMutableTreeNode("Root");
        treeModel = new DefaultTreeModel(root);
        tree = new JTree(treeModel);
        // Tooltips stay visible for 10000 ms. A JTree only shows its renderer's tooltips after it
        // has been registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().setDismissDelay(10000);
        ToolTipManager.sharedInstance().registerComponent(tree);
        // Hiding the root makes the loaded objects appear as the top-level rows.
        tree.setRootVisible(false);
        tree.setCellRenderer(new MyRenderer());

        // parse waypoints to tree
        gdl = new GpxDataList();
        // If the parser cannot be created it stays null, parsing is skipped, and the tree and data
        // list stay empty.
        GpxParser parser = null;
        try {
            // The file name is resolved against the working directory.
            parser = new GpxParser(new File("Huehnerchopf.gpx"));//Dateiname anpassen
        } catch (Exception ex) {
            System.out.println("Exception while creating parser: " + ex);
        }
        if (parser != null) {
            try {
                parser.parseTo(tree, gdl);
            } catch (DataConversionException ex) {
                System.out.println("Exception while parsing: " + ex);
            }
        }
        
        JScrollPane treeScrollPane = new JScrollPane(tree);
        jSplitPane1.setLeftComponent(treeScrollPane);
        
        // Created after parsing, because this constructor derives the displayed area from the data
        // at this point. Data loaded later does not change that area. Waypoints are drawn 6 pixels
        // wide, and the stroke is 3 pixels wide.
        GpxDrawPanel gdp = new GpxDrawPanel(gdl, 6, new BasicStroke(3.0f));
        jSplitPane1.setRightComponent(gdp);
        gdp.repaint();

        //JTree Rightclick
        MouseListener ml = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                tree.getRowForLocation(e.getX(), e.getY());
                // The path is null when the click misses every row.
                TreePath PathForClickedRow = tree.getPathForLocation(e.getX(), e.getY());
                if (e.getButton() == MouseEvent.BUTTON3) { //Button3 = Rechte Maustaste
                    TreePath[] selectedPaths = tree.getSelectionPaths();
                    try {
                        // With zero or one row selected, a right click moves the selection to the
                        // clicked row so the menu acts on it. With two or more, the selection is
                        // kept so delete applies to all of them. A null selection throws here and
                        // is handled the same way in the catch.
                        if (selectedPaths.length < 2) { //one or less elements selected
                            tree.setSelectionPath(PathForClickedRow);
                        }
                    } catch (NullPointerException npe) { //no element selected
                        tree.setSelectionPath(PathForClickedRow);
                    }

                    // The menu is placed 50 pixels to the right of the cursor in screen
                    // coordinates and shown directly, and a left click hides it again.
                    treeContextMenu.setLocation(e.getXOnScreen() + 50, e.getYOnScreen());
                    treeContextMenu.setVisible(true);
                } else if (e.getButton() == MouseEvent.BUTTON1) {
                    treeContextMenu.setVisible(false);
                }
            }
        };

        tree.addMouseListener(ml);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {


        // The frame is built and shown on the event dispatch thread, as Swing components require.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new ZenleRiaFrame().setVisible(true);
            }
        });
    }
}
