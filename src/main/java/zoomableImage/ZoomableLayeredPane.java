package zoomableImage;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLayeredPane;

/**
 * JLayeredPane zur Darstellung eines Bildes auf zwei Ebenen. Die untere Ebene
 * ist verzoombar, die obere dient der Zeichnung. Ebenso soll die obere Ebene
 * immer verzoombar gehalten werden; der ZoomFactor der beiden Ebenen soll daher
 * immer identisch sein.
 */
public class ZoomableLayeredPane extends JLayeredPane {
    //--------------------------------------------------
    //----------membervariables-------------------------
    //--------------------------------------------------

    /**
     * Imagepanel mit dem verzoombaren Bild
     */
    protected ZoomableImagePanel imgPanel;

    /**
     * zusätzliches Panel für Zeichnenzwecke, ist ebenfalls verzoombar
     */
    protected ZoomableImagePanel drawPanel;

    //--------------------------------------------------
    //----------constructors----------------------------
    //--------------------------------------------------
    /**
     * Konstruktor
     *
     * @param img das Hintergrundbild, wenn null, dann null-image
     * @param w initiale Breite
     * @param h initiale Höhe
     * @param zoomFactor falls ein Bild übergeben wurde: initialer Zoomfaktor;
     * sonst wird er ignoriert
     */
    public ZoomableLayeredPane(BufferedImage img, int w, int h, double zoomFactor) {
        setSize(w, h);
        // Without an image, a white w x h image is used and the zoomFactor argument is ignored.
        if (img != null)
            imgPanel = new ZoomableImagePanel(img, w, h, zoomFactor);
        else
            imgPanel = new ZoomableImagePanel(w, h, true);
        // drawPanel immer ohne Hintergrund
        drawPanel = new ZoomableImagePanel(w, h, false);
        // The draw layer starts at zf 1. This brings it to the image layer's factor, zooming about
        // its own centre, so both layers keep the same scale.
        drawPanel.zoom(imgPanel.getZoomFactor(), drawPanel.getZoomCentre());

        // Refits both panels whenever an ancestor of the image panel is resized. Moves need no
        // action.
        imgPanel.addHierarchyBoundsListener(new HierarchyBoundsListener() {
            @Override
            public void ancestorMoved(HierarchyEvent evt) {
                //nichts zu tun
            }
            @Override
            public void ancestorResized(HierarchyEvent evt) {
                imgPanelAncestorResized(evt);
            }
        });
        // imgPanel liegt unten, drawPanel darüber
        add(imgPanel, JLayeredPane.DEFAULT_LAYER);
        // PALETTE_LAYER lies above DEFAULT_LAYER, so drawings paint over the image. The draw panel
        // is not opaque.
        add(drawPanel, JLayeredPane.PALETTE_LAYER);
    }

    /**
     * Konstruktor: nur die Größe wird vorgegeben
     *
     * @param width initiale Breite
     * @param heigth initiale Höhe
     */
    public ZoomableLayeredPane(int width, int heigth) {
        this(null, width, heigth , 1.0);
    }

    //--------------------------------------------------
    //----------methods---------------------------------
    //--------------------------------------------------
    /**
     * Das gesamte Panel wird zusammen mit seinen Komponenten verzoomt. Der
     * ZoomFaktor wird aktualisiert
     *
     * @param zf der neue Zoom-Faktor
     * @param zoomCentreImg Zoomzentrum im Bild
     */
    public void zoom(double zf, Point zoomCentreImg) {
        // Kinder parallel verzoomen
        getImgPanel().zoom(zf, zoomCentreImg);
        // Both layers get the same factor and centre. Zooming only one would leave them at
        // different scales.
        getDrawPanel().zoom(zf, zoomCentreImg);
    }

    /**
     * Das Bild wird verschoben
     *
     * @param x xShift
     * @param y yShift
     */
    public void shift(int x, int y) {
        // Kinder parallel verschieben
        getImgPanel().shift(x, y);
        // Both layers shift together, so the drawings stay over the same image content.
        getDrawPanel().shift(x, y);
    }

    /**
     * Die Pane wird an die Größe des Elternelements angepasst und beide Panels
     * werden darin eingepasst.
     */
    public void fitToParent() {
        if (getParent() != null) {
            // The pane is resized first. The children read its size through getParent() in their
            // own fitToParent().
            setSize(getParent().getSize());
            getImgPanel().fitToParent();
            getDrawPanel().fitToParent();
        }
    }

    /**
     * Alle Zeichnungen auf dem drawPanel werden gelöscht.
     */
    public void deleteAllDrawings() {
        // The new layer has the background image's size. This can differ from the w x h layer made
        // by the constructor.
        getDrawPanel().setImg(new BufferedImage(getImgPanel().getImg().getWidth() , getImgPanel().getImg().getHeight() , BufferedImage.TYPE_INT_ARGB));
    }

    /**
     * Der Zoomfaktor wird des imagePanels zurückgegeben.
     *
     * @return zoomfaktor
     */
    public double getZoomFactor() {
        // This equals the draw layer's factor only while both are zoomed through this pane.
        return getImgPanel().getZoomFactor();
    }

    /**
     * Das Zoomzentrum wird des imagePanels zurückgegeben. Beim drawPanel wird
     * ignoriert.
     *
     * @return Zoomzentrum
     */
    public Point getZoomCentre() {
        return getImgPanel().getZoomCentre();
 
    }

    //Zeichenobjekt für das transparente Zeichenpanel holen
    public Graphics2D getDrawingGraphics() {
        // Draws into the layer's image in its image pixels. The caller disposes the Graphics, and
        // it appears on the next repaint.
        return (Graphics2D) getDrawPanel().getImg().getGraphics();
    }

    /**
     * LastMousePressedPos setzen
     * 
     * @param pos zuletzt gedrückte Mausposition
     */
    public void setLastMousePressedPos(Point pos)  {
        // Both panels hold the same Point object.
        getImgPanel().setLastMousePressedPos(pos);
        getDrawPanel().setLastMousePressedPos(pos);
    }
   
    /**
     * LastMousePressedPos holen
     * 
     * @return zuletzt gedrückte Mausposition
     */
    public Point getLastMousePressedPos()  {
        // beide Panels haben dieselbe Position, daher genügt das imgPanel
        return getImgPanel().getLastMousePressedPos();
    }
    
    /**
     * Umrechnung Bildschirmpixel im Panel-KS auf Bildpixel des Quellbildes. Es
     * wird immer nur das untere Panel (imgPanel) als Grundlage genommen.
     * 
     * @param panePoint Pixel im KS des Panels
     * 
     * @return Pixel im KS des Bildes 
     */
    public Point getImagePixel(Point panePoint) {
        return getImgPanel().getImagePixel(panePoint);
    }

    /**
     * Umrechnung Bildpixel im Quellbild KS auf Panelpixel im KS des Panels
     * 
     * @param imgPixel Pixel im KS des Bildes
     * 
     * @return Pixel im KS des Panels
     */
    public Point getPanePixel(Point imgPixel) {
        return getImgPanel().getPanePixel(imgPixel);
    }
   
    public BufferedImage getImg() {
        return getImgPanel().getImg();
    }

    // -------------------------------------------
    //------- getter / setter ------------------
    //-------------------------------------------
    public ZoomableImagePanel getDrawPanel() {
        return drawPanel;
    }

    public void setDrawPanel(ZoomableImagePanel drawPanel) {
        // Only the field changes. The component already added to this pane stays in place.
        this.drawPanel = drawPanel;
    }

    public ZoomableImagePanel getImgPanel() {
        return imgPanel;
    }

    public void setImgPanel(ZoomableImagePanel imgPanel) {
        // Only the field changes. The component already added to this pane stays in place.
        this.imgPanel = imgPanel;
    }

    // -------------------------------------------
    // --------- internal methods ----------------
    // -------------------------------------------
   private void imgPanelAncestorResized(HierarchyEvent evt) {
        //Größe des imgPanel anpassen
       imgPanel.fitToParent();
       //Hilfspanel analog auf Größe anpassen
       drawPanel.fitToParent();
    }
}
