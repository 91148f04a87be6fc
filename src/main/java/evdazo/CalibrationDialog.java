/*
 * Lets a user mark two pixels on a raster map image and type the geographic coordinates of each,
 * then turns them into a CalibratedMap. The constructor loads the image, builds the Swing form,
 * then wraps the image in a ZoomableImagePanel. Clicks on that panel store image-pixel positions
 * in x1/y1 and x2/y2 and paint coloured crosses straight into the loaded image; dragging pans the
 * image and the wheel zooms it. The OK button hides the dialog once no coordinate field still
 * shows its placeholder. The caller then invokes calibrate, which parses the fields according to
 * GeoPos's output coordinate system, re-reads the image to drop the crosses and sets
 * Globals.mapLoaded.
 */
package evdazo;

import geo.CalibratedMap;
import geo.GeoPos;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import zoomableImage.ZoomableImagePanel;

/**
 * The clicked pixels and the typed text fields together make up the calibration input, and
 * calibrate reads both without checking them. It should therefore be called only after OK has
 * hidden the dialog with all four fields filled.
 */
public class CalibrationDialog extends javax.swing.JDialog {

    /**
     * Source image file. It is read again by the constructor, by start again and by calibrate, and
     * its path as given is handed to CalibratedMap.
     */
    File file;
    /**
     * Image shown in the zoom panel. Crosses are drawn into its pixels, so after any click it no
     * longer matches the file on disk until it is re-read.
     */
    private BufferedImage mapImg;
    private ZoomableImagePanel zMapPanel;
    /**
     * Clicks since construction or the last start again. A value of 1 selects the first point and
     * 2 the second; later clicks still draw black crosses but store nothing.
     */
    private int clickCounter;
    /**
     * Pixel positions in image coordinates, converted with getImagePixel, so the current zoom and
     * pan do not change them. They are not cleared on reset, only overwritten by the next first
     * and second clicks.
     */
    private int x1, y1, x2, y2;

    /** Creates new form calibrationDialog */
    public CalibrationDialog(File file) throws Exception {
        this.file = file;
        try {
            // ImageIO.read returns null instead of throwing when no registered reader accepts the
            // format, which is why a separate null check follows.
            mapImg = ImageIO.read(file);
        } catch (IOException ex) {
            // Wraps the I/O failure in a plain Exception that names the absolute path, so callers
            // handle one exception type.
            throw new Exception("could not read file " + file.getAbsolutePath() + ": " + ex);
        }
        if (mapImg == null) {
            throw new Exception("could not read file " + file.getAbsolutePath() + ": no readable image");
        }

        // Order matters: initMyThings adds the zoom panel into mapPanel and relabels widgets, so
        // every widget must already exist.
        initComponents();
        initMyThings();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        controlPanel = new javax.swing.JPanel();
        firstPointPanel = new javax.swing.JPanel();
        firstPointXLabel = new javax.swing.JLabel();
        firstPointYTextField = new javax.swing.JTextField();
        firstPointLabel = new javax.swing.JLabel();
        firstPointXTextField = new javax.swing.JTextField();
        firstPointYLabel = new javax.swing.JLabel();
        secondPointPanel = new javax.swing.JPanel();
        secondPointYTextField = new javax.swing.JTextField();
        secondPointXTextField = new javax.swing.JTextField();
        secondPointYLabel = new javax.swing.JLabel();
        secondPointLabel = new javax.swing.JLabel();
        secondPointXLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        startAgainButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        changeCoordSysButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jSeparator2 = new javax.swing.JSeparator();
        utmZoneLabel = new javax.swing.JLabel();
        utmZoneTextField = new javax.swing.JTextField();
        coordTypeLabel = new javax.swing.JLabel();
        mapPanel = new javax.swing.JPanel();
        statusbarPanel = new javax.swing.JPanel();
        imgCoordLabel = new javax.swing.JLabel();
        imgCoordValueLabel = new javax.swing.JLabel();

        // pack at the end of this method sizes the dialog from preferred sizes, so this 1000x800
        // is the starting window size.
        setTitle("Map Calibration");
        setPreferredSize(new java.awt.Dimension(1000, 800));
        controlPanel.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        controlPanel.setPreferredSize(new java.awt.Dimension(1048, 150));
        // Grid of controlPanel: row 0 holds the coordinate-type caption across two columns. Row 1
        // holds the first point (col 0), the second point (col 1), a separator (2), OK (3), a
        // separator (4) and the button group (5). Row 2 holds the UTM zone label and field.
        controlPanel.setLayout(new java.awt.GridBagLayout());

        firstPointXLabel.setText("x-coord");
        // Every point caption, label and field starts disabled; mapPanelMouseClicked enables each
        // group when its point is clicked and start again disables them again.
        firstPointXLabel.setEnabled(false);

        // The text "not yet set" acts as a marker. okButtonActionPerformed compares against it
        // literally and start again writes it back, so all three places must use the same string.
        firstPointYTextField.setText("not yet set");
        firstPointYTextField.setEnabled(false);
        // Selecting all text on focus lets the user type over the placeholder without deleting it
        // first.
        firstPointYTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                firstPointYTextFieldFocusGained(evt);
            }
        });

        firstPointLabel.setText("First Point");
        firstPointLabel.setEnabled(false);

        firstPointXTextField.setText("not yet set");
        firstPointXTextField.setEnabled(false);
        firstPointXTextField.setMinimumSize(new java.awt.Dimension(80, 19));
        firstPointXTextField.setPreferredSize(new java.awt.Dimension(200, 19));
        firstPointXTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                firstPointXTextFieldFocusGained(evt);
            }
        });

        firstPointYLabel.setText("y-coord");
        firstPointYLabel.setEnabled(false);

        javax.swing.GroupLayout firstPointPanelLayout = new javax.swing.GroupLayout(firstPointPanel);
        firstPointPanel.setLayout(firstPointPanelLayout);
        firstPointPanelLayout.setHorizontalGroup(
                firstPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(firstPointPanelLayout.createSequentialGroup().addContainerGap().addGroup(firstPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(firstPointPanelLayout.createSequentialGroup().addComponent(firstPointYLabel).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(firstPointYTextField)).addGroup(firstPointPanelLayout.createSequentialGroup().addGroup(firstPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(firstPointPanelLayout.createSequentialGroup().addGap(1, 1, 1).addComponent(firstPointLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)).addGroup(firstPointPanelLayout.createSequentialGroup().addComponent(firstPointXLabel).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(firstPointXTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))).addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));
        firstPointPanelLayout.setVerticalGroup(
                firstPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(firstPointPanelLayout.createSequentialGroup().addContainerGap().addComponent(firstPointLabel).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(firstPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(firstPointXTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(firstPointXLabel)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(firstPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(firstPointYTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(firstPointYLabel)).addContainerGap()));
        // First-point block goes in column 0 of row 1, indented 20 pixels from the left edge.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        controlPanel.add(firstPointPanel, gridBagConstraints);

        secondPointYTextField.setText("not yet set");
        secondPointYTextField.setEnabled(false);
        secondPointYTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                secondPointYTextFieldFocusGained(evt);
            }
        });

        secondPointXTextField.setText("not yet set");
        secondPointXTextField.setEnabled(false);
        secondPointXTextField.setPreferredSize(new java.awt.Dimension(120, 19));
        secondPointXTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                secondPointXTextFieldFocusGained(evt);
            }
        });

        secondPointYLabel.setText("y-coord");
        secondPointYLabel.setEnabled(false);

        secondPointLabel.setText("Second Point");
        secondPointLabel.setEnabled(false);

        secondPointXLabel.setText("x-coord");
        secondPointXLabel.setEnabled(false);

        javax.swing.GroupLayout secondPointPanelLayout = new javax.swing.GroupLayout(secondPointPanel);
        secondPointPanel.setLayout(secondPointPanelLayout);
        secondPointPanelLayout.setHorizontalGroup(
                secondPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(secondPointPanelLayout.createSequentialGroup().addContainerGap().addGroup(secondPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(secondPointLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE).addGroup(secondPointPanelLayout.createSequentialGroup().addGroup(secondPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addComponent(secondPointXLabel).addComponent(secondPointYLabel)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(secondPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(secondPointXTextField, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(secondPointYTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)))).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        secondPointPanelLayout.setVerticalGroup(
                secondPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(secondPointPanelLayout.createSequentialGroup().addContainerGap().addComponent(secondPointLabel).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(secondPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(secondPointXTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(secondPointXLabel)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(secondPointPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(secondPointYTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(secondPointYLabel)).addContainerGap()));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        controlPanel.add(secondPointPanel, gridBagConstraints);

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        controlPanel.add(okButton, gridBagConstraints);

        buttonPanel.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        buttonPanel.setPreferredSize(new java.awt.Dimension(250, 86));
        startAgainButton.setText("start again");
        startAgainButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startAgainButtonActionPerformed(evt);
            }
        });

        helpButton.setText("help");

        changeCoordSysButton.setText("change coordinate system");

        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(buttonPanelLayout.createSequentialGroup().addContainerGap().addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addGroup(buttonPanelLayout.createSequentialGroup().addComponent(startAgainButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(helpButton)).addComponent(changeCoordSysButton)).addGap(77, 77, 77)));
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(buttonPanelLayout.createSequentialGroup().addContainerGap().addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(helpButton).addComponent(startAgainButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(changeCoordSysButton).addContainerGap()));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        controlPanel.add(buttonPanel, gridBagConstraints);

        // Vertical separators split the row into the point inputs, the OK button and the extra
        // buttons.
        jSeparator1.setForeground(new java.awt.Color(150, 150, 150));
        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jSeparator1.setMinimumSize(new java.awt.Dimension(50, 1));
        jSeparator1.setPreferredSize(new java.awt.Dimension(1, 100));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        // Both separators have weightx 1.0, so any extra horizontal width goes to columns 2 and 4
        // and the input blocks keep their preferred widths.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 20);
        controlPanel.add(jSeparator1, gridBagConstraints);

        jSeparator2.setForeground(new java.awt.Color(150, 150, 150));
        jSeparator2.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jSeparator2.setPreferredSize(new java.awt.Dimension(1, 100));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 10);
        controlPanel.add(jSeparator2, gridBagConstraints);

        utmZoneLabel.setText("UTM-zone:");
        utmZoneLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        controlPanel.add(utmZoneLabel, gridBagConstraints);

        utmZoneTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Default UTM zone. The field stays disabled unless the coordinate system is UTM, and
        // calibrate parses it as an integer.
        utmZoneTextField.setText("35");
        utmZoneTextField.setEnabled(false);
        utmZoneTextField.setMinimumSize(new java.awt.Dimension(50, 19));
        utmZoneTextField.setPreferredSize(new java.awt.Dimension(50, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        controlPanel.add(utmZoneTextField, gridBagConstraints);

        // Placeholder caption; initMyThings replaces it for systems 1, 2 and 3 only.
        coordTypeLabel.setText("Coordtype");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
        controlPanel.add(coordTypeLabel, gridBagConstraints);

        // BorderLayout places the controls at the top, the map in the centre and the status bar at
        // the bottom, so only the map panel grows with the window.
        getContentPane().add(controlPanel, java.awt.BorderLayout.NORTH);

        mapPanel.setCursor(new java.awt.Cursor(java.awt.Cursor.CROSSHAIR_CURSOR));
        // Wheel events zoom and drags pan. mousePressed stores the drag anchor, while mouseClicked
        // records calibration points, so both listeners are needed.
        mapPanel.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                mapPanelMouseWheelMoved(evt);
            }
        });
        mapPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                mapPanelMousePressed(evt);
            }

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                mapPanelMouseClicked(evt);
            }
        });
        // Resizing the dialog refits the zoom panel to the new map panel size.
        mapPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                mapPanelComponentResized(evt);
            }
        });
        mapPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                mapPanelMouseMoved(evt);
            }

            public void mouseDragged(java.awt.event.MouseEvent evt) {
                mapPanelMouseDragged(evt);
            }
        });

        javax.swing.GroupLayout mapPanelLayout = new javax.swing.GroupLayout(mapPanel);
        mapPanel.setLayout(mapPanelLayout);
        // A gap from 0 to Short.MAX_VALUE lets the empty map panel stretch freely; 1123x606 is
        // only its preferred size.
        mapPanelLayout.setHorizontalGroup(
                mapPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 1123, Short.MAX_VALUE));
        mapPanelLayout.setVerticalGroup(
                mapPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 606, Short.MAX_VALUE));
        getContentPane().add(mapPanel, java.awt.BorderLayout.CENTER);

        statusbarPanel.setPreferredSize(new java.awt.Dimension(1123, 30));

        // Text in the status bar on the left; the value label to its right is updated on each
        // mouse move over the map.
        imgCoordLabel.setText("Image Coordiates: ");

        imgCoordValueLabel.setText(" ");

        javax.swing.GroupLayout statusbarPanelLayout = new javax.swing.GroupLayout(statusbarPanel);
        statusbarPanel.setLayout(statusbarPanelLayout);
        statusbarPanelLayout.setHorizontalGroup(statusbarPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(statusbarPanelLayout.createSequentialGroup().addContainerGap().addComponent(imgCoordLabel).addGap(18, 18, 18).addComponent(imgCoordValueLabel).addContainerGap(954, Short.MAX_VALUE)));
        statusbarPanelLayout.setVerticalGroup(statusbarPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(statusbarPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(imgCoordLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(imgCoordValueLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)));
        getContentPane().add(statusbarPanel, java.awt.BorderLayout.SOUTH);

        // pack lays out the components, which gives mapPanel the size that initMyThings then reads
        // for the zoom panel.
        pack();
    }

    /**
     * Only the placeholder text is rejected here. Text that is not a number passes this check and
     * is first parsed in calibrate, where new Double throws NumberFormatException.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (firstPointXTextField.getText().equals("not yet set") || firstPointYTextField.getText().equals("not yet set") || secondPointXTextField.getText().equals("not yet set") || secondPointYTextField.getText().equals("not yet set")) {
            JOptionPane.showMessageDialog(this, "Coordiantes for the two calibration points are not yet set", "Error", JOptionPane.ERROR_MESSAGE);
        } else {
            // Hides instead of disposing, so the fields and the clicked pixels stay readable when
            // the caller then invokes calibrate.
            setVisible(false);
        }
    }

    /**
     * draws a cross in the given colour centered at the given position
     */
    private void drawCross(int x, int y, Color col) {
        // Draws into the image itself, not onto the screen, so the cross becomes part of its
        // pixels and scales with the zoom. For example, (100, 50) gives lines from x 90 to 110 and
        // from y 40 to 60, three pixels wide.
        Graphics2D g = (Graphics2D) mapImg.getGraphics();
        g.setColor(col);
        Stroke s = new BasicStroke(3);
        g.setStroke(s);
        g.drawLine(x - 10, y, x + 10, y);
        g.drawLine(x, y - 10, x, y + 10);
        // The image changed in memory, so the panel must repaint to show the cross.
        zMapPanel.repaint();
    }

    private void firstPointYTextFieldFocusGained(java.awt.event.FocusEvent evt) {
        // Same select-all behaviour as the other coordinate fields, so typed input replaces the
        // placeholder.
        firstPointYTextField.selectAll();
    }

    private void secondPointYTextFieldFocusGained(java.awt.event.FocusEvent evt) {
        secondPointYTextField.selectAll();
    }

    private void startAgainButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // reload the image
        try {
            // Re-reading from disk is the only way to remove the crosses, because they were drawn
            // into the image's pixels. setImg passes the new image to the panel, which still holds
            // the old one.
            mapImg = ImageIO.read(file);
            zMapPanel.setImg(mapImg);
        } catch (IOException ex) {
            // On a read failure the user sees a message, but the reset below still runs against
            // the current image.
            JOptionPane.showMessageDialog(this, "could not read file " + file.getAbsolutePath() + ": " + ex, "Error", JOptionPane.ERROR_MESSAGE);
        }
        zMapPanel.repaint();

        // Resetting to 0 makes the next click the first point again. The fields return to the
        // placeholder so OK refuses until both points are set again.
        clickCounter = 0;
        firstPointLabel.setEnabled(false);
        firstPointXLabel.setEnabled(false);
        firstPointXTextField.setEnabled(false);
        firstPointXTextField.setText("not yet set");
        firstPointYLabel.setEnabled(false);
        firstPointYTextField.setEnabled(false);
        firstPointYTextField.setText("not yet set");

        secondPointLabel.setEnabled(false);
        secondPointXLabel.setEnabled(false);
        secondPointXTextField.setEnabled(false);
        secondPointXTextField.setText("not yet set");
        secondPointYLabel.setEnabled(false);
        secondPointYTextField.setEnabled(false);
        secondPointYTextField.setText("not yet set");
    }

    private void mapPanelMouseClicked(java.awt.event.MouseEvent evt) {
        // Incremented before the checks, so the first click gives 1 and the second gives 2. A
        // third click matches neither branch, keeps the colour black and only draws a cross.
        clickCounter++;
        Color col = Color.BLACK;
        Point pt = evt.getPoint();
        // Converts the panel position to an image pixel through the zoom panel's current zoom and
        // offset.
        Point imgPt = zMapPanel.getImagePixel(pt);

        // delegate the events to the corresponding field
        if (clickCounter == 1) {
            firstPointLabel.setEnabled(true);
            firstPointXLabel.setEnabled(true);
            firstPointXTextField.setEnabled(true);
            firstPointYLabel.setEnabled(true);
            firstPointYTextField.setEnabled(true);
            col = Color.RED;
            firstPointLabel.setForeground(col);
            // Moving focus fires the focus listener, which selects the placeholder so the user can
            // type the coordinate at once.
            firstPointXTextField.requestFocus();
            x1 = imgPt.x;
            y1 = imgPt.y;
        }
        if (clickCounter == 2) {
            secondPointLabel.setEnabled(true);
            secondPointXLabel.setEnabled(true);
            secondPointXTextField.setEnabled(true);
            secondPointYLabel.setEnabled(true);
            secondPointYTextField.setEnabled(true);
            col = Color.BLUE;
            secondPointLabel.setForeground(col);
            secondPointXTextField.requestFocus();
            x2 = imgPt.x;
            y2 = imgPt.y;
        }

        // draw cross at the corresponding image coord
        Point ptLabel = evt.getPoint();
        // Converts the same click position again and marks it, in red for point one, blue for
        // point two and black afterwards.
        Point ptImg = zMapPanel.getImagePixel(ptLabel);
        drawCross(ptImg.x, ptImg.y, col);
    }

    private void mapPanelMouseDragged(java.awt.event.MouseEvent evt) {
        // Copies the anchor before it is overwritten. Pressed at (200,150) with a drag event at
        // (210,145) gives shift(10,-5); the anchor becomes (210,145), so the next event shifts
        // only by the new step.
        Point start = new Point(zMapPanel.getLastMousePressedPos().x, zMapPanel.getLastMousePressedPos().y);
        // update the last mouse pos for the next dragged event:
        zMapPanel.setLastMousePressedPos(new Point(evt.getX(), evt.getY()));
        zMapPanel.shift(evt.getX() - start.x, evt.getY() - start.y);
    }

    private void mapPanelMousePressed(java.awt.event.MouseEvent evt) {
        Point pos = new Point(evt.getX(), evt.getY());
        // Stores the anchor for the first drag step; mapPanelMouseDragged then moves it along with
        // each event.
        zMapPanel.setLastMousePressedPos(pos);
    }

    private void mapPanelMouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
        double z = zMapPanel.getZoomFactor();
        // getWheelRotation returns an int. Holding it in a double keeps the division by 10
        // fractional, so one notch changes the factor by 0.1, e.g. 1.0 to 1.1 for a positive
        // rotation.
        double notches = evt.getWheelRotation();
        z += notches / 10;
        // Lower bound: from a factor of 0.1, one negative notch gives 0.0, which fails this check,
        // so that zoom is ignored. The zoom centres on the image pixel under the cursor.
        if (z > 0.05) {
            zMapPanel.zoom(z, zMapPanel.getImagePixel(new Point(evt.getX(), evt.getY())));
        }
    }

    private void firstPointXTextFieldFocusGained(java.awt.event.FocusEvent evt) {
        // Selects all so the user's input replaces the placeholder.
        firstPointXTextField.selectAll();

    }

    private void secondPointXTextFieldFocusGained(java.awt.event.FocusEvent evt) {
        secondPointXTextField.selectAll();
    }

    private void mapPanelComponentResized(java.awt.event.ComponentEvent evt) {
        // Keeps the zoomed image fitted to the map panel after each resize.
        zMapPanel.fitToParent();
    }

    private void mapPanelMouseMoved(java.awt.event.MouseEvent evt) {
        Point pt = evt.getPoint();
        Point imgPt = zMapPanel.getImagePixel(pt);
        // Point.getX returns a double, so the status bar shows values such as "x = 120.0   y =
        // 45.0" for the image pixel under the cursor.
        imgCoordValueLabel.setText("x = " + imgPt.getX() + "   y = " + imgPt.getY());
}

    private void initMyThings() {
        // The click sequence starts at the first point.
        clickCounter = 0;
        // The zoom panel takes the map panel's size as laid out by pack, and an initial zoom of
        // 1.0.
        zMapPanel = new ZoomableImagePanel(mapImg, mapPanel.getWidth(), mapPanel.getHeight(), 1.0);
        mapPanel.add(zMapPanel);
        zMapPanel.zoomToImgSize();
        // set the correct labels and tool tips (2 = lat/lon, 3 = swiss grid, 1 = UTM):
        if (GeoPos.getOutputCoordSys() == 2) {
            // For lat/lon the X field holds latitude and the Y field longitude, matching the
            // argument order calibrate uses for that system.
            coordTypeLabel.setText("Lat/Lon-Coordinates");
            firstPointXLabel.setText("Latitude");
            firstPointYLabel.setText("Longitude");
            secondPointXLabel.setText("Latitude");
            secondPointYLabel.setText("Longitude");
            firstPointPanel.setToolTipText("Give coordinates in decimal degree. Use 'point' as decimal separator.");
            secondPointPanel.setToolTipText("Give coordinates in decimal degree. Use 'point' as decimal separator.");
            // The zone applies to UTM only, so its widgets are hidden for the other systems. For a
            // code other than 1, 2 or 3 they stay visible but disabled, and the generic captions
            // remain.
            utmZoneLabel.setVisible(false);
            utmZoneTextField.setVisible(false);
        }
        if (GeoPos.getOutputCoordSys() == 3) {
            coordTypeLabel.setText("Swiss Grid Coordinates");
            firstPointXLabel.setText("right value");
            firstPointYLabel.setText("up value");
            secondPointXLabel.setText("right value");
            secondPointYLabel.setText("up value");
            firstPointPanel.setToolTipText("Give swiss grid coordinates in metres.");
            secondPointPanel.setToolTipText("Give swiss grid coordinates in metres.");
            utmZoneLabel.setVisible(false);
            utmZoneTextField.setVisible(false);
        }
        if (GeoPos.getOutputCoordSys() == 1) {
            coordTypeLabel.setText("UTM-Coordinates");
            firstPointXLabel.setText("x");
            firstPointYLabel.setText("y");
            secondPointXLabel.setText("x");
            secondPointYLabel.setText("y");
            // Only in UTM mode are the zone widgets enabled. One field serves both points, so both
            // must lie in the same zone.
            utmZoneLabel.setEnabled(true);
            utmZoneTextField.setEnabled(true);
            firstPointPanel.setToolTipText("Give UTM coordinates in metres.");
            secondPointPanel.setToolTipText("Give UTM coordinates in metres.");
            utmZoneLabel.setToolTipText("Give UTM zone. Both points must use the same zone");
            utmZoneTextField.setToolTipText("Give UTM zone. Both points must use the same zone");
        }
    }

    /**
     * Get points and create CalibratedMap object.
     */
    public CalibratedMap calibrate() throws Exception {
        // If the output system is none of 1, 2 or 3, both stay null and are passed to
        // CalibratedMap as null.
        GeoPos gp1 = null;
        GeoPos gp2 = null;

        // get the geo pos the user entered. Note that the order must not be switched!!!!!:
        if (GeoPos.getOutputCoordSys() == 3) {
            // The system code 3 is passed as an extra leading argument. new Double throws
            // NumberFormatException if a field still holds the placeholder or other non-numeric
            // text.
            gp1 = new GeoPos(3, new Double(firstPointXTextField.getText()).doubleValue(), new Double(firstPointYTextField.getText()).doubleValue());
            gp2 = new GeoPos(3, new Double(secondPointXTextField.getText()).doubleValue(), new Double(secondPointYTextField.getText()).doubleValue());
        }
        if (GeoPos.getOutputCoordSys() == 2) {
            // Lat/lon uses the two-argument constructor with the X field (latitude) first and the
            // Y field (longitude) second.
            gp1 = new GeoPos(new Double(firstPointXTextField.getText()).doubleValue(), new Double(firstPointYTextField.getText()).doubleValue());
            gp2 = new GeoPos(new Double(secondPointXTextField.getText()).doubleValue(), new Double(secondPointYTextField.getText()).doubleValue());
        }
        if (GeoPos.getOutputCoordSys() == 1) {
            // The same zone text is parsed for both points. new Integer rejects text such as
            // "35.0" or an empty field with NumberFormatException.
            gp1 = new GeoPos(new Double(firstPointXTextField.getText()).doubleValue(), new Double(firstPointYTextField.getText()).doubleValue(), new Integer(utmZoneTextField.getText()).intValue());
            gp2 = new GeoPos(new Double(secondPointXTextField.getText()).doubleValue(), new Double(secondPointYTextField.getText()).doubleValue(), new Integer(utmZoneTextField.getText()).intValue());
        }

        // reload the map image so that the drawn crosses are discarded:
        try {
            // The crosses drawn while clicking exist only in the earlier image object; this read
            // gives back the image as stored in the file.
            mapImg = ImageIO.read(file);
        } catch (IOException ex) {
            throw new Exception("could not read file " + file.getAbsolutePath() + ": " + ex);
        }
        // Reached only after every field has parsed and the image has been re-read, since any
        // earlier exception leaves this method before the flag changes.
        Globals.mapLoaded = true;
        // The pixel pairs come from the first and second clicks, in image coordinates. The path is
        // file.getPath(), not the absolute path used in the error messages.
        return new CalibratedMap(file.getPath(), gp1, gp2, x1, y1, x2, y2);
    }

    /**
     * Widgets created in initComponents; all of them are non-null once the constructor returns.
     */
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton changeCoordSysButton;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JLabel coordTypeLabel;
    private javax.swing.JLabel firstPointLabel;
    private javax.swing.JPanel firstPointPanel;
    private javax.swing.JLabel firstPointXLabel;
    /**
     * Its text becomes the first value of gp1: latitude, the right value or UTM x, depending on
     * the output coordinate system.
     */
    private javax.swing.JTextField firstPointXTextField;
    private javax.swing.JLabel firstPointYLabel;
    private javax.swing.JTextField firstPointYTextField;
    private javax.swing.JButton helpButton;
    private javax.swing.JLabel imgCoordLabel;
    private javax.swing.JLabel imgCoordValueLabel;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JPanel mapPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel secondPointLabel;
    private javax.swing.JPanel secondPointPanel;
    private javax.swing.JLabel secondPointXLabel;
    private javax.swing.JTextField secondPointXTextField;
    private javax.swing.JLabel secondPointYLabel;
    private javax.swing.JTextField secondPointYTextField;
    private javax.swing.JButton startAgainButton;
    private javax.swing.JPanel statusbarPanel;
    private javax.swing.JLabel utmZoneLabel;
    private javax.swing.JTextField utmZoneTextField;
}
