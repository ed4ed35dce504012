/*
 * Draws one frame of a scrolling message into an off-screen image and copies it to the screen. The
 * message is a run of $header$text segments: a header names a java.awt.Color constant for the text
 * after it, or is gif with text up or down for a 14-pixel arrow. Animate clears the buffer and
 * calls drawStr; for a new message it first calls calLength, and the caller reads both resulting
 * widths to wrap the scroll position.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.text.NumberFormat;

public class CAnimation{

   Graphics OffScreen;
   Image UpdatedImage;
   /**
    * Replaced through setUpImage and setDownImage from another thread while frames are being
    * drawn.
    */
   volatile Image up;
   volatile Image down;
   NumberFormat decimalFormat,integerFormat;
   Color bg,fg;
   int imgWidth,imgHeight;
   private int length=0;
   private int maxlength;

   public  CAnimation(int bgColor,int fgColor,int imgWidth, int imgHeight,
                 Image image,Image u,Image d){
     bg=new Color(bgColor);
     fg=new Color(fgColor);
     this.imgWidth=imgWidth;
     this.imgHeight=imgHeight;
     UpdatedImage=image;
     decimalFormat=NumberFormat.getInstance();
     integerFormat=NumberFormat.getInstance();
     decimalFormat.setMaximumFractionDigits(2);
     decimalFormat.setMinimumFractionDigits(2);
     decimalFormat.setGroupingUsed(true);
     integerFormat.setGroupingUsed(true);
     up=u;down=d;
   }

   public void Animate(Graphics OnScreen, int left,int top,String Message,
                       Applet curObj,boolean isnew){
      OffScreen=UpdatedImage.getGraphics();

      // Only a new message is re-measured; drawStr's width stops at the image edge, so a full
      // width is kept for a message entering from the left.
      if(isnew) calLength(left,OffScreen,Message);

      OffScreen.setColor(bg);
      OffScreen.fillRect(0,0,imgWidth,imgHeight);
      OffScreen.setColor(fg);
      drawStr(OffScreen,Message,left,top,curObj);
      OnScreen.drawImage(UpdatedImage,0,0,curObj);
      OffScreen.dispose();
   }

   public void drawStr(Graphics g,String msg,int left,int top,Applet ap){
      length=0;
      FontMetrics fm=g.getFontMetrics();
      String text = null;
      int start=0,end=0;

      // A message without any $ gives -1 here; the search for a header end then finds none, and
      // nothing is drawn.
      start=msg.indexOf("$",start);

      // message is a sequence of $header$text segments; a header with no closing "$", as in a line
      // with no "$" at all, ends it.
      while(msg!=""){
         end=msg.indexOf("$",start+1);
         if(end<0) break;
         String header=msg.substring(start+1,end);
         start=end+1;
         try{
           end=msg.indexOf("$",start);
           if(end<0){
             text=msg.substring(start);
             msg="";
           }
           else{
              text=msg.substring(start,end);
              // start stays on the $ that opens the next header.
              start=end;
           }
         }
         catch(Exception strex){
            System.out.println(msg);
         }

         if(header.equals("gif")){
             if(text.equals("up")){

               // Arrows use fixed y offsets, not top; gif text other than up or down draws nothing
               // but still takes 20 pixels.
               g.drawImage(up,left,16,14,14,ap);
             }
             else if(text.equals("down")){
               g.drawImage(down,left,18,14,14,ap);
             }

             left+=20;
             length+=20;
             continue;
         }

         // header names a java.awt.Color constant
         try{
            // The header is read as a static Color field, e.g. red gives Color.red; an unknown
            // name is logged and the previous colour stays.
            g.setColor((Color)Class.forName("java.awt.Color").getField(header).get(new Color(0,0,0)) );
         }
         catch(Exception ex){
            System.out.println("Exception during setting color"+ex);
         }

         Double f=new Double(0);
         boolean isfloat=true;
         try{
          f=Double.valueOf(text);
         } catch(NumberFormatException numex){
           isfloat=false;
         }
         // Integers show as absolute values with grouping, e.g. -1234 as 1,234 in an English
         // locale; other numbers get two decimals, e.g. 3.5 as 3.50.
         if(isfloat) {
           Long l=null;
           try{
            l=Long.valueOf(text);
            l=new Long(Math.abs(l.longValue()));
            text=integerFormat.format(l);
           } catch(NumberFormatException numex2){
           text=decimalFormat.format(f); }
        }
         g.drawString(text,left,top);
         int textWidth=fm.stringWidth(text);
         left=left+textWidth+5;
         length=length+textWidth+5;
         // Past the right edge nothing more is drawn or added to length.
         if(left>imgWidth) break;
      }



   }

   public int getLength(){
    return length;
   }
   /**
    * Repeats drawStr's parsing without drawing and with no right-edge stop, so maxlength covers
    * every segment; every number is measured in two-decimal form, so 1234 counts as 1,234.00.
    */
   private void calLength(int left,Graphics g,String msg){
     maxlength=0;
     FontMetrics fm=g.getFontMetrics();
     String text = null;
     int start=0,end=0;

     start=msg.indexOf("$",start);

     while(msg!=""){
         end=msg.indexOf("$",start+1);
         if(end<0) break;
         String header=msg.substring(start+1,end);
         start=end+1;
         try{
           end=msg.indexOf("$",start);
           if(end<0){
             text=msg.substring(start);
             msg="";
           }
           else{
              text=msg.substring(start,end);
              start=end;
           }
         }
         catch(Exception strex){
            System.out.println(msg);
         }

         if(header.equals("gif")){
             left+=20;
             maxlength+=20;
             continue;
         }

         Double f=new Double(0);
         boolean isfloat=true;
         try{
          f=Double.valueOf(text);
         } catch(NumberFormatException numex){
           isfloat=false;
         }
         if(isfloat) text=decimalFormat.format(f);

         int textWidth=fm.stringWidth(text);
         left=left+textWidth+5;
         maxlength=maxlength+textWidth+5;
     }

   }
  public int getmaxLength(){
     return maxlength;
  }

  public void setUpImage(Image u){
    up=u;
  }
  public void setDownImage(Image d){
    down=d;
  }
}
