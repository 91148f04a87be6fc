/*
 * Shows a BufferedImage in a JLabel and paints a zoomed, shifted part of it, keeping the visible
 * source rectangle (displayedFrom/To) in image pixels. zoom recomputes that rectangle so the
 * scaled image stays centred in the label, shift moves it by panel pixels divided by the zoom
 * factor, and draw stretches it over the whole label. getImagePixel maps label coordinates back to
 * image pixels. Changes to this state reach the screen only when draw runs.
 */
package zoomableImage;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ZoomableImageLabel extends JLabel {
    
    private BufferedImage img;
    private double zoomFactor;
    private int displayedFromX;
    private int displayedFromY;
    private int displayedToX;
    private int displayedToY;
    private int drawingAreaFromX;
    private int drawingAreaFromY;
    private int drawingAreaToX;
    private int drawingAreaToY;
    private int[] lastMouseClicPos=new int[2];
    
    public ZoomableImageLabel(BufferedImage img) {

        zoomFactor=1d;
        this.img=img;
        setSize(img.getWidth(), img.getHeight());
        displayedFromX=0;
        displayedFromY=0;
        displayedToX=img.getWidth();
        displayedToY=img.getHeight();
        drawingAreaFromX=0;
        drawingAreaFromY=0;
        drawingAreaToX=img.getWidth();
        drawingAreaToY=img.getHeight();
        ImageIcon ii = new ImageIcon(img);
        this.setIcon(ii);
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setVerticalAlignment(SwingConstants.CENTER);
    }
    
    public void fitToParent(){
        if(getParent()!= null){
            setSize(getParent().getSize());
            draw();
        }
    }
    
    /**
     * An image that already fits is shown at 1.0; otherwise the smaller ratio is used so both
     * sides fit, e.g. a 600x400 label and a 1200x400 image give min(1.0, 0.5) = 0.5.
     */
    public void optimizeZoom(){
        if(img.getWidth()<=getWidth() & img.getHeight()<=getHeight())
        {
            zoom(1.0);
        }
        else
        {
            zoom(Math.min((double)getHeight()/img.getHeight(), 
                    (double)getWidth()/img.getWidth()));
        }

    }
    
    public void draw(){

        
       	Graphics g=getGraphics();
	if(g == null) return;	// not displayable yet
	g.clearRect(0, 0, getWidth(), getHeight());
	g.drawImage(img, 0, 0, getWidth(), getHeight(),
                    displayedFromX, displayedFromY, displayedToX, displayedToY, null);
	g.dispose();
    }
    
    public void zoom(double zf){
        zoomFactor=zf;
        
        int newWidth=(int)(img.getWidth()*zf);
        int newHeight=(int)(img.getHeight()*zf);
        // Example: a 400-wide image in a 600-wide label at zf 1 gives marginX 100 and source x
        // -100..500, which is centred 1:1; at zf 2, marginX is -100 and the source is 50..350,
        // which fills 600 pixels at double size.
        int marginX=(getWidth()-newWidth)/2;
        int marginY=(getHeight()-newHeight)/2;
        //pixels to crop/shift for displayed coordinates
        
        displayedFromX=(int)(-marginX/zf);
        displayedFromY=(int)(-marginY/zf);
        displayedToX=(int)(img.getWidth()+marginX/zf);
        displayedToY=(int)(img.getHeight()+marginY/zf);

    }

    public void zoom(double zf, int x, int y){
        zoom(zf);
    }
    
    public void shift(int x, int y){
      // Panel pixels are divided by the zoom before the window moves the opposite way: at zoom 2 a
      // drag of 10 moves it 5 image pixels.
      int deltaX = (int)(x/zoomFactor);
      int deltaY = (int)(y/zoomFactor);
      displayedFromX-=deltaX;
      displayedFromY-=deltaY;
      displayedToX-=deltaX;
      displayedToY-=deltaY;
    }
    
    public int[] getDrawingAreaPixel(int x, int y){
        int[] out=new int[2];
        out[0]=x-drawingAreaFromX;
        out[1]=y-drawingAreaFromY;
        return out;
    }
    
    public int[] getImagePixel(int x, int y){
        int xInDrawingArea=x-drawingAreaFromX;
        int yInDrawingArea=y-drawingAreaFromY;
        int[] out=new int[2];
        out[0]=(int)(displayedFromX+xInDrawingArea/zoomFactor);
        out[1]=(int)(displayedFromY+yInDrawingArea/zoomFactor);
        return out;
    }
    
    public double getZoomFactor() {
        return zoomFactor;
    }

    public int[] getLastMouseClicPos() {
        return lastMouseClicPos;
    }

    public void setLastMouseClicPos(int[] lastMouseClicPos) {
        // Arrays whose length is not 2 are ignored, and the stored array is kept.
        if(lastMouseClicPos.length==2) this.lastMouseClicPos = lastMouseClicPos;
    }
    
    public void setImage(BufferedImage img){
        this.img=img;
        setIcon(new ImageIcon(img));
        zoom(zoomFactor);
    }
}
