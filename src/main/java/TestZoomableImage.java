/*
 * Builds a Swing window for trying out a zoomable, draggable map view: a zoom slider with a
 * percent label, a fit button, and two text fields that show the image pixel and the geographic
 * position under the mouse. The constructor first creates and lays out the widgets, then builds a
 * CalibratedMap from an image file and two GeoPos values and places a ZoomableLayeredPane showing
 * its image inside mapPanel. Slider, wheel and drag events all end in that pane's zoom or shift
 * calls, and the slider value in percent is the zoom state the handlers share. A mouse press
 * stores the start point that each drag step reads and then replaces. Mouse moves turn pane
 * coordinates into image pixels and then, through the calibrated map, into a position.
 */
import geo.CalibratedMap;
import geo.GeoPos;

import java.awt.BasicStroke;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import zoomableImage.ZoomableLayeredPane;

public class TestZoomableImage extends JFrame {


    /**
     * Image of the calibrated map; its width and height give the centre that slider zooms are
     * anchored on.
     */
    BufferedImage mapImg=null;
    BufferedImage drawingImg=null;
    CalibratedMap cm=null;

    /**
     * Pane that shows mapImg; every zoom, shift, coordinate conversion and overlay drawing in this
     * window goes through it.
     */
    ZoomableLayeredPane imageDisplayPanel;



    JLabel transparentLabel;

    /** Creates new form TestZoomableImage */
    public TestZoomableImage() {
        // The order matters: initializeMyThings adds the pane to mapPanel and reads the slider,
        // and both are created in initComponents.
        initComponents();
        initializeMyThings();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        zoomFactorSlider = new JSlider();
        zoomFactorLabel = new JLabel();
        jButton1 = new JButton();
        imagePixelLabel = new JLabel();
        imagePixelTextField = new JTextField();
        geoPosLabel = new JLabel();
        geoPosTextField = new JTextField();
        mapPanel = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setLocationByPlatform(true);

        // The slider works in percent, and every reader divides by 100, so 10..300 gives zoom
        // factors from 0.1 to 3.0 with 100 (1.0) as the start.
        zoomFactorSlider.setMaximum(300);
        zoomFactorSlider.setMinimum(10);
        zoomFactorSlider.setValue(100);
        // The panel zooms only when the thumb is released; during a drag only the label and slider
        // are updated, unless the 0.1 threshold in showNewZoomFactor is crossed.
        zoomFactorSlider.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                zoomFactorSliderMouseReleased(evt);
            }
        });
        zoomFactorSlider.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent evt) {
                zoomFactorSliderMouseDragged(evt);
            }
        });

        zoomFactorLabel.setText("100 %");

        jButton1.setText("fitToParent");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        imagePixelLabel.setText("image pixel:");

        imagePixelTextField.setText("(0;0)");
        imagePixelTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                imagePixelTextFieldActionPerformed(evt);
            }
        });

        geoPosLabel.setText("GeoPos:");

        geoPosTextField.setText("(0;0)");

        GroupLayout mapPanelLayout = new GroupLayout(mapPanel);
        mapPanel.setLayout(mapPanelLayout);
        mapPanelLayout.setHorizontalGroup(
            mapPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 975, Short.MAX_VALUE)
        );
        mapPanelLayout.setVerticalGroup(
            mapPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 623, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(16, 16, 16)
                        .addComponent(mapPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(zoomFactorSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(zoomFactorLabel)
                        .addGap(84, 84, 84)
                        .addComponent(jButton1)
                        .addGap(170, 170, 170)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(imagePixelLabel)
                            .addComponent(geoPosLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(imagePixelTextField)
                            .addComponent(geoPosTextField, GroupLayout.DEFAULT_SIZE, 254, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(zoomFactorLabel)
                    .addComponent(zoomFactorSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButton1)
                        .addComponent(imagePixelLabel)
                        .addComponent(imagePixelTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(geoPosTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(geoPosLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(mapPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    private void initializeMyThings(){

        GeoPos gp1 = new GeoPos(433167.0, 5306204, 32);
        GeoPos gp2 = new GeoPos(416516.0, 5305954.7, 32);
        GeoPos.setOutputCoordSys(2);
        cm  = null;
        try {
            // If construction throws, the message is printed and cm keeps the null assigned just
            // above.
            cm= new CalibratedMap("testbild.jpg", gp1, gp2, 3443, 40, 106, 88);

        } catch (Exception ex) {
            System.out.println("Error while creating Calibrated Map: "+ex.getMessage());
        }
        mapImg = cm.getImg();
        imageDisplayPanel = new ZoomableLayeredPane(mapImg,800,600,1);
        mapPanel.add(imageDisplayPanel);
        // Called after the pane has been added to mapPanel, so it has a parent to fit.
        imageDisplayPanel.fitToParent();
        imageDisplayPanel.addMouseWheelListener(new MouseAdapter() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent evt) {
                imageDisplayPanelMouseWheelMoved(evt);
                // The test line is drawn again after each wheel or drag event because the view
                // under it has just moved or rescaled.
                displayTestLine();
            }
        });
        imageDisplayPanel.addMouseMotionListener(new MouseAdapter() {

            @Override
            public void mouseMoved(MouseEvent evt) {
                imageDisplayPanelMouseMoved(evt);
            }
            @Override
            public void mouseDragged(MouseEvent evt) {
                imageDisplayPanelMouseDragged(evt);
                displayTestLine();
            }
        });
        imageDisplayPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                imageDisplayPanelMousePressed(evt);
            }
            @Override
            public void mouseClicked(MouseEvent evt) {
                imageDisplayPanelMouseClicked(evt);
            }
        });
    }

    /**
     * Maps two fixed image pixels, (100,100) and (600,300), to current pane coordinates and draws
     * the line between them straight onto the draw panel's Graphics, so the line follows the image
     * through zoom and shift.
     */
    private void displayTestLine(){
        Graphics2D g2=(Graphics2D)imageDisplayPanel.getDrawPanel().getGraphics();
        Point pt1InDrawPanelCoords = imageDisplayPanel.getPanePixel(new Point(100,100));
        Point pt2InDrawPanelCoords = imageDisplayPanel.getPanePixel(new Point(600,300));
        g2.drawLine(pt1InDrawPanelCoords.x, pt1InDrawPanelCoords.y, pt2InDrawPanelCoords.x, pt2InDrawPanelCoords.y);
        g2.dispose();
    }

    private void imageDisplayPanelMouseClicked(MouseEvent evt){
        //Draw circle at the click position
            Graphics2D g2 = imageDisplayPanel.getDrawingGraphics();
            g2.setStroke(new BasicStroke(5F));
            // drawOval takes the top-left corner of its 10x10 bounding box, so the circle sits
            // below and to the right of the click point, in pane coordinates.
            g2.drawOval(evt.getX(), evt.getY(), 10, 10);
            imageDisplayPanel.repaint();

    }

    private void zoomFactorSliderMouseReleased(MouseEvent evt) {
        // Example: releasing the slider at 150 zooms to 1.5 around the middle pixel of the map
        // image, for an 800x600 image (400,300).
        imageDisplayPanel.zoom(zoomFactorSlider.getValue()/100d
                               , new Point(mapImg.getWidth()/2, mapImg.getHeight()/2));
        imageDisplayPanel.repaint();
        
    }

    private void zoomFactorSliderMouseDragged(MouseEvent evt) {
         double zf=zoomFactorSlider.getValue()/100d;
         showNewZoomFactor(zf);
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        imageDisplayPanel.fitToParent();
    }

    private void imagePixelTextFieldActionPerformed(ActionEvent evt) {
    }

    /**
     * Each wheel notch changes the zoom by 10 percentage points, and positive rotation (towards
     * the user) zooms in: at 100 with two notches, z becomes 120.
     */
    private void imageDisplayPanelMouseWheelMoved(MouseWheelEvent evt) {
        int z=zoomFactorSlider.getValue();
        int notches=evt.getWheelRotation();
        z+=notches*10;
        // Both bounds are inclusive, and a step that would leave the range is dropped, not
        // clamped: at 300, one more notch in gives 310 and nothing changes.
        if(z>=zoomFactorSlider.getMinimum() & z<=zoomFactorSlider.getMaximum()){
          zoomFactorSlider.setValue(z);
          zoomFactorSlider.repaint();
          zoomFactorLabel.setText(z+"%");
          // The zoom is anchored on the image pixel under the cursor, so that spot stays in place
          // while the scale changes.
          imageDisplayPanel.zoom(z/100d,
                                 imageDisplayPanel.getImagePixel(new Point(evt.getX(), evt.getY())));
        }
    }

    private void imageDisplayPanelMouseMoved(MouseEvent evt) {
        // Runs on every mouse move: the pane point becomes an image pixel, and the calibrated map
        // turns that pixel into a position for the second field.
        Point pixel=imageDisplayPanel.getImagePixel(evt.getPoint());
        imagePixelTextField.setText("("+pixel.x+"; "+pixel.y+")");
        GeoPos gp=cm.getPosAtPixel(pixel.x, pixel.y);
        geoPosTextField.setText(gp.toString());
    }

    /**
     * Stores the press point in pane pixels as the starting reference for the drag steps that
     * follow.
     */
    private void imageDisplayPanelMousePressed(MouseEvent evt) {
        Point pos = new Point(evt.getX(), evt.getY());
        imageDisplayPanel.setLastMousePressedPos(pos);
    }

    private void imageDisplayPanelMouseDragged(MouseEvent evt) {
        // The previous position is read before it is replaced below, so each shift uses the
        // movement since the last event: from (50,40) to (58,35) the shift is (8,-5).
        Point start=new Point(imageDisplayPanel.getLastMousePressedPos().x,
                imageDisplayPanel.getLastMousePressedPos().y);
        
        imageDisplayPanel.setLastMousePressedPos(new Point(evt.getX(), evt.getY()));
        imageDisplayPanel.shift(evt.getX()-start.x, evt.getY()-start.y);
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // The window is built and shown on the event dispatch thread, where all the Swing calls in
        // the handlers also run.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new TestZoomableImage().setVisible(true);
            }
        });
    }

    private JLabel geoPosLabel;
    private JTextField geoPosTextField;
    private JLabel imagePixelLabel;
    private JTextField imagePixelTextField;
    private JButton jButton1;
    private JPanel mapPanel;
    private JLabel zoomFactorLabel;
    private JSlider zoomFactorSlider;

    /**
     * The slider and label always take the truncated percent (1.234 gives 123), but the pane zooms
     * around its current centre only when the new factor differs from its present one by at least
     * 0.1: from 1.0, a value of 1.05 is skipped and 1.2 is applied.
     */
    public void showNewZoomFactor(double zf){
        int zfInt = (int)(zf*100d);
        zoomFactorSlider.setValue(zfInt);
        zoomFactorLabel.setText(zfInt + " %");
        if(Math.abs(imageDisplayPanel.getZoomFactor()
           - zf)
           >=0.1d){
          imageDisplayPanel.zoom(zf,imageDisplayPanel.getZoomCentre());
          imageDisplayPanel.repaint();
        }
    }

}
