/*
 * Runs the main window of a map and gpx track tool. Calibrated maps (jpg or jpeg pictures through
 * a CalibrationDialog, kmz files read directly) go into the map tree, gpx files go into the gpx
 * tree and gpxDataList, and the selected map is drawn with the gpx data on a ZoomableGeoPanel.
 * Clicks on either tree or on the display set Globals.contextMenuMode and open one shared popup,
 * whose handlers act on the tree that mode names. Shared state lives in static Globals fields, and
 * the gpx tree is kept in step with gpxDataList by hand. main reads settings.txt before building
 * the frame, and closing the window deletes the temp directory, rewrites the settings and offers
 * to save changed gpx files.
 */
package evdazo;

import geo.CalibratedMap;
import geo.GeoPos;

import gpx.GpxDataList;
import gpx.GpxFile;
import gpx.GpxParser;
import gpx.Track;
import gpx.TrackSegment;
import gpx.TreeableCalMap;
import gpx.TreeableGpxObject;
import gpx.TreeableObject;
import gpx.WayPoint;

import helpers.Helpers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import zenleria.MyRenderer;

import selnenex.XmlKmzHelper;

public class OpenMapTrack20Frame extends JFrame {

    //variable declarations
    MyRenderer myRenderer;
    /**
     * Roots of the two tree models installed in initMyThings. affiliateMap inserts map nodes
     * directly under mapTreeRoot and getGpxTreeNodeFor searches from gpxTreeRoot, so both must
     * stay the actual roots of mapTreeModel and gpxTreeModel.
     */
    DefaultMutableTreeNode gpxTreeRoot;
    DefaultMutableTreeNode mapTreeRoot;
    /**
     * Node insertions and removals go through these models so that the JTrees receive change
     * events; changing the DefaultMutableTreeNode children directly would not notify the trees and
     * the views would fall out of step.
     */
    protected DefaultTreeModel gpxTreeModel;
    protected DefaultTreeModel mapTreeModel;
    /**
     * Drawing surface placed inside displayPanel; every zoom, shift, map switch and pixel-to-geo
     * lookup in this class goes through it.
     */
    ZoomableGeoPanel zgp;
    /**
     * Data side of the gpx tree, holding the loaded GpxFile objects. Open, save as, delete and the
     * edit dialog's OK update it together with gpxTreeModel, and an empty background map is sized
     * from its geo range.
     */
    GpxDataList gpxDataList;
    /**
     * Trim history for the track open in the edit dialog. It stays null until a track's dialog is
     * shown; showEditDialog then creates a fresh list, each trim button adds a version before
     * changing the track, and OkButtonActionPerformed clears it.
     */
    TrackTrimUndoList trackTrimUndoList;

    //Loads settings from settings.txt
    private static void loadSettings() {
        // Reads six lines in the order rewriteSettings writes them: maximum kmz pixel count,
        // output coordinate system number, current directory, device gpx directory, device kmz
        // directory and operating system. A missing file, a file with fewer lines (readLine
        // returns null and new Integer throws) or non-numeric first lines all land in the catch,
        // which resets every value to its default, including values already read. The literal "not
        // specified" marks a value the user has not set yet.
        FileReader fr = null;
        try {
            fr = new FileReader("settings.txt");
            BufferedReader br = new BufferedReader(fr);
            Globals.maxKmzPixelNumber = new Integer(br.readLine());
            GeoPos.setOutputCoordSys(new Integer(br.readLine()));
            Globals.currentDirectory = br.readLine();
            // A stored current directory of "not specified" is replaced by the user's home
            // directory, so the file chooser starts in an existing folder.
            if ("not specified".equals(Globals.currentDirectory)) {
                Globals.currentDirectory = System.getProperty("user.home");
            }
            Globals.deviceGpxDirectory = br.readLine();
            Globals.deviceKmzDirectory = br.readLine();
            Globals.operatingSystem = br.readLine();
            // Any one of the three device values still unset counts as a first start; it only
            // shows a hint and loading goes on with the values that were read.
            if (Globals.deviceGpxDirectory.equals("not specified") || Globals.deviceKmzDirectory.equals("not specified") || Globals.operatingSystem.equals("not specified")) {
                JOptionPane.showMessageDialog(null, "First start of Programm? \n Please give Information about where to save kmz-maps and gpx-files on your gps device \n" +
                        "and specify your operating System \n" + "Plug in your gps-device and click edit/options", null, JOptionPane.PLAIN_MESSAGE);
            }
            br.close();
            fr.close();
        } catch (Exception ex) {
            String message = String.format("%s%n%s", "Error while reading settings file: " + ex, "Standard settings are used. Please plug in your gps-device and click edit/options");
            JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
            // Defaults are 1000000 kmz pixels and output coordinate system 1, which showEditDialog
            // and readDataFromPropertiesDialog treat as UTM with a zone.
            Globals.maxKmzPixelNumber = 1000000;
            GeoPos.setOutputCoordSys(1);
            Globals.currentDirectory = System.getProperty("user.home");
            Globals.deviceGpxDirectory = "not specified";
            Globals.deviceKmzDirectory = "not specified";
            Globals.operatingSystem = "not specified";
        }
    }

    /** Creates new form OpenMapTrack20Frame */
    public OpenMapTrack20Frame() {
        // initComponents has to run first: initMyThings replaces the tree models, joins the radio
        // buttons and adds the ZoomableGeoPanel to the displayPanel that initComponents creates.
        initComponents();
        initMyThings();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds every widget and wires each listener to one of the private handler methods below.
        // The popup menu, propertiesDialog and aboutDialog are only built here; handlers show them
        // later.
        jFileChooser1 = new javax.swing.JFileChooser();
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPopupMenu1 = new javax.swing.JPopupMenu();
        cmOpenMenuItem = new javax.swing.JMenuItem();
        cmSaveMenuItem = new javax.swing.JMenuItem();
        cmSaveAsMenuItem = new javax.swing.JMenuItem();
        cmExportMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        cmCopyMenuItem = new javax.swing.JMenuItem();
        cmCutMenuItem = new javax.swing.JMenuItem();
        cmDeleteMenuItem = new javax.swing.JMenuItem();
        cmEditMenuItem = new javax.swing.JMenuItem();
        cmNewWptMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        cmZoomShowAllMenuItem = new javax.swing.JMenuItem();
        cmZoomMapSizeMenuItem = new javax.swing.JMenuItem();
        ColorChoserPanel = new javax.swing.JPanel();
        colorLabel = new javax.swing.JLabel();
        colorButtonsPanel = new javax.swing.JPanel();
        redButton = new javax.swing.JToggleButton();
        blueButton = new javax.swing.JToggleButton();
        greenButton = new javax.swing.JToggleButton();
        magentaButton = new javax.swing.JToggleButton();
        cyanButton = new javax.swing.JToggleButton();
        yellowButton = new javax.swing.JToggleButton();
        propertiesDialog = new javax.swing.JDialog();
        OkPanel = new javax.swing.JPanel();
        OkButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        nameAndFilePanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        nameTextField = new javax.swing.JTextField();
        containingFileLabel = new javax.swing.JLabel();
        gpxFilesComboBox = new javax.swing.JComboBox<>();
        commentLabel = new javax.swing.JLabel();
        commentTextField = new javax.swing.JTextField();
        pointPanel = new javax.swing.JPanel();
        xLabel = new javax.swing.JLabel();
        yLabel = new javax.swing.JLabel();
        xTextField = new javax.swing.JTextField();
        yTextField = new javax.swing.JTextField();
        zoneLabel = new javax.swing.JLabel();
        zoneTextField = new javax.swing.JTextField();
        elevationLabel = new javax.swing.JLabel();
        elevationTextField = new javax.swing.JTextField();
        coordSysLabel = new javax.swing.JLabel();
        colorChooserButtonGroup = new javax.swing.ButtonGroup();
        trackPanel = new javax.swing.JPanel();
        trackLabel2 = new javax.swing.JLabel();
        trackLabel3 = new javax.swing.JLabel();
        trackLabel4 = new javax.swing.JLabel();
        trackLabel5 = new javax.swing.JLabel();
        trackLabel6 = new javax.swing.JLabel();
        trackSliderSize = new javax.swing.JSlider();
        trackSliderStandstill = new javax.swing.JSlider();
        trackLabel7 = new javax.swing.JLabel();
        trackTextFieldStep = new javax.swing.JTextField();
        trackTextFieldStandstill = new javax.swing.JTextField();
        trackLabel9 = new javax.swing.JLabel();
        trackLabel10 = new javax.swing.JLabel();
        trackButtonSize = new javax.swing.JButton();
        trackButtonStandstill = new javax.swing.JButton();
        trackButtonRunaways = new javax.swing.JButton();
        trackButtonAll = new javax.swing.JButton();
        jMenuItem1 = new javax.swing.JMenuItem();
        aboutDialog = new javax.swing.JDialog();
        jPanel1 = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jTextArea1 = new javax.swing.JTextArea();
        horizontalSplitPane = new javax.swing.JSplitPane();
        rightPanel = new javax.swing.JPanel();
        infoPanel = new javax.swing.JPanel();
        zoomSlider = new javax.swing.JSlider();
        zoomLabel = new javax.swing.JLabel();
        coordLabel = new javax.swing.JLabel();
        coordTextField = new javax.swing.JTextField();
        fillLabel1 = new javax.swing.JLabel();
        fillLabel2 = new javax.swing.JLabel();
        editRadioButton = new javax.swing.JRadioButton();
        zoomRadioButton = new javax.swing.JRadioButton();
        displayPanel = new javax.swing.JPanel();
        StatusbarPanel = new javax.swing.JPanel();
        imgCoordLabel = new javax.swing.JLabel();
        panelCoordLabel = new javax.swing.JLabel();
        currentGeoRangeLabel = new javax.swing.JLabel();
        verticalSplitPane = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        gpxTree = new javax.swing.JTree();
        jScrollPane2 = new javax.swing.JScrollPane();
        mapTree = new javax.swing.JTree();
        jMenuBar1 = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        fmOpenMenuItem = new javax.swing.JMenuItem();
        editMenu = new javax.swing.JMenu();
        emOptionsMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        aboutMenuItem = new javax.swing.JMenuItem();

        // One popup menu serves the map tree, the gpx tree and the display panel. showContextMenu
        // enables, disables and relabels its items before each show, and the save, save as and
        // delete handlers read Globals.contextMenuMode to tell which tree they act on.
        cmOpenMenuItem.setText("open kmz-file (calibrated map)");
        cmOpenMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmOpenMenuItemActionPerformed(evt);
            }
        });
        jPopupMenu1.add(cmOpenMenuItem);

        cmSaveMenuItem.setText("save");
        cmSaveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmSaveMenuItemActionPerformed(evt);
            }
        });
        jPopupMenu1.add(cmSaveMenuItem);

        cmSaveAsMenuItem.setText("save as");
        cmSaveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmSaveAsMenuItemActionPerformed(evt);
            }
        });
        jPopupMenu1.add(cmSaveAsMenuItem);

        cmExportMenuItem.setText("export to device");
        cmExportMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmExportMenuItemActionPerformed(evt);
            }
        });
        jPopupMenu1.add(cmExportMenuItem);
        jPopupMenu1.add(jSeparator3);

        cmCopyMenuItem.setText("copy");
        cmCopyMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmCopyMenuItemActionPerformed(evt);
            }
        });
        jPopupMenu1.add(cmCopyMenuItem);

        cmCutMenuItem.setText("cut");
        jPopupMenu1.add(cmCutMenuItem);

        cmDeleteMenuItem.setText("delete");
        cmDeleteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmDeleteMenuItemActionPerformed(evt);
            }
        });
        jPopupMenu1.add(cmDeleteMenuItem);

        cmEditMenuItem.setText("edit");
        cmEditMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmEditMenuItemActionPerformed(evt);
            }
        });
        jPopupMenu1.add(cmEditMenuItem);

        cmNewWptMenuItem.setText("new waypoint here");
        cmNewWptMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmNewWptMenuItemActionPerformed(evt);
            }
        });
        jPopupMenu1.add(cmNewWptMenuItem);
        jPopupMenu1.add(jSeparator1);

        cmZoomShowAllMenuItem.setText("zoom: show all");
        jPopupMenu1.add(cmZoomShowAllMenuItem);

        cmZoomMapSizeMenuItem.setText("zoom to map size");
        cmZoomMapSizeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmZoomMapSizeMenuItemActionPerformed(evt);
            }
        });
        jPopupMenu1.add(cmZoomMapSizeMenuItem);

        ColorChoserPanel.setBorder(BorderFactory.createEtchedBorder());
        ColorChoserPanel.setMinimumSize(new java.awt.Dimension(100, 200));
        ColorChoserPanel.setPreferredSize(new java.awt.Dimension(100, 200));
        ColorChoserPanel.setLayout(new java.awt.BorderLayout());

        colorLabel.setText("Color");
        ColorChoserPanel.add(colorLabel, java.awt.BorderLayout.NORTH);

        colorButtonsPanel.setMaximumSize(new java.awt.Dimension(100, 250));
        colorButtonsPanel.setMinimumSize(new java.awt.Dimension(60, 200));
        colorButtonsPanel.setPreferredSize(new java.awt.Dimension(100, 200));
        colorButtonsPanel.setLayout(new java.awt.GridLayout(6, 1, 5, 5));

        // The colorChooserButtonGroup filled further down keeps one colour toggle selected at a
        // time, starting with red; each toggle's handler copies its colour into
        // Globals.currentColor.
        redButton.setForeground(new java.awt.Color(255, 0, 0));
        redButton.setSelected(true);
        redButton.setText("red");
        redButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                redButtonActionPerformed(evt);
            }
        });
        colorButtonsPanel.add(redButton);

        blueButton.setForeground(new java.awt.Color(0, 0, 255));
        blueButton.setText("blue");
        blueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                blueButtonActionPerformed(evt);
            }
        });
        colorButtonsPanel.add(blueButton);

        greenButton.setForeground(new java.awt.Color(0, 255, 0));
        greenButton.setText("green");
        greenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                greenButtonActionPerformed(evt);
            }
        });
        colorButtonsPanel.add(greenButton);

        magentaButton.setForeground(new java.awt.Color(255, 0, 255));
        magentaButton.setText("magenta");
        magentaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                magentaButtonActionPerformed(evt);
            }
        });
        colorButtonsPanel.add(magentaButton);

        cyanButton.setForeground(new java.awt.Color(0, 255, 255));
        cyanButton.setText("cyan");
        cyanButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cyanButtonActionPerformed(evt);
            }
        });
        colorButtonsPanel.add(cyanButton);

        yellowButton.setForeground(new java.awt.Color(255, 255, 0));
        yellowButton.setText("yellow");
        yellowButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                yellowButtonActionPerformed(evt);
            }
        });
        colorButtonsPanel.add(yellowButton);

        ColorChoserPanel.add(colorButtonsPanel, java.awt.BorderLayout.CENTER);

        // propertiesDialog is application-modal, so the setVisible(true) call in showEditDialog
        // blocks until OK or cancel hides it again. showEditDialog refills its north and centre
        // areas for each object type.
        propertiesDialog.setTitle("edit");
        propertiesDialog.setMinimumSize(new java.awt.Dimension(500, 350));
        propertiesDialog.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);

        OkPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        OkPanel.setMinimumSize(new java.awt.Dimension(200, 50));
        OkPanel.setPreferredSize(new java.awt.Dimension(276, 50));

        OkButton.setText("OK");
        OkButton.setMaximumSize(new java.awt.Dimension(80, 25));
        OkButton.setMinimumSize(new java.awt.Dimension(80, 25));
        OkButton.setPreferredSize(new java.awt.Dimension(80, 25));
        OkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OkButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout OkPanelLayout = new javax.swing.GroupLayout(OkPanel);
        OkPanel.setLayout(OkPanelLayout);
        OkPanelLayout.setHorizontalGroup(
            OkPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(OkPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(OkButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 88, Short.MAX_VALUE)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        OkPanelLayout.setVerticalGroup(
            OkPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(OkPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(OkPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(OkButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton))
                .addContainerGap(9, Short.MAX_VALUE))
        );

        propertiesDialog.getContentPane().add(OkPanel, java.awt.BorderLayout.SOUTH);

        nameAndFilePanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        nameAndFilePanel.setMinimumSize(new java.awt.Dimension(100, 120));
        nameAndFilePanel.setPreferredSize(new java.awt.Dimension(500, 120));
        nameAndFilePanel.setLayout(new java.awt.GridBagLayout());

        nameLabel.setText("name");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        nameAndFilePanel.add(nameLabel, gridBagConstraints);

        nameTextField.setText("name");
        nameTextField.setMinimumSize(new java.awt.Dimension(100, 19));
        nameTextField.setPreferredSize(new java.awt.Dimension(300, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        nameAndFilePanel.add(nameTextField, gridBagConstraints);

        containingFileLabel.setText("containing file");
        containingFileLabel.setToolTipText("the gpx file containing the gpx object that is currently edited");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        nameAndFilePanel.add(containingFileLabel, gridBagConstraints);

        // "new file" is the first combo item for new objects; OkButtonActionPerformed compares the
        // selected item with this exact text to decide whether a new gpx file has to be created.
        gpxFilesComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "new file" }));
        gpxFilesComboBox.setToolTipText("choose another gpx file for the currently edited gpx object");
        gpxFilesComboBox.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        nameAndFilePanel.add(gpxFilesComboBox, gridBagConstraints);

        commentLabel.setText("comment");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        nameAndFilePanel.add(commentLabel, gridBagConstraints);

        commentTextField.setText("comment");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        nameAndFilePanel.add(commentTextField, gridBagConstraints);

        pointPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        pointPanel.setMinimumSize(new java.awt.Dimension(300, 200));
        pointPanel.setPreferredSize(new java.awt.Dimension(400, 200));
        pointPanel.setLayout(new java.awt.GridBagLayout());

        xLabel.setText("x value:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        pointPanel.add(xLabel, gridBagConstraints);

        yLabel.setText("y value:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        pointPanel.add(yLabel, gridBagConstraints);

        xTextField.setText("0.0000000");
        xTextField.setMinimumSize(new java.awt.Dimension(100, 19));
        xTextField.setPreferredSize(new java.awt.Dimension(100, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 30);
        pointPanel.add(xTextField, gridBagConstraints);

        yTextField.setText("0.0000000");
        yTextField.setMinimumSize(new java.awt.Dimension(100, 19));
        yTextField.setPreferredSize(new java.awt.Dimension(100, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        pointPanel.add(yTextField, gridBagConstraints);

        zoneLabel.setText("zone:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        pointPanel.add(zoneLabel, gridBagConstraints);

        zoneTextField.setText("00");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 30);
        pointPanel.add(zoneTextField, gridBagConstraints);

        elevationLabel.setText("elevation");
        elevationLabel.setToolTipText("-1000 means: no value available");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
        pointPanel.add(elevationLabel, gridBagConstraints);

        // -1000 is the no-elevation marker named in the tooltip; showEditDialog overwrites this
        // text with the waypoint's elevation cut to a whole number.
        elevationTextField.setText("-1000");
        elevationTextField.setToolTipText("-1000 means: no value available");
        elevationTextField.setMinimumSize(new java.awt.Dimension(100, 19));
        elevationTextField.setPreferredSize(new java.awt.Dimension(100, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LAST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
        pointPanel.add(elevationTextField, gridBagConstraints);

        // Spans all four grid columns; showEditDialog retitles it to name the coordinate system
        // that the x and y fields use.
        coordSysLabel.setText("coordinates");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
        pointPanel.add(coordSysLabel, gridBagConstraints);

        // Grouping makes the six colour toggles mutually exclusive, which setColorChooserTo relies
        // on when it selects one of them.
        colorChooserButtonGroup.add(redButton);
        colorChooserButtonGroup.add(blueButton);
        colorChooserButtonGroup.add(greenButton);
        colorChooserButtonGroup.add(magentaButton);
        colorChooserButtonGroup.add(cyanButton);
        colorChooserButtonGroup.add(yellowButton);

        trackPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "trim the track"));
        trackPanel.setMinimumSize(new java.awt.Dimension(500, 150));
        trackPanel.setPreferredSize(new java.awt.Dimension(500, 150));
        trackPanel.setLayout(new java.awt.GridBagLayout());

        trackLabel2.setText("reduce size");
        trackLabel2.setToolTipText("reduce number of trackpoints to given percentage");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        trackPanel.add(trackLabel2, gridBagConstraints);

        trackLabel3.setText("reduce standstill");
        trackLabel3.setToolTipText("delete trackpoints with a distance less than the given value to both of their neigbours");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        trackPanel.add(trackLabel3, gridBagConstraints);

        trackLabel4.setText("delete runaways");
        trackLabel4.setToolTipText("delete waypoints with more than the given distance to both of their neighbours");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 20, 0);
        trackPanel.add(trackLabel4, gridBagConstraints);

        trackLabel5.setText("slightly");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        trackPanel.add(trackLabel5, gridBagConstraints);

        trackLabel6.setText("hard");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        trackPanel.add(trackLabel6, gridBagConstraints);

        // The size step runs from 2 to 10 in whole steps. The slider's DefaultBoundedRangeModel
        // clamps values outside that range, so the setValue(1) in showEditDialog lands on 2.
        trackSliderSize.setMajorTickSpacing(2);
        trackSliderSize.setMaximum(10);
        trackSliderSize.setMinimum(2);
        trackSliderSize.setMinorTickSpacing(1);
        trackSliderSize.setSnapToTicks(true);
        trackSliderSize.setToolTipText("step 2 means \"keep every second point\", step 10 \"keep ervery tenth\". ");
        trackSliderSize.setMinimumSize(new java.awt.Dimension(120, 16));
        trackSliderSize.setPreferredSize(new java.awt.Dimension(150, 16));
        // Moving the slider copies its value into trackTextFieldStep, but the go button parses the
        // text field, so a number typed there by hand is the one that is used.
        trackSliderSize.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                trackSliderSizeStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        trackPanel.add(trackSliderSize, gridBagConstraints);

        // Standstill slider from 0 to 10 with snapping to whole steps; its value is mirrored into
        // trackTextFieldStandstill, which the go button parses as a double next to the "m" label.
        trackSliderStandstill.setMajorTickSpacing(5);
        trackSliderStandstill.setMaximum(10);
        trackSliderStandstill.setMinorTickSpacing(1);
        trackSliderStandstill.setSnapToTicks(true);
        trackSliderStandstill.setToolTipText("delete trackpoints with a distance less than the given value to both of their neigbours");
        trackSliderStandstill.setValue(5);
        trackSliderStandstill.setMinimumSize(new java.awt.Dimension(120, 16));
        trackSliderStandstill.setPreferredSize(new java.awt.Dimension(150, 16));
        trackSliderStandstill.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                trackSliderStandstillStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        trackPanel.add(trackSliderStandstill, gridBagConstraints);

        trackLabel7.setText("<");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        trackPanel.add(trackLabel7, gridBagConstraints);

        trackTextFieldStep.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        trackTextFieldStep.setText("2");
        trackTextFieldStep.setToolTipText("step 2 means \"keep every second point\", step 10 \"keep ervery tenth\". ");
        trackTextFieldStep.setMinimumSize(new java.awt.Dimension(40, 19));
        trackTextFieldStep.setPreferredSize(new java.awt.Dimension(40, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        trackPanel.add(trackTextFieldStep, gridBagConstraints);

        trackTextFieldStandstill.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        trackTextFieldStandstill.setText("5");
        trackTextFieldStandstill.setMinimumSize(new java.awt.Dimension(40, 19));
        trackTextFieldStandstill.setPreferredSize(new java.awt.Dimension(40, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        trackPanel.add(trackTextFieldStandstill, gridBagConstraints);

        trackLabel9.setText("step");
        trackLabel9.setToolTipText("step 2 means \"keep every second point\", step 10 \"keep ervery tenth\". ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        trackPanel.add(trackLabel9, gridBagConstraints);

        trackLabel10.setText("m");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        trackPanel.add(trackLabel10, gridBagConstraints);

        trackButtonSize.setText("go");
        trackButtonSize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                trackButtonSizeActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        trackPanel.add(trackButtonSize, gridBagConstraints);

        trackButtonStandstill.setText("go");
        trackButtonStandstill.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                trackButtonStandstillActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        trackPanel.add(trackButtonStandstill, gridBagConstraints);

        trackButtonRunaways.setText("go");
        trackButtonRunaways.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                trackButtonRunawaysActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 20, 0);
        trackPanel.add(trackButtonRunaways, gridBagConstraints);

        trackButtonAll.setText("go");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 20, 10);
        trackPanel.add(trackButtonAll, gridBagConstraints);

        jMenuItem1.setText("jMenuItem1");

        aboutDialog.setMinimumSize(new java.awt.Dimension(580, 500));

        jPanel1.setMinimumSize(new java.awt.Dimension(211, 80));
        jPanel1.setPreferredSize(new java.awt.Dimension(576, 120));
        jPanel1.setLayout(new java.awt.BorderLayout());

        titleLabel.setFont(new java.awt.Font("Dialog", 1, 24)); // NOI18N
        titleLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        titleLabel.setText("OpenMapTrack");
        titleLabel.setMaximumSize(new java.awt.Dimension(1000, 100));
        titleLabel.setMinimumSize(new java.awt.Dimension(580, 50));
        titleLabel.setPreferredSize(new java.awt.Dimension(580, 70));
        jPanel1.add(titleLabel, java.awt.BorderLayout.CENTER);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("copyright (C) 2013 Jane Doe");
        jLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabel1.setMaximumSize(new java.awt.Dimension(1930, 60));
        jLabel1.setMinimumSize(new java.awt.Dimension(580, 30));
        jLabel1.setPreferredSize(new java.awt.Dimension(580, 50));
        jPanel1.add(jLabel1, java.awt.BorderLayout.SOUTH);

        aboutDialog.getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_START);

        jPanel2.setPreferredSize(new java.awt.Dimension(550, 400));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jTextArea1.setBackground(UIManager.getDefaults().getColor("Label.background"));
        jTextArea1.setColumns(20);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setText("This program is free software: you can redistribute it and/or modify it under the terms of the GNU General Public License as published by the Free Software Foundation, either version 3 of the License, or (at your option) any later version.\n\nThis program is distributed in the hope that it will be useful, but WITHOUT ANY WARRANTY; without even the implied warranty of MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the GNU General Public License for more details.\n\nYou should have received a copy of the GNU General Public License along with this program.  If not, see <http://www.gnu.org/licenses/>.\n\nThis program uses parts of the packages \"com.jhlabs.map\" and \"com.jhlabs.map.proj\" written by John Roe (Copyright 2006) which are published under the Apache License, Version 2.0. \n\nIf you use this program to calibrate maps for your gps device bear in mind that there might be some copyright on the maps you use. It is your own responsibility to respect those copyrights.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setMargin(new java.awt.Insets(10, 10, 10, 10));
        jPanel2.add(jTextArea1, java.awt.BorderLayout.PAGE_START);

        aboutDialog.getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        // DO_NOTHING_ON_CLOSE hands window closing entirely to formWindowClosing, which ends the
        // process itself with System.exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        horizontalSplitPane.setDividerLocation(300);
        horizontalSplitPane.setMinimumSize(new java.awt.Dimension(100, 100));
        horizontalSplitPane.setPreferredSize(new java.awt.Dimension(100, 100));

        rightPanel.setLayout(new java.awt.BorderLayout());

        infoPanel.setLayout(new java.awt.GridBagLayout());

        // The slider value is the zoom factor in percent: 100 is factor 1.0 and the maximum 500 is
        // 5.0. Only mouse drags on it are handled, by zoomSliderMouseDragged; refreshZoomSlider
        // moves the knob when the zoom changes elsewhere.
        zoomSlider.setMaximum(500);
        zoomSlider.setValue(100);
        zoomSlider.setMinimumSize(new java.awt.Dimension(100, 16));
        zoomSlider.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                zoomSliderMouseDragged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 5.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        infoPanel.add(zoomSlider, gridBagConstraints);

        zoomLabel.setText("Zoom: 100%");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        infoPanel.add(zoomLabel, gridBagConstraints);

        coordLabel.setText("Coordinates");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 206;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        infoPanel.add(coordLabel, gridBagConstraints);

        coordTextField.setText("no calibrated map or track on screen");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 287;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        infoPanel.add(coordTextField, gridBagConstraints);

        fillLabel1.setMaximumSize(new java.awt.Dimension(100, 10));
        fillLabel1.setMinimumSize(new java.awt.Dimension(10, 10));
        fillLabel1.setPreferredSize(new java.awt.Dimension(30, 10));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        infoPanel.add(fillLabel1, gridBagConstraints);

        fillLabel2.setMaximumSize(new java.awt.Dimension(100, 10));
        fillLabel2.setMinimumSize(new java.awt.Dimension(10, 10));
        fillLabel2.setPreferredSize(new java.awt.Dimension(30, 10));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        infoPanel.add(fillLabel2, gridBagConstraints);

        // The two radio buttons are joined into buttonGroup1 in initMyThings. Their handlers set
        // Globals.displayMode to 2 for edit or 1 for zoom and drag, and the display panel handlers
        // and showContextMenu check that value.
        editRadioButton.setToolTipText("<html>\nEdit gpx-data (waypoints, etc.)<BR>\nYou may right-click on objects to get a context menu.<BR>\nTo select objects left-click or draw up a rectangle.");
        editRadioButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/evdazo/editIcon.gif"))); // NOI18N
        editRadioButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/evdazo/editIcon_pressed.gif"))); // NOI18N
        editRadioButton.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/evdazo/editIcon_pressed.gif"))); // NOI18N
        editRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        infoPanel.add(editRadioButton, gridBagConstraints);

        zoomRadioButton.setToolTipText("<html>\nZoom and shift the map image. <BR>\nUse mouse wheel or slider to zoom and left mouse button to drag.");
        zoomRadioButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/evdazo/zoomIcon.gif"))); // NOI18N
        zoomRadioButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/evdazo/zoomIcon_pressed.gif"))); // NOI18N
        zoomRadioButton.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/evdazo/zoomIcon_pressed.gif"))); // NOI18N
        zoomRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        infoPanel.add(zoomRadioButton, gridBagConstraints);

        rightPanel.add(infoPanel, java.awt.BorderLayout.NORTH);

        displayPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        displayPanel.setMinimumSize(new java.awt.Dimension(100, 50));
        displayPanel.setPreferredSize(new java.awt.Dimension(300, 100));
        // All mouse input on displayPanel reaches the handlers below; wheel zoom, dragging and the
        // display popup only act while Globals.displayMode is 1.
        displayPanel.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                displayPanelMouseWheelMoved(evt);
            }
        });
        displayPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                displayPanelMousePressed(evt);
            }
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                displayPanelMouseClicked(evt);
            }
        });
        displayPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                displayPanelComponentResized(evt);
            }
        });
        displayPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                displayPanelMouseMoved(evt);
            }
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                displayPanelMouseDragged(evt);
            }
        });

        javax.swing.GroupLayout displayPanelLayout = new javax.swing.GroupLayout(displayPanel);
        displayPanel.setLayout(displayPanelLayout);
        displayPanelLayout.setHorizontalGroup(
            displayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 682, Short.MAX_VALUE)
        );
        displayPanelLayout.setVerticalGroup(
            displayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 437, Short.MAX_VALUE)
        );

        rightPanel.add(displayPanel, java.awt.BorderLayout.CENTER);

        StatusbarPanel.setPreferredSize(new java.awt.Dimension(686, 20));
        StatusbarPanel.setLayout(new java.awt.BorderLayout());

        imgCoordLabel.setFont(new java.awt.Font("Dialog", 0, 8)); // NOI18N
        imgCoordLabel.setText("...");
        imgCoordLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        imgCoordLabel.setMaximumSize(new java.awt.Dimension(400, 15));
        imgCoordLabel.setMinimumSize(new java.awt.Dimension(100, 15));
        StatusbarPanel.add(imgCoordLabel, java.awt.BorderLayout.WEST);

        panelCoordLabel.setFont(new java.awt.Font("Dialog", 0, 8)); // NOI18N
        panelCoordLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        panelCoordLabel.setText("...");
        panelCoordLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        panelCoordLabel.setMaximumSize(new java.awt.Dimension(400, 15));
        StatusbarPanel.add(panelCoordLabel, java.awt.BorderLayout.CENTER);

        currentGeoRangeLabel.setFont(new java.awt.Font("Dialog", 0, 8)); // NOI18N
        currentGeoRangeLabel.setText("...");
        currentGeoRangeLabel.setMaximumSize(new java.awt.Dimension(400, 15));
        StatusbarPanel.add(currentGeoRangeLabel, java.awt.BorderLayout.EAST);

        rightPanel.add(StatusbarPanel, java.awt.BorderLayout.PAGE_END);

        horizontalSplitPane.setRightComponent(rightPanel);

        verticalSplitPane.setDividerLocation(300);
        verticalSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        // This model and the one for mapTree are placeholders; initMyThings installs new
        // DefaultTreeModels whose roots are kept in fields.
        gpxTree.setModel(new javax.swing.tree.DefaultTreeModel(
            new javax.swing.tree.DefaultMutableTreeNode("gpx data")
        ));
        // Right clicks open the popup, and every selection change rebuilds Globals.gpxSelection
        // through gpxTreeValueChanged.
        gpxTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                gpxTreeMouseClicked(evt);
            }
        });
        gpxTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                gpxTreeValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(gpxTree);

        verticalSplitPane.setTopComponent(jScrollPane1);

        mapTree.setModel(new javax.swing.tree.DefaultTreeModel(
            new javax.swing.tree.DefaultMutableTreeNode("maps")
        ));
        mapTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                mapTreeMouseClicked(evt);
            }
        });
        mapTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                mapTreeValueChanged(evt);
            }
        });
        jScrollPane2.setViewportView(mapTree);

        verticalSplitPane.setBottomComponent(jScrollPane2);

        horizontalSplitPane.setLeftComponent(verticalSplitPane);

        fileMenu.setText("File");

        fmOpenMenuItem.setText("open");
        fmOpenMenuItem.setToolTipText("");
        fmOpenMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fmOpenMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(fmOpenMenuItem);

        jMenuBar1.add(fileMenu);

        editMenu.setText("Edit");

        emOptionsMenuItem.setText("options");
        emOptionsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                emOptionsMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(emOptionsMenuItem);

        jMenuBar1.add(editMenu);

        helpMenu.setText("Help");

        aboutMenuItem.setText("about");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        jMenuBar1.add(helpMenu);

        setJMenuBar(jMenuBar1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(horizontalSplitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 997, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(horizontalSplitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 528, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens each file picked in a multi-select dialog and handles it by extension: jpg or jpeg
     * goes through a modal calibration dialog, kmz is read as an already calibrated map and gpx is
     * parsed into gpxTree and gpxDataList. Extensions are compared case-sensitively, so a name
     * ending in ".JPG" matches no branch and is passed over without a message. A file that fails
     * shows an error and the loop moves on to the next one.
     */
    private void fmOpenMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        String fileNameWithoutExtension = null;
        String name = null;
        // A new chooser is created on every call, starting in the remembered directory.
        jFileChooser1 = new JFileChooser(Globals.currentDirectory);
        jFileChooser1.setMultiSelectionEnabled(true);
        int returnVal = jFileChooser1.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] filesToOpen = jFileChooser1.getSelectedFiles();
            // The first selected file's folder becomes the next starting directory.
            Globals.currentDirectory = filesToOpen[0].getParent();
            for (int i = 0; i < filesToOpen.length; i++) {
                name = filesToOpen[i].getName();
                //open pictures
                if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                    // The base name drops the extension: "alps.jpg" loses 4 characters and
                    // "alps.jpeg" loses 5, both giving "alps".
                    if (name.endsWith(".jpg")) {
                        fileNameWithoutExtension = name.substring(0, name.length() - 4);
                    }
                    if (name.endsWith(".jpeg")) {
                        fileNameWithoutExtension = name.substring(0, name.length() - 5);
                    }
                    TreeableCalMap tcm = null;
                    try {
                        // setModal(true) makes setVisible block until the calibration dialog
                        // closes, so calibrate() runs on the finished input; an exception from it
                        // leaves tcm null and no map is added.
                        CalibrationDialog calDialog = new CalibrationDialog(filesToOpen[i]);
                        calDialog.setModal(true);
                        calDialog.setVisible(true);
                        tcm = new TreeableCalMap(calDialog.calibrate());
                        tcm.getCalMap().setName(fileNameWithoutExtension);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, "Map was not calibrated (" + ex + ")", "Error", JOptionPane.ERROR_MESSAGE);
                    } finally {
                        // Settings are rewritten after each picture, whether calibration succeeded
                        // or failed.
                        rewriteSettings();
                    }
                    if (tcm != null) {
                        affiliateMap(tcm);
                    }
                } //open kmz-files
                else if (name.endsWith(".kmz")) {
                    CalibratedMap cm = null;
                    TreeableCalMap tcm = null;
                    try {
                        // The operating system value from the settings is passed through to the
                        // kmz reader.
                        cm = XmlKmzHelper.readKmzFile(filesToOpen[i], Globals.operatingSystem);
                        tcm = new TreeableCalMap(cm);
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(this, "Error while opening " + filesToOpen[i].getName() + "(" + e + ")", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    if (tcm != null) {
                        affiliateMap(tcm);
                    }
                } else if (name.endsWith(".gpx")) {
                    //using new GpxParser instance
                    GpxParser parser = null;
                    try {
                        parser = new GpxParser(filesToOpen[i]);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, "Error while opening " + filesToOpen[i].getName() + "(" + ex + ")", "Error", JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    try {
                        // A file that cannot be parsed is left out with continue, so no background
                        // map is made for it.
                        parser.parseTo(gpxTree, gpxDataList);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, "Error while opening " + filesToOpen[i].getName() + "(" + ex + ")", "Error", JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    // With gpx data but no map, an empty calibrated map covering the geo range of
                    // all of gpxDataList is created, written into the temp directory and read back
                    // from temp/emptyMap.kmz, so that path has to match the file name writeKmzFile
                    // gives this map. If reading fails, cm still holds the in-memory map from
                    // createEmptyMap, and that map is passed to affiliateMap. Later gpx files skip
                    // this branch because mapLoaded is then true.
                    if (!Globals.mapLoaded) {
                        CalibratedMap cm = CalibratedMap.createEmptyMap(gpxDataList.getGeoRange());
                        try {
                            XmlKmzHelper.writeKmzFile(cm, "temp", Globals.operatingSystem);
                        } catch (Exception ex) {
                            System.out.println("Exception while writing temporary kmz file for empty background map:  " + ex);
                        }
                        try {
                            cm = XmlKmzHelper.readKmzFile(new File("temp/emptyMap.kmz"), "linux");
                        } catch (Exception ex) {
                            System.out.println("Exception while reading temporary kmz file for empty background map:  " + ex);
                        }
                        TreeableCalMap tcm = new TreeableCalMap(cm);
                        affiliateMap(tcm);
                        Globals.mapLoaded = true;
                        Globals.gpxDataLoaded = true;
                    }
                }
            }
            // One repaint after the loop covers every map and gpx file just added.
            zgp.repaint();
        }
    }

    /**
     * Mirrors zgp's zoom factor as a percentage: factor 1.25 gives slider value 125 and label
     * "125". The slider's model keeps the knob at most at 500, while the label shows the uncapped
     * number.
     */
    private void refreshZoomSlider() {
        zoomSlider.setValue((int) (zgp.getZoomFactor() * 100));
        zoomLabel.setText(new Integer((int) (zgp.getZoomFactor() * 100)).toString());
    }

    private void emOptionsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Once the dialog returns, the coordinate label is retitled with the current output
        // coordinate system.
        new SettingsDialog(this, true).setVisible(true);
        coordLabel.setText("Coordinates (" + GeoPos.getOutputCoordSysString() + ")");
    }

    /**
     * In zoom mode each drag event shifts the map by the movement since the previous event and
     * then stores the current point as the new reference. Example: a press at (100,100) and a drag
     * to (110,95) shift by (10,-5); a next event at (112,95) shifts only by (2,0).
     */
    private void displayPanelMouseDragged(java.awt.event.MouseEvent evt) {
        if (Globals.displayMode == 1) {
            Point start = new Point(zgp.getLastMousePressedPos().x, zgp.getLastMousePressedPos().y);
            zgp.setLastMousePressedPos(new Point(evt.getX(), evt.getY()));
            zgp.shift(evt.getX() - start.x, evt.getY() - start.y);
        }
    }

    /**
     * Stores the press point in the panel, so the first drag shift is measured from here.
     */
    private void displayPanelMousePressed(java.awt.event.MouseEvent evt) {
        Point pos = new Point(evt.getX(), evt.getY());
        zgp.setLastMousePressedPos(pos);
    }

    private void editRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Globals.displayMode = 2;
    }

    private void zoomRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Globals.displayMode = 1;
    }

    /**
     * Each wheel notch changes the zoom factor by a tenth: rotation 1 turns 1.0 into 1.1 and
     * rotation -1 turns it into 0.9. A result of 0.05 or less is dropped, so from 0.1 a further
     * notch with rotation -1 gives 0.0 and leaves the zoom unchanged. The image pixel under the
     * cursor is passed along with the new factor.
     */
    private void displayPanelMouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
        if (Globals.displayMode == 1) {
            double z = zgp.getZoomFactor();
            double notches = evt.getWheelRotation();
            z += notches / 10;
            if (z > 0.05) {
                zgp.zoom(z, zgp.getImagePixel(new Point(evt.getX(), evt.getY())));
                refreshZoomSlider();
            }
        }
    }

    /**
     * Runs only with a map loaded, because the calibrated map turns the image pixel under the
     * cursor into a geographic position; the status bar also shows panel pixel, image pixel and
     * the displayed geo range.
     */
    private void displayPanelMouseMoved(java.awt.event.MouseEvent evt) {
        if (Globals.mapLoaded) {
            coordTextField.setText(zgp.getCalMap().getPosAtPixel(zgp.getImagePixel(evt.getPoint())).toString());
            currentGeoRangeLabel.setText(zgp.getCurrentDisplayGeoRange().toString());
            panelCoordLabel.setText("Panel-coords: " + evt.getPoint().toString());
            imgCoordLabel.setText("img-coords: " + zgp.getImagePixel(evt.getPoint()).toString());
        }
    }

    /**
     * Slider value 250 zooms to factor 2.5, passing the image pixel at the centre of zgp; the
     * label shows the raw percent value.
     */
    private void zoomSliderMouseDragged(java.awt.event.MouseEvent evt) {
        int zfInt = zoomSlider.getValue();
        zoomLabel.setText(new Integer(zfInt).toString());
        zgp.zoom(zfInt / 100.0, zgp.getImagePixel(new Point(zgp.getWidth() / 2, zgp.getHeight() / 2)));
    }

    /**
     * Right click only: sets contextMenuMode to 2 and opens the menu for gpx objects and gpx
     * files, not for the root or empty space. The clicked node is selected only when it is not
     * already selected, so right-clicking inside a multi-selection keeps that selection for
     * delete, save or copy.
     */
    private void gpxTreeMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getButton() == MouseEvent.BUTTON3) {
            Globals.contextMenuMode = 2;
            TreePath path = gpxTree.getPathForLocation(evt.getX(), evt.getY());
            if (path != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (node.getUserObject() instanceof TreeableGpxObject || node.getUserObject() instanceof GpxFile) {
                    if (!gpxTree.isPathSelected(path)) {
                        gpxTree.setSelectionPath(path);
                    }
                    showContextMenu(evt);
                }
            }
        }
    }

    /**
     * A right click selects the clicked map node when it is not yet selected and then opens the
     * popup in every case, also on empty space or the root; showContextMenu decides from the
     * current selection which items it offers.
     */
    private void mapTreeMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getButton() == MouseEvent.BUTTON3) {
            TreePath path = mapTree.getPathForLocation(evt.getX(), evt.getY());
            if (path != null && !mapTree.getSelectionModel().isPathSelected(path)) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (node.getUserObject() instanceof TreeableCalMap) {
                    mapTree.setSelectionPath(path);
                }
            }
            showContextMenu(evt);
        }
    }

    /**
     * Every click stores its geographic position in Globals.lastMouseClickGeoPos before the popup
     * opens, so "new waypoint here" places the waypoint at the spot of that right click.
     */
    private void displayPanelMouseClicked(java.awt.event.MouseEvent evt) {
        Globals.lastMouseClickGeoPos = zgp.getGeoPosForPanelPixel(evt.getPoint());
        if (evt.getButton() == MouseEvent.BUTTON3) {
            showContextMenu(evt);
        }
    }

    /**
     * Fits the view to the whole geo range of the map currently shown in zgp.
     */
    private void cmZoomMapSizeMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        zgp.zoomToGeoRange(zgp.getCalMap().getMapGeoRange());
    }

    /**
     * Writes the last selected map to the device kmz directory from the settings, limited by
     * Globals.maxKmzPixelNumber. Any failure, including the exception thrown when no map node is
     * selected, ends in the error dialog.
     */
    private void cmExportMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            CalibratedMap cm = ((TreeableCalMap) ((DefaultMutableTreeNode) mapTree.getLastSelectedPathComponent()).getUserObject()).getCalMap();
            XmlKmzHelper.writeKmzFiles(cm, Globals.maxKmzPixelNumber, Globals.deviceKmzDirectory, Globals.operatingSystem);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Error while writing kmz-file(s):" + ex, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Mode 1 saves the selected map as kmz; mode 2 saves one selected gpx file under a new name.
     * The mode was set by the tree whose popup was opened.
     */
    private void cmSaveAsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (Globals.contextMenuMode == 1) {
            CalibratedMap cm = ((TreeableCalMap) ((DefaultMutableTreeNode) mapTree.getLastSelectedPathComponent()).getUserObject()).getCalMap();
            jFileChooser1.setCurrentDirectory(new File(Globals.currentDirectory));
            // The chooser proposes the map's name with ".kmz" in the remembered directory.
            jFileChooser1.setSelectedFile(new File(jFileChooser1.getCurrentDirectory(), cm.getName() + ".kmz"));
            int returnVal = jFileChooser1.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = jFileChooser1.getSelectedFile();
                Globals.currentDirectory = file.getParent();
                String name = file.getName();
                // A four-character extension is cut so the rest becomes the map name: "trail.kmz"
                // and "trail.jpg" both give "trail".
                if (name.endsWith(".kmz") || name.endsWith(".jpg") || name.endsWith(".cal")) {
                    name = name.substring(0, name.length() - 4);
                }
                cm.setName(name);
                try {
                    // The kmz is written into the directory the chooser ended in, and the map
                    // records name plus ".kmz" in that directory as its file.
                    XmlKmzHelper.writeKmzFile(cm, jFileChooser1.getCurrentDirectory().getPath(), Globals.operatingSystem);
                    cm.setKmzFile(new File(jFileChooser1.getCurrentDirectory(), name + ".kmz"));
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Error while writing kmz-file:" + ex, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (Globals.contextMenuMode == 2) {
            TreePath[] selection = gpxTree.getSelectionPaths();
            // Only a single selected node holding a GpxFile is handled; other selections do
            // nothing.
            if (selection.length == 1) {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selection[0].getLastPathComponent();
                TreeableObject objToSave = (TreeableObject) treeNode.getUserObject();
                if (objToSave instanceof GpxFile) {
                    GpxFile gf = (GpxFile) objToSave;
                    jFileChooser1.setCurrentDirectory(new File(Globals.currentDirectory));
                    jFileChooser1.setSelectedFile(new File(jFileChooser1.getCurrentDirectory(), "newGpxFile.gpx"));
                    int returnVal = jFileChooser1.showSaveDialog(this);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = jFileChooser1.getSelectedFile();
                        Globals.currentDirectory = file.getParent();
                        // A name without ".gpx" gets the extension added: "walk" becomes
                        // "walk.gpx".
                        if (!file.getName().endsWith(".gpx")) {
                            file = new File(jFileChooser1.getCurrentDirectory(), file.getName() + ".gpx");
                        }
                        try {
                            gf.saveFileAs(file);
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(this, "Error while writing gpx-file:" + ex, "Error", JOptionPane.ERROR_MESSAGE);
                            // On a write error the old tree node and data entry stay as they were.
                            return;
                        }
                        // After a successful write the old node and data entry are dropped and the
                        // new file is parsed back in, so tree and gpxDataList refer to the file on
                        // disk under its new name.
                        gpxTreeModel.removeNodeFromParent(treeNode);
                        gpxDataList.deleteChild(gf);
                        GpxParser parser = null;
                        try {
                            parser = new GpxParser(file);
                        } catch (Exception ex) {
                            System.out.println("Exception while creating parser: " + ex);
                        }
                        try {
                            parser.parseTo(gpxTree, gpxDataList);
                        } catch (Exception ex) {
                            System.out.println("Exception while parsing: " + ex);
                        }
                    }
                }
            }
        }
    }

    private void cmOpenMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Shares the File menu's open dialog, so any supported file type can be opened from either
        // tree's popup.
        fmOpenMenuItemActionPerformed(evt);
    }

    /**
     * Closes maps in mode 1, or deletes gpx objects and closes gpx files in mode 2, keeping tree
     * models, gpxDataList and the display in step.
     */
    private void cmDeleteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (Globals.contextMenuMode == 1) {
            TreePath[] selectedPaths = mapTree.getSelectionPaths();
            try {
                for (int i = 0; i < selectedPaths.length; i++) {
                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedPaths[i].getLastPathComponent();
                    // The root node is never removed, even when it is part of the selection.
                    if (treeNode != mapTreeModel.getRoot()) {
                        mapTreeModel.removeNodeFromParent(treeNode);
                    }
                }
            } //for loop may throw nullpointer exception after removing the last map
            catch (NullPointerException e) {
            }
            // The last leaf under the root decides what is shown next: with maps left it is the
            // last map, which is shown and selected; with none left getLastLeaf returns the root
            // itself, so mapLoaded is cleared and zgp gets an empty map sized to the gpx data.
            DefaultMutableTreeNode lastNode = ((DefaultMutableTreeNode) mapTreeModel.getRoot()).getLastLeaf();
            if (lastNode != mapTreeModel.getRoot()) {
                TreeableCalMap lastTCM = (TreeableCalMap) lastNode.getUserObject();
                zgp.setCalMap(lastTCM.getCalMap());
                TreePath pathToLast = new TreePath(lastNode.getPath());
                mapTree.setSelectionPath(pathToLast);
            } else {
                Globals.mapLoaded = false;
                zgp.setCalMap(CalibratedMap.createEmptyMap(gpxDataList.getGeoRange()));
            }
        } else if (Globals.contextMenuMode == 2) {
            TreePath[] selectedPaths = gpxTree.getSelectionPaths();
            for (int i = 0; i < selectedPaths.length; i++) {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedPaths[i].getLastPathComponent();
                TreeableObject objToRemove = (TreeableObject) treeNode.getUserObject();
                if (objToRemove instanceof GpxFile) {
                    GpxFile gpxFile = (GpxFile) objToRemove;
                    // A changed file asks whether to save; answering no closes it unsaved, and a
                    // failed save skips this file with continue so it stays open.
                    if (gpxFile.isChanged()) {
                        if (JOptionPane.showConfirmDialog(this, "File " + gpxFile.getFile().getName() + " has been changed. Save Changes?", "Save Changes?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                            try {
                                gpxFile.saveFileAs(gpxFile.getFile());
                            } catch (Exception ex) {
                                JOptionPane.showMessageDialog(this, "Error while writing gpx-file, the file stays open:" + ex, "Error", JOptionPane.ERROR_MESSAGE);
                                continue;
                            }
                        }
                    }
                } //sets a gpx file to changed if some object that is affiliated with that file is deleted
                else if (objToRemove instanceof TreeableGpxObject) {
                    ((TreeableGpxObject) objToRemove).getContainingFile().setChanged(true);
                }
                // Tree node and data object are removed separately: a gpx object is taken out of
                // its parent object, a gpx file out of gpxDataList.
                if (treeNode != gpxTree.getModel().getRoot()) {
                    try {
                        gpxTreeModel.removeNodeFromParent(treeNode);
                    } //removing a node may throw a nullpointer exception
                    catch (NullPointerException e) {
                        System.out.println("Nullpointer Exception while deleting gpx data: " + e);
                    }
                    if (objToRemove instanceof TreeableGpxObject) {
                        TreeableObject parentObj = objToRemove.getParent();
                        parentObj.deleteChild(objToRemove);
                    } else if (objToRemove instanceof GpxFile) {
                        gpxDataList.deleteChild(objToRemove);
                    }
                    displayPanel.repaint();
                }
            }
            gpxTree.getSelectionModel().clearSelection();
            verticalSplitPane.repaint();
        }
    }

    /**
     * Switches zgp to the map of the node in the selection event and refreshes the zoom slider;
     * the root is ignored because its user object is a plain string.
     */
    private void mapTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) evt.getPath().
                getLastPathComponent();
        if (node.getUserObject() instanceof TreeableCalMap) {
            TreeableCalMap tcm = (TreeableCalMap) node.getUserObject();
            zgp.setCalMap(tcm.getCalMap());
            refreshZoomSlider();
        }
    }

    /**
     * Keeps zgp fitted to the resized display panel.
     */
    private void displayPanelComponentResized(java.awt.event.ComponentEvent evt) {
        zgp.fitToParent();
    }

    /**
     * Saves each selected GpxFile back to its own file and clears its changed flag; other selected
     * nodes are skipped. A failed save leaves the flag set, because setChanged(false) comes after
     * saveFileAs.
     */
    private void cmSaveMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (Globals.contextMenuMode == 2) {
            TreePath[] selection = gpxTree.getSelectionPaths();
            for (int i = 0; i < selection.length; i++) {
                TreeableObject objToSave = (TreeableObject) ((DefaultMutableTreeNode) selection[i].getLastPathComponent()).getUserObject();
                if (objToSave instanceof GpxFile) {
                    GpxFile gpxFileToSave = (GpxFile) objToSave;
                    try {
                        gpxFileToSave.saveFileAs(gpxFileToSave.getFile());
                        gpxFileToSave.setChanged(false);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, "Error while writing gpx-file:" + ex, "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
    }

    /**
     * Copy keeps the current selection paths in Globals.gpxSelection.
     */
    private void cmCopyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        Globals.gpxSelection = new GpxSelection(gpxTree.getSelectionPaths());
    }

    /**
     * Every selection change rebuilds Globals.gpxSelection, from null paths when nothing is
     * selected, and repaints the display.
     */
    private void gpxTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {
        TreePath[] selectionPaths = gpxTree.getSelectionPaths();
        Globals.gpxSelection = new GpxSelection(selectionPaths);
        displayPanel.repaint();
    }

    private void cmEditMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        editGpxObject(false);
    }

    /**
     * Picks the object for the edit dialog in three cases. One selected node gives its object, or
     * null when it is not a TreeableGpxObject so no dialog opens, and stores it in
     * Globals.currentlyEditedGpxObject. Several selected nodes only show a message. No selection
     * falls back to the object a caller already put in Globals.currentlyEditedGpxObject, which is
     * how a new waypoint is handed over.
     */
    private void editGpxObject(boolean objectIsNew) {
        TreePath[] selection = gpxTree.getSelectionPaths();
        TreeableGpxObject objToEdit = null;
        if (selection != null && selection.length == 1) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selection[0].getLastPathComponent();
            if (treeNode.getUserObject() instanceof TreeableGpxObject) {
                objToEdit = (TreeableGpxObject) treeNode.getUserObject();
            }
            Globals.currentlyEditedGpxObject = objToEdit;
        } else if (selection != null && selection.length != 0) {
            JOptionPane.showMessageDialog(this, "Sorry, can't edit more than one item at a time", "Info", JOptionPane.INFORMATION_MESSAGE);
        } else {
            objToEdit = Globals.currentlyEditedGpxObject;
            gpxFilesComboBox.setEnabled(true);
        }
        if (objToEdit != null) {
            showEditDialog(objToEdit, objectIsNew);
        }
    }

    /**
     * Each colour toggle writes its colour straight into Globals.currentColor.
     */
    private void redButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Globals.currentColor = Color.RED;
    }

    private void blueButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Globals.currentColor = Color.BLUE;
    }

    private void greenButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Globals.currentColor = Color.GREEN;
    }

    private void magentaButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Globals.currentColor = Color.MAGENTA;
    }

    private void cyanButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Globals.currentColor = Color.CYAN;
    }

    private void yellowButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Globals.currentColor = Color.YELLOW;
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        propertiesDialog.setVisible(false);
    }

    /**
     * Applies the dialog fields to Globals.currentlyEditedGpxObject and then settles which gpx
     * file holds it: an object with a parent stays in its containing file, a new object goes into
     * a newly created file or into the file chosen in the combo box. The file's tree node is then
     * rebuilt, the file is marked changed, the dialog closes and the trim undo list is cleared.
     */
    private void OkButtonActionPerformed(java.awt.event.ActionEvent evt) {
        GpxFile targetGpxFile = null;
        GpxFile oldFile = null;
        TreeableGpxObject tgo = Globals.currentlyEditedGpxObject;
        readDataFromPropertiesDialog(tgo);
        // An object that already has a parent is edited in place, so old and target file are the
        // same.
        if (tgo.getParent() != null) {
            oldFile = tgo.getContainingFile();
            targetGpxFile = tgo.getContainingFile();
        } else if (gpxFilesComboBox.getSelectedItem().equals("new file")) {
            jFileChooser1.setCurrentDirectory(new File(Globals.currentDirectory));
            jFileChooser1.setSelectedFile(new File(jFileChooser1.getCurrentDirectory(), "newGpxFile.gpx"));
            int returnVal = jFileChooser1.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File chosenFile = jFileChooser1.getSelectedFile();
                if (!chosenFile.getName().endsWith(".gpx")) {
                    // A name without ".gpx" gets the extension: "walk" becomes "walk.gpx".
                    chosenFile = new File(chosenFile.getPath() + ".gpx");
                }
                targetGpxFile = new GpxFile(chosenFile, chosenFile.getName());
                gpxDataList.appendChild(targetGpxFile);
                targetGpxFile.appendChild(tgo);
                tgo.setParent(targetGpxFile);
            }
        } else {
            // An existing file was chosen; its node is removed below and rebuilt with the new
            // object inside.
            targetGpxFile = (GpxFile) gpxFilesComboBox.getSelectedItem();
            oldFile = targetGpxFile;
            targetGpxFile.appendChild(tgo);
            tgo.setParent(targetGpxFile);
        }
        // Cancelling the file chooser returns here with the dialog still open;
        // readDataFromPropertiesDialog has already written the field values into the object.
        if (targetGpxFile == null) {
            return;
        }
        // Removing and re-appending the file node moves it to the end of the gpx tree: with files
        // A, B and C, editing a waypoint in A leaves the order B, C, A.
        if (oldFile != null) {
            DefaultMutableTreeNode nodeToDelete = getGpxTreeNodeFor(oldFile);
            gpxTreeModel.removeNodeFromParent(nodeToDelete);
        }
        appendToGpxTree(targetGpxFile);
        // The changed flag makes delete and window closing offer to save this file.
        targetGpxFile.setChanged(true);
        gpxTree.repaint();
        displayPanel.repaint();
        Globals.currentlyEditedGpxObject = null;
        propertiesDialog.setVisible(false);
        if (trackTrimUndoList != null) {
            trackTrimUndoList.clearList();
        }
    }

    /**
     * Creates a waypoint at the position stored by the last display panel click and opens it as a
     * new object in the edit dialog. The tree selection is removed first so editGpxObject reaches
     * its no-selection case and uses Globals.currentlyEditedGpxObject.
     */
    private void cmNewWptMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        GeoPos gp = Globals.lastMouseClickGeoPos;
        WayPoint wpt = new WayPoint(gp.getLat(), gp.getLon(), "new Waypoint");
        Globals.currentlyEditedGpxObject = wpt;
        int[] selectionRows = gpxTree.getSelectionRows();
        gpxTree.removeSelectionRows(selectionRows);
        editGpxObject(true);
    }

    /**
     * Order on exit: the temp directory is deleted, settings are written, each changed gpx file is
     * offered for saving, and then the process ends whatever was answered.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        Helpers.delete(Globals.tempDir);
        rewriteSettings();
        saveUnsavedFiles();
        System.exit(0);
    }

    /**
     * Keeps the step text field showing the slider value.
     */
    private void trackSliderSizeStateChanged(javax.swing.event.ChangeEvent evt) {
        trackTextFieldStep.setText(new Integer(trackSliderSize.getValue()).toString());
    }

    /**
     * Mirrors the standstill slider into its text field as a whole number.
     */
    private void trackSliderStandstillStateChanged(javax.swing.event.ChangeEvent evt) {
        trackTextFieldStandstill.setText(new Integer(Math.round(trackSliderStandstill.getValue())).toString());
    }

    /**
     * Stores the current track in the undo list, calls reduce with the step parsed from
     * trackTextFieldStep and marks the track's file changed. A non-Track edited object, a null
     * undo list or non-numeric text ends in the catch, which only prints to standard output; the
     * repaints run either way.
     */
    private void trackButtonSizeActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Track trackToTrim = (Track) Globals.currentlyEditedGpxObject;
            trackTrimUndoList.addVersion(trackToTrim);
            int step = new Integer(trackTextFieldStep.getText());
            trackToTrim.reduce(step);
            trackToTrim.getContainingFile().setChanged(true);
        } catch (Exception ex) {
            System.out.println("Exception while reducing track size: " + ex);
        }
        gpxTree.repaint();
        displayPanel.repaint();
    }

    /**
     * Same pattern as the size trim, with the minimum distance parsed as a double from
     * trackTextFieldStandstill; the changed flag is set on the file of the version the undo list
     * returns last.
     */
    private void trackButtonStandstillActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Track trackToTrim = (Track) Globals.currentlyEditedGpxObject;
            trackTrimUndoList.addVersion(trackToTrim);
            Track originalTrack = trackTrimUndoList.getLastVersion();
            double minimalDistance = new Double(trackTextFieldStandstill.getText());
            trackToTrim.removeStandstill(minimalDistance);
            originalTrack.getContainingFile().setChanged(true);
        } catch (Exception ex) {
            System.out.println("Exception while removing standstill trackpoints: " + ex);
        }
        gpxTree.repaint();
        displayPanel.repaint();
    }

    /**
     * Same pattern again; removeRunnaways gets no threshold from the dialog.
     */
    private void trackButtonRunawaysActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Track trackToTrim = (Track) Globals.currentlyEditedGpxObject;
            trackTrimUndoList.addVersion(trackToTrim);
            Track originalTrack = trackTrimUndoList.getLastVersion();
            trackToTrim.removeRunnaways();
            originalTrack.getContainingFile().setChanged(true);
        } catch (Exception ex) {
            System.out.println("Exception while removing standstill trackpoints: " + ex);
        }
        gpxTree.repaint();
        displayPanel.repaint();
    }

    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        aboutDialog.setVisible(true);
    }

    /** Starts the application.
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Settings are loaded before the frame is built, so initMyThings already sees the stored
        // coordinate system; the frame itself is created on the Swing event dispatch thread.
        loadSettings();
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new OpenMapTrack20Frame().setVisible(true);
            }
        });
    }

    //initializing of gui-nonrelevant parameters and objects
    private void initMyThings() {
        // Joins the mode radio buttons with zoom selected, swaps both trees to models with stored
        // roots and discontiguous selection, creates gpxDataList and the ZoomableGeoPanel that is
        // handed it, and creates the temp directory used for the empty background map.
        verticalSplitPane.setDividerLocation(400);
        setExtendedState(MAXIMIZED_BOTH);
        buttonGroup1.add(editRadioButton);
        buttonGroup1.add(zoomRadioButton);
        zoomRadioButton.setSelected(true);
        // Tooltips stay up for 10000 ms, and registering the trees lets their cell renderer supply
        // tooltips per node.
        ToolTipManager.sharedInstance().setDismissDelay(10000);
        ToolTipManager.sharedInstance().registerComponent(gpxTree);
        ToolTipManager.sharedInstance().registerComponent(mapTree);
        myRenderer = new MyRenderer();
        gpxTree.setCellRenderer(myRenderer);
        gpxTreeRoot = new DefaultMutableTreeNode("gpx data");
        gpxTreeModel = new DefaultTreeModel(gpxTreeRoot);
        gpxTree.setModel(gpxTreeModel);
        // Discontiguous selection lets delete, save and copy act on several unrelated nodes at
        // once.
        gpxTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        gpxTree.setExpandsSelectedPaths(false);
        gpxDataList = new GpxDataList();
        mapTree.setCellRenderer(myRenderer);
        mapTreeRoot = new DefaultMutableTreeNode("maps");
        mapTreeModel = new DefaultTreeModel(mapTreeRoot);
        mapTree.setModel(mapTreeModel);
        TreeSelectionModel sm = mapTree.getSelectionModel();
        sm.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        Dimension zgpDim = new Dimension(displayPanel.getWidth(), displayPanel.getHeight());
        // zgp is created with displayPanel's current size and with gpxDataList, and gets the
        // stroke and waypoint diameter from Globals.
        zgp = new ZoomableGeoPanel(zgpDim, gpxDataList);
        zgp.setStroke(Globals.trackStroke);
        zgp.setDiameterWayPoint(Globals.wayPointDiameter);
        displayPanel.add(zgp, BorderLayout.CENTER);
        coordLabel.setText("Coordinates (" + GeoPos.getOutputCoordSysString() + ")");
        // temp is relative to the working directory; fmOpenMenuItemActionPerformed writes the
        // empty background map into it and formWindowClosing deletes it.
        Globals.tempDir = new File("temp");
        Globals.tempDir.mkdir();
    }

    //writes settings to settings.txt
    public void rewriteSettings() {
        // Writes the six values one per line in the exact order loadSettings reads them, without a
        // line break after the last one. The path is relative to the working directory, like the
        // one read at start. A write error is shown to the user; an error while closing is only
        // logged.
        FileWriter fw = null;
        try {
            fw = new FileWriter("settings.txt");
            fw.flush();
            String outString = String.format("%d%n%d%n%s%n%s%n%s%n%s", Globals.maxKmzPixelNumber, GeoPos.getOutputCoordSys(), Globals.currentDirectory, Globals.deviceGpxDirectory, Globals.deviceKmzDirectory, Globals.operatingSystem);
            fw.write(outString);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Saving new settings failed: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(OpenMapTrack20Frame.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void contextMenuEnableAll() {
        // Separators are not JMenuItems and are skipped; every real item is enabled.
        Component[] components = jPopupMenu1.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JMenuItem) {
                components[i].setEnabled(true);
            }
        }
    }

    private void contextMenuDisableAll() {
        // Disables every popup item; callers then enable the few that fit the click.
        Component[] components = jPopupMenu1.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JMenuItem) {
                components[i].setEnabled(false);
            }
        }
    }

    /**
     * Edit group: copy, cut, delete, edit and new waypoint, switched together for gpx objects.
     */
    private void contextMenuEnableEdits() {
        cmCopyMenuItem.setEnabled(true);
        cmCutMenuItem.setEnabled(true);
        cmDeleteMenuItem.setEnabled(true);
        cmEditMenuItem.setEnabled(true);
        cmNewWptMenuItem.setEnabled(true);
    }

    private void contextMenuDisableEdits() {
        cmCopyMenuItem.setEnabled(false);
        cmCutMenuItem.setEnabled(false);
        cmDeleteMenuItem.setEnabled(false);
        cmEditMenuItem.setEnabled(false);
        cmNewWptMenuItem.setEnabled(false);
    }

    private void contextMenuEnableZooms() {
        cmZoomMapSizeMenuItem.setEnabled(true);
        cmZoomShowAllMenuItem.setEnabled(true);
    }

    private void contextMenuDisableZooms() {
        cmZoomMapSizeMenuItem.setEnabled(false);
        cmZoomShowAllMenuItem.setEnabled(false);
    }

    private void contextMenuEnableOpenSaveExp() {
        cmSaveMenuItem.setEnabled(true);
        cmSaveAsMenuItem.setEnabled(true);
        cmExportMenuItem.setEnabled(true);
        cmOpenMenuItem.setEnabled(true);
    }

    private void contextMenuDisableOpenSaveExp() {
        cmSaveMenuItem.setEnabled(false);
        cmSaveAsMenuItem.setEnabled(false);
        cmExportMenuItem.setEnabled(false);
        cmOpenMenuItem.setEnabled(false);
    }

    /**
     * Prepares and shows the shared popup for the component the event came from: display panel,
     * map tree or gpx tree. Each branch disables everything first and then enables the items that
     * fit, and the delete and edit labels are reset or changed for the case at hand.
     */
    public void showContextMenu(MouseEvent mEvt) {
        cmEditMenuItem.setText("edit");
        // On the display panel the menu is shown only in zoom mode, offering the zoom items and
        // new waypoint; in edit mode nothing is shown.
        if (mEvt.getSource().equals(displayPanel)) {
            contextMenuDisableAll();
            cmNewWptMenuItem.setEnabled(true);
            if (Globals.displayMode == 1) {
                contextMenuDisableAll();
                contextMenuEnableZooms();
                cmNewWptMenuItem.setEnabled(true);
                jPopupMenu1.show(displayPanel, mEvt.getX(), mEvt.getY());
            } else if (Globals.displayMode == 2) {
            }
        } else if (mEvt.getSource().equals(mapTree)) {
            // Map tree: with a map selected, save as, export and "close map" are offered;
            // otherwise only open.
            Globals.contextMenuMode = 1;
            if (mapTree.getLastSelectedPathComponent() != null && ((DefaultMutableTreeNode) mapTree.getLastSelectedPathComponent()).getUserObject() instanceof TreeableCalMap) {
                contextMenuDisableAll();
                contextMenuEnableOpenSaveExp();
                cmOpenMenuItem.setEnabled(false);
                cmSaveMenuItem.setEnabled(false);
                cmDeleteMenuItem.setEnabled(true);
                cmDeleteMenuItem.setText("close map");
            } else {
                contextMenuDisableAll();
                cmOpenMenuItem.setEnabled(true);
            }
            jPopupMenu1.show(mapTree, mEvt.getX(), mEvt.getY());
        } else if (mEvt.getSource().equals(gpxTree)) {
            // Gpx tree: this branch needs a selected node, which gpxTreeMouseClicked ensures by
            // selecting the clicked node before calling here.
            Globals.contextMenuMode = 2;
            cmOpenMenuItem.setText("open gpx file");
            Object userObject = ((DefaultMutableTreeNode) gpxTree.getLastSelectedPathComponent()).getUserObject();
            if (userObject instanceof TreeableGpxObject || userObject instanceof GpxFile) {
                contextMenuDisableAll();
                contextMenuEnableOpenSaveExp();
                cmOpenMenuItem.setEnabled(false);
                // Gpx objects get the edit group; a gpx file only gets delete, relabelled as
                // closing the file.
                if (userObject instanceof TreeableGpxObject) {
                    contextMenuEnableEdits();
                } else {
                    cmDeleteMenuItem.setEnabled(true);
                }
                if (userObject instanceof GpxFile) {
                    cmDeleteMenuItem.setText("close gpx file");
                } else {
                    cmDeleteMenuItem.setText("delete");
                }
                // The edit label names the object kind: waypoint, track or track segment.
                if (userObject instanceof WayPoint) {
                    cmEditMenuItem.setText("edit waypoint");
                }
                if (userObject instanceof Track) {
                    cmEditMenuItem.setText("edit track");
                }
                if (userObject instanceof TrackSegment) {
                    cmEditMenuItem.setText("edit track segment");
                }
            } else {
                contextMenuDisableAll();
                cmOpenMenuItem.setEnabled(true);
            }
            // A selection made only of track points loses open, save, save as and export.
            if (new GpxSelection(gpxTree.getSelectionPaths()).onlyTrackPointsSelected()) {
                contextMenuDisableOpenSaveExp();
            }
            jPopupMenu1.show(gpxTree, mEvt.getX(), mEvt.getY());
        }
    }

    /**
     * Appends the map as the last child of the map tree root, reveals and selects it and shows it
     * in zgp. Selecting it also fires mapTreeValueChanged, which sets the same map, so the display
     * ends up with the new map either way.
     */
    private void affiliateMap(TreeableCalMap tcm) {
        DefaultMutableTreeNode tcmNode = new DefaultMutableTreeNode(tcm);
        mapTreeModel.insertNodeInto(tcmNode, mapTreeRoot, mapTreeRoot.getChildCount());
        TreeNode[] path = mapTreeModel.getPathToRoot(tcmNode);
        TreePath treePath = new TreePath(path);
        mapTree.makeVisible(treePath);
        mapTree.setSelectionPath(treePath);
        zgp.setCalMap(tcm.getCalMap());
        Globals.mapLoaded = true;
        refreshZoomSlider();
    }

    /**
     * Copies the dialog fields into a waypoint or a track. For a waypoint, x and y are read by
     * output coordinate system: 2 as latitude and longitude, 3 as swiss grid, 1 as UTM together
     * with the zone field. Non-numeric text makes new Double or new Integer throw
     * NumberFormatException, which is not caught here.
     */
    private void readDataFromPropertiesDialog(TreeableGpxObject tgo) {
        if (tgo instanceof WayPoint) {
            WayPoint wpt = (WayPoint) tgo;
            wpt.setName(nameTextField.getText());
            wpt.setDescription(commentTextField.getText());
            wpt.setElevation(new Double(elevationTextField.getText()));
            double x = new Double(xTextField.getText());
            double y = new Double(yTextField.getText());
            GeoPos gp = null;
            if (GeoPos.getOutputCoordSys() == 2) {
                gp = new GeoPos(x, y);
            }
            if (GeoPos.getOutputCoordSys() == 3) {
                try {
                    // A failed swiss grid conversion keeps the old position, but name, description
                    // and elevation have already been applied.
                    gp = new GeoPos(3, x, y);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Coordinates not converted, the position is kept: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            if (GeoPos.getOutputCoordSys() == 1) {
                int zone = new Integer(zoneTextField.getText());
                gp = new GeoPos(x, y, zone);
            }
            wpt.setPosition(gp);
        }
        if (tgo instanceof Track) {
            Track track = (Track) tgo;
            track.setName(nameTextField.getText());
            track.setDescription(commentTextField.getText());
        }
    }

    /**
     * Selects the toggle for the given colour and makes it the current colour; a colour other than
     * the six offered changes neither.
     */
    private void setColorChooserTo(Color color) {
        if (color.equals(Color.RED)) {
            redButton.setSelected(true);
            Globals.currentColor = Color.RED;
        }
        if (color.equals(Color.BLUE)) {
            blueButton.setSelected(true);
            Globals.currentColor = Color.BLUE;
        }
        if (color.equals(Color.GREEN)) {
            greenButton.setSelected(true);
            Globals.currentColor = Color.GREEN;
        }
        if (color.equals(Color.MAGENTA)) {
            magentaButton.setSelected(true);
            Globals.currentColor = Color.MAGENTA;
        }
        if (color.equals(Color.CYAN)) {
            cyanButton.setSelected(true);
            Globals.currentColor = Color.CYAN;
        }
        if (color.equals(Color.YELLOW)) {
            yellowButton.setSelected(true);
            Globals.currentColor = Color.YELLOW;
        }
    }

    /*
     * finds the gpx tree node that holds the given object
     */
    private DefaultMutableTreeNode getGpxTreeNodeFor(TreeableObject to) {
        // Breadth-first search comparing user objects by identity (==), not equals; returns null
        // when no node holds the object.
        Enumeration nodes = gpxTreeRoot.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() == to) {
                return node;
            }
        }
        return null;
    }

    /**
     * Asks once for each changed GpxFile in gpxDataList; a save error is shown but stops neither
     * the loop nor the exit that follows.
     */
    private void saveUnsavedFiles() {
        ArrayList childrenList = gpxDataList.getChildren();
        Iterator it = childrenList.iterator();
        while (it.hasNext()) {
            TreeableObject to = (TreeableObject) it.next();
            if (to instanceof GpxFile) {
                GpxFile gpxFile = (GpxFile) to;
                if (gpxFile.isChanged()) {
                    if (JOptionPane.showConfirmDialog(this, "File " + gpxFile.getFile().getName() + " has been changed. Save Changes?", "Save Changes?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                        try {
                            gpxFile.saveFileAs(gpxFile.getFile());
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(this, "Error while writing gpx-file:" + ex, "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts the file node as the last child of the root through the model, fills in its children
     * with GpxParser.writeChildrenToJTree and expands it.
     */
    private void appendToGpxTree(GpxFile gpxFile) {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(gpxFile);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) gpxTreeModel.getRoot();
        gpxTreeModel.insertNodeInto(treeNode, root, root.getChildCount());
        GpxParser.writeChildrenToJTree(gpxFile, gpxTree, treeNode);
        gpxTree.expandPath(new TreePath(treeNode.getPath()));
    }

    /**
     * Rebuilds propertiesDialog for the object: track and point panels are removed first so only
     * the one for this type is added back to the centre. For a new object the combo box lists "new
     * file" plus every loaded GpxFile; for an existing one it holds only the containing file,
     * disabled.
     */
    private void showEditDialog(TreeableGpxObject objToEdit, Boolean objectIsNew) {
        gpxFilesComboBox.removeAllItems();
        propertiesDialog.remove(trackPanel);
        propertiesDialog.remove(pointPanel);
        propertiesDialog.add(OkPanel, BorderLayout.SOUTH);
        TreeableObject to = null;
        if (objectIsNew) {
            gpxFilesComboBox.addItem("new file");
            Iterator it = gpxDataList.getChildren().iterator();
            while (it.hasNext()) {
                to = (TreeableObject) it.next();
                if (to instanceof GpxFile) {
                    gpxFilesComboBox.addItem(to);
                }
            }
            gpxFilesComboBox.setEnabled(true);
        } else {
            gpxFilesComboBox.addItem(objToEdit.getContainingFile());
            gpxFilesComboBox.setSelectedItem(objToEdit.getContainingFile());
            gpxFilesComboBox.setEnabled(false);
        }
        if (objToEdit instanceof WayPoint) {
            WayPoint wpt = (WayPoint) objToEdit;
            propertiesDialog.add(nameAndFilePanel, BorderLayout.NORTH);
            propertiesDialog.add(pointPanel, BorderLayout.CENTER);
            propertiesDialog.setTitle("edit waypoint");
            nameTextField.setText(wpt.getName());
            commentTextField.setText(wpt.getDescription());
            // The elevation is cut to a whole number: 432.8 is shown as 432.
            elevationTextField.setText(new Integer((int) wpt.getElevation()).toString());
            setColorChooserTo(wpt.getColor());
            if (GeoPos.getOutputCoordSys() == 2) {
                coordSysLabel.setText("coordinates in lat/lon (decimal degree)");
                zoneLabel.setEnabled(false);
                zoneTextField.setEnabled(false);
                xLabel.setText("latitude");
                yLabel.setText("longitude");
                // US locale gives a dot as decimal separator, which matches what new Double parses
                // when the dialog is read back; up to 8 fraction digits are shown.
                DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
                df.setMaximumFractionDigits(8);
                xTextField.setText(df.format(wpt.getPosition().getLat()));
                yTextField.setText(df.format(wpt.getPosition().getLon()));
            }
            if (GeoPos.getOutputCoordSys() == 3) {
                coordSysLabel.setText("coordinates in swiss grid (metres)");
                zoneLabel.setEnabled(false);
                zoneTextField.setEnabled(false);
                xLabel.setText("x");
                yLabel.setText("y");
                // Grid values are cut to whole metres by the int cast: 600123.7 is shown as
                // 600123.
                xTextField.setText(new Integer((int) wpt.getPosition().getXSwissGrid()).toString());
                yTextField.setText(new Integer((int) wpt.getPosition().getYSwissGrid()).toString());
            }
            if (GeoPos.getOutputCoordSys() == 1) {
                coordSysLabel.setText("coordinates in UTM (metres)");
                zoneLabel.setEnabled(true);
                zoneTextField.setEnabled(true);
                // Only UTM uses the zone field, so only this case enables and fills it.
                zoneTextField.setText(new Integer(wpt.getPosition().getZone()).toString());
                xLabel.setText("x");
                yLabel.setText("y");
                xTextField.setText(new Integer((int) wpt.getPosition().getX()).toString());
                yTextField.setText(new Integer((int) wpt.getPosition().getY()).toString());
            }
        }
        if (objToEdit instanceof Track) {
            Track track = (Track) objToEdit;
            propertiesDialog.add(nameAndFilePanel, BorderLayout.NORTH);
            propertiesDialog.add(trackPanel, BorderLayout.CENTER);
            nameTextField.setText(track.getName());
            commentTextField.setText(track.getDescription());
            // The size slider cannot go below 2, so 1 becomes 2; a fresh undo list is started for
            // this track.
            trackSliderSize.setValue(1);
            trackSliderStandstill.setValue(2);
            trackTrimUndoList = new TrackTrimUndoList();
        }
        nameTextField.selectAll();
        propertiesDialog.setVisible(true);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel ColorChoserPanel;
    private javax.swing.JButton OkButton;
    private javax.swing.JPanel OkPanel;
    private javax.swing.JPanel StatusbarPanel;
    private javax.swing.JDialog aboutDialog;
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JToggleButton blueButton;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton cancelButton;
    private javax.swing.JMenuItem cmCopyMenuItem;
    private javax.swing.JMenuItem cmCutMenuItem;
    private javax.swing.JMenuItem cmDeleteMenuItem;
    private javax.swing.JMenuItem cmEditMenuItem;
    private javax.swing.JMenuItem cmExportMenuItem;
    private javax.swing.JMenuItem cmNewWptMenuItem;
    private javax.swing.JMenuItem cmOpenMenuItem;
    private javax.swing.JMenuItem cmSaveAsMenuItem;
    private javax.swing.JMenuItem cmSaveMenuItem;
    private javax.swing.JMenuItem cmZoomMapSizeMenuItem;
    private javax.swing.JMenuItem cmZoomShowAllMenuItem;
    private javax.swing.JPanel colorButtonsPanel;
    private javax.swing.ButtonGroup colorChooserButtonGroup;
    private javax.swing.JLabel colorLabel;
    private javax.swing.JLabel commentLabel;
    private javax.swing.JTextField commentTextField;
    private javax.swing.JLabel containingFileLabel;
    private javax.swing.JLabel coordLabel;
    private javax.swing.JLabel coordSysLabel;
    private javax.swing.JTextField coordTextField;
    private javax.swing.JLabel currentGeoRangeLabel;
    private javax.swing.JToggleButton cyanButton;
    private javax.swing.JPanel displayPanel;
    private javax.swing.JMenu editMenu;
    private javax.swing.JRadioButton editRadioButton;
    private javax.swing.JLabel elevationLabel;
    private javax.swing.JTextField elevationTextField;
    private javax.swing.JMenuItem emOptionsMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JLabel fillLabel1;
    private javax.swing.JLabel fillLabel2;
    private javax.swing.JMenuItem fmOpenMenuItem;
    /**
     * Holds either the string "new file" or GpxFile objects, so OkButtonActionPerformed compares
     * the selected item with equals and otherwise casts it to GpxFile.
     */
    private javax.swing.JComboBox gpxFilesComboBox;
    private javax.swing.JTree gpxTree;
    private javax.swing.JToggleButton greenButton;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JSplitPane horizontalSplitPane;
    private javax.swing.JLabel imgCoordLabel;
    private javax.swing.JPanel infoPanel;
    /**
     * Replaced by a new chooser on each open and reused unchanged for every save dialog.
     */
    private javax.swing.JFileChooser jFileChooser1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPopupMenu jPopupMenu1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator3;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JToggleButton magentaButton;
    private javax.swing.JTree mapTree;
    private javax.swing.JPanel nameAndFilePanel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameTextField;
    private javax.swing.JLabel panelCoordLabel;
    private javax.swing.JPanel pointPanel;
    private javax.swing.JDialog propertiesDialog;
    private javax.swing.JToggleButton redButton;
    private javax.swing.JPanel rightPanel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JButton trackButtonAll;
    private javax.swing.JButton trackButtonRunaways;
    private javax.swing.JButton trackButtonSize;
    private javax.swing.JButton trackButtonStandstill;
    private javax.swing.JLabel trackLabel10;
    private javax.swing.JLabel trackLabel2;
    private javax.swing.JLabel trackLabel3;
    private javax.swing.JLabel trackLabel4;
    private javax.swing.JLabel trackLabel5;
    private javax.swing.JLabel trackLabel6;
    private javax.swing.JLabel trackLabel7;
    private javax.swing.JLabel trackLabel9;
    private javax.swing.JPanel trackPanel;
    private javax.swing.JSlider trackSliderSize;
    private javax.swing.JSlider trackSliderStandstill;
    private javax.swing.JTextField trackTextFieldStandstill;
    private javax.swing.JTextField trackTextFieldStep;
    private javax.swing.JSplitPane verticalSplitPane;
    private javax.swing.JLabel xLabel;
    private javax.swing.JTextField xTextField;
    private javax.swing.JLabel yLabel;
    private javax.swing.JTextField yTextField;
    private javax.swing.JToggleButton yellowButton;
    private javax.swing.JLabel zoneLabel;
    private javax.swing.JTextField zoneTextField;
    private javax.swing.JLabel zoomLabel;
    private javax.swing.JRadioButton zoomRadioButton;
    private javax.swing.JSlider zoomSlider;
    // End of variables declaration//GEN-END:variables
}
