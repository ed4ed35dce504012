/*
 * Records an image's load status from AWT updates so that other threads can poll it.
 */
import java.awt.Image;
import java.awt.image.ImageObserver;

public class ImageStatusObserver implements ImageObserver{
  private volatile boolean error;
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height){

      System.out.println("Image Status :"+infoflags);

    // error follows the latest update, so a later good update clears it; complete is never reset
    // once ALLBITS arrives.
    if((infoflags & ERROR)!=0)
           error=true;
    else
            error=false;
    if((infoflags & ABORT)!=0) {
      System.out.println("Abort flag is on");
      error=true;
      // Returning false stops further updates for this image.
      return false;
    }
    if ((infoflags & ALLBITS)!=0){
     System.out.println("AllBits flag is on");
     complete=true;
    }
    return true;
  }

  public boolean hasError(){ return error; }

  public boolean isComplete(){ return complete;}

  private volatile boolean complete=false;
}
