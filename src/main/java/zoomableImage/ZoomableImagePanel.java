package zoomableImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Draws the image region dispAreaImg* (image pixels, fractional) stretched over the whole panel.
 * zoomFactor is panel pixels per image pixel.
 */
public class ZoomableImagePanel extends JPanel {
    protected BufferedImage img;
    /**
     * Current zoom factor. Changing the size of the panel
     * (e.g. with fitToParent()) adjusts the size of the visible
     * part of the image without changing this value.
     */
    protected double zoomFactor;
    protected Point zoomCentre;//Image Pixel
    protected Point lastMousePressedPos;//Pane Pixel

    /**
     * If this display pane is shifted aside lower and/or right
     * dispAreaImgX and dispAreaImgY will be negative
     */
    protected double dispAreaImgX, dispAreaImgY, dispAreaImgWidth, dispAreaImgHeight;

    public ZoomableImagePanel(BufferedImage img){
        this(img, img.getWidth(), img.getHeight(),1);
    }

    public ZoomableImagePanel(String imgFilePath) throws IOException{
      this(ImageIO.read(new File(imgFilePath)));
    }

    public ZoomableImagePanel(BufferedImage img, int width, int height
                              , double zoomFactor){

        this.img=img;
        this.setSize(width, height);
        this.zoomFactor=zoomFactor;
        zoomCentre=new Point(img.getWidth()/2, img.getHeight()/2);
        // The display area is centred on the image centre and is size/zoomFactor wide. Image
        // 400x300, panel 200x150, zf 2 gives X 150, Y 113, width 100, height 75.
        dispAreaImgX=zoomCentre.x-(int)Math.round(width/zoomFactor/2d);
        dispAreaImgY=zoomCentre.y-(int)Math.round(height/zoomFactor/2d);
        dispAreaImgWidth=(int)Math.round(width/zoomFactor);
        dispAreaImgHeight=(int)Math.round(height/zoomFactor);
        // rzf is 1 here, so the area stays the same. The call still stores zoomCentre and
        // repaints.
        zoom(this.zoomFactor, zoomCentre);
    }

    public ZoomableImagePanel(String imgPath
                              , int width, int height, double zoomFactor) throws IOException{
        this(ImageIO.read(new File(imgPath)), width, height, zoomFactor);
    }

    public ZoomableImagePanel(int width, int height, boolean opaque){

        // An opaque panel gets a white RGB image. Otherwise it gets a fully transparent ARGB
        // image, so layers below show through.
        if(opaque){
          img = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
          Graphics g = img.getGraphics();
          g.setColor(Color.white);
          g.fillRect(0, 0, width,height);
          g.dispose();
        }else{
          img = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
          this.setOpaque(false);
        }

        this.zoomFactor=1.0;
        zoomCentre=new Point(width/2, height/2);
        this.setSize(new Dimension(img.getWidth(), img.getHeight()));
        dispAreaImgX=0;
        dispAreaImgY=0;
        dispAreaImgWidth=width;
        dispAreaImgHeight=height;

    }

    /**
     * Changes the zoom factor.
     * Keeps the pixel at dispAreaImageX..dispAreaImageY in
     * it's relation to the zoom centre.
     * This compensates moving the image
     * aside when zooming.
     * @param zf new zoom factor that should be higher than 0
     * @param zoomCentreImg Point where the zoom should be centered
     */
    public final void zoom(double zf, Point zoomCentreImg){
        // A zf of 0 or below is ignored and nothing changes.
        if(zf>0){
        double rzf=zf/zoomFactor;
        // The passed Point is stored itself, so later translations by shift() act on the caller's
        // object.
        zoomCentre=zoomCentreImg;
        zoomFactor=zf;
        // The image point at zoomCentreImg keeps its panel position. X 100, centre 200, rzf 2
        // gives (100-200)/2+200 = 150. Panel position before: (200-100)*z. After: (200-150)*2z.
        dispAreaImgX=(dispAreaImgX-zoomCentreImg.x)/rzf+zoomCentreImg.x;
        dispAreaImgY=(dispAreaImgY-zoomCentreImg.y)/rzf+zoomCentreImg.y;
        dispAreaImgWidth/=rzf;
        dispAreaImgHeight/=rzf;
        repaint();
        }
    }

    /**
     * Adjusts the zoom factor so the image fits
     * into the bounds of this panel.
     * Moves the image on centre.
     */
    public void zoomToImgSize(){
        double factorX=((double)getWidth())/img.getWidth();
        double factorY=((double)getHeight())/img.getHeight();
        double newZoomFactor=Math.min(factorX,factorY);
        // The shift by dispAreaImgX*zoomFactor panel pixels moves the area origin to image (0,0).
        // Zooming about (0,0) then keeps the corner at the panel's top left.
        shift((int)Math.round(dispAreaImgX*zoomFactor), (int)Math.round(dispAreaImgY*zoomFactor));
        zoom(newZoomFactor, new Point(0,0));

        // This uses the new zoomFactor. Only leftover space is split, so an image that fills the
        // panel is not moved.
        int xShift=Math.max(this.getWidth()-(int)(img.getWidth()*zoomFactor),0)/2;
        int yShift=Math.max(this.getHeight()-(int)(img.getHeight()*zoomFactor),0)/2;
        shift(xShift, yShift);
    }

    /**
     * Shifts the image at the passed pixels.
     *
     * @param x the number of panel pixels used to shift image
     * @param y the number of panel pixels used to shift image
     */
    public void shift(int x, int y){
      // Positive x moves the image right, so the area origin moves left by x/zoomFactor image
      // pixels.
      double xImg = x/zoomFactor;
      double yImg = y/zoomFactor;
      dispAreaImgX -= xImg;
      dispAreaImgY -= yImg;
      // The zoom centre moves only by the truncated whole-pixel distance.
      zoomCentre.translate((int)xImg, (int)yImg);
      repaint();
    }

    /**
     * Shifts the image,
     * so the passed pixel from image will be displayed in the centre
     * use shift(int x, int y) for a relative position change and
     * getPanePixel() for absolute coordinates
     */
    public void shiftPixelToCentre(int x, int y){
        dispAreaImgX = x-(int)(dispAreaImgWidth/2d);
        dispAreaImgY = y-(int)(dispAreaImgHeight/2d);
        repaint();
    }

    public void fitToParent(){
        if(getParent()!= null){
        // Scales the visible area by the parent-to-panel ratio, so the on-screen scale stays the
        // same. 200 wide showing 100 image pixels, parent 400: it then shows 200.
        this.dispAreaImgWidth=getParent().getSize().width/((double)this.getSize().width)*dispAreaImgWidth;
        this.dispAreaImgHeight=getParent().getSize().height/((double)this.getSize().height)*dispAreaImgHeight;
        this.setSize(getParent().getSize());
        repaint();}
    }
    /**
     * Returns the image pixel displayed at the given panel point.
     * @param panelPoint point in panel coordinates
     */
    public Point getImagePixel(Point panelPoint){
        // Rounds to the nearest image pixel. getPanePixel is the inverse.
        return new Point((int)Math.round(dispAreaImgX+panelPoint.x/zoomFactor)
                        ,(int)Math.round(dispAreaImgY+panelPoint.y/zoomFactor));
    }

    public Point getPanePixel(Point imgPixel){
        return new Point((int)Math.round((imgPixel.x-dispAreaImgX)*zoomFactor)
        ,(int)Math.round((imgPixel.y-dispAreaImgY)*zoomFactor));
    }

    @Override
    public void paintComponent(Graphics g){
        super.paintComponent(g);
        // The source corners are truncated to ints, and the rectangle may extend past the image
        // edges.
        g.drawImage(img
                ,0,0,this.getWidth(),this.getHeight()
                ,(int)this.dispAreaImgX,(int)this.dispAreaImgY
                ,(int)(this.dispAreaImgX+this.dispAreaImgWidth)
                ,(int)(this.dispAreaImgY+this.dispAreaImgHeight)
                ,this);
    }

  //AccessorMethoden

  /**
   * Returns the zoom factor. It may differ from the actual display
   * scale if the panel size was changed after the last zoom.
   */
  public double getZoomFactor() {
      return zoomFactor;
  }

  /**
   * Only the stored value changes. The display area stays, and the next zoom() takes its ratio
   * from this value.
   */
  public void setZoomFactor(double zf) {
      this.zoomFactor = zf;
  }

  public BufferedImage getImg() {
      return img;
  }

  public void setImg(BufferedImage img) {
      // The display area stays in image pixels and is not repainted here.
      this.img = img;
  }

  public Point getLastMousePressedPos() {
      return lastMousePressedPos;
  }

  public void setLastMousePressedPos(Point lastMousePressedPos) {
      this.lastMousePressedPos = lastMousePressedPos;
  }

  /**
   * In picture pixels, see getImagePixel(Point panelPoint)
   */
  public Point getZoomCentre() {
      return zoomCentre;
  }

  /**
   * In picture pixels, see getImagePixel(Point panelPoint)
   */
  public void setZoomCentre(Point zoomCentre) {
      this.zoomCentre = zoomCentre;
  }
}
