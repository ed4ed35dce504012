/*
 * Applet that scrolls a server-supplied message across its area. init reads parameters and picks a
 * FileClient or HttpClient. start launches that client's polling thread, the image loads and this
 * class's animator, whose run takes any fresh message every 35 ms and repaints. paint positions
 * the text, wraps the scroll offset and hands drawing to CAnimation. Speed and direction change
 * through the public methods and the mouse adapters.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;

public class Ticker extends Applet implements Runnable{
    String msg;
    String FontName;
    String ReadMethod;
    String UpGifURL;
    String DnGifURL;
    private boolean isnew=true;
    private int lastSpeed;


    public void init() {
    try{
     System.out.println("Initializing ticker ver 2.0.1");
     String temp;
     temp=getParameter("ForegroundColor");
     fg= (temp!=null)? Integer.parseInt(temp) : 65535;
     UpGifURL=getParameter("UpGifURL");
     if(UpGifURL==null) UpGifURL="http://www/ticker/up.gif";
     DnGifURL=getParameter("DnGifURL");
     if(DnGifURL==null) DnGifURL="http://www/ticker/Down.gif";

     temp=getParameter("BackgroundColor");
     bg=(temp!=null)? Integer.parseInt(temp) : 65535;
     temp=getParameter("Width");
     width=(temp!=null)? Integer.parseInt(temp) : 780;
     // The message starts at the right edge.
     scroll=width;
     temp=getParameter("Height");
     height=(temp!=null)? Integer.parseInt(temp) : 50;
     temp=getParameter("NoOfWords");
     words=(temp!=null)? Integer.parseInt(temp) : 4;
     temp=getParameter("speed");
     speed=(temp!=null)? Integer.parseInt(temp) : 2;
     temp=getParameter("FontSize");
     size=(temp!=null)? Integer.parseInt(temp) : 12;
     temp=getParameter("FontStyle");
     style=(temp!=null)? Integer.parseInt(temp) : Font.BOLD;
     FontName=getParameter("FontName");
     if(FontName==null) FontName="Times New Roman";
     f=new Font(FontName,style,size);
     this.setFont(f);
     ReadMethod=getParameter("ReadMethod");
     if(ReadMethod==null) ReadMethod="URL";
     temp=getParameter("URL");
     URL appletSource=getDocumentBase();
     // FILE reads from the page's own host at the URL parameter's path; otherwise the parameter is
     // the base URL that an HttpClient polls.
     if(ReadMethod.equals("FILE"))
     client=new FileClient(appletSource.getHost()+"/"+temp);
     else client=new HttpClient(temp,"0");

     imgApplet=createImage(width,height);
     // A given image parameter is appended to the page's host, so it is taken as a path there; the
     // defaults are full URLs already.
     if(getParameter("UpGifURL")!=null) UpGifURL="http://"+appletSource.getHost()+"/"+UpGifURL;
     if(getParameter("DnGifURL")!=null) DnGifURL="http://"+appletSource.getHost()+"/"+DnGifURL;
    }
    catch(Exception e) {
     // A bad parameter, such as non-numeric text, lands here and skips the remaining setup.
     System.out.println("Error:"+e);
     imgApplet=null;
    }

    addMouseListener(new MyMouseAdapter(this));
    addMouseMotionListener(new MyMouseMotionAdapter(this));
    upobserver=new ImageStatusObserver();
    dnobserver=new ImageStatusObserver();

   }


    public void start() {
    dataThread=new Thread(client);
    dataThread.start();
     animator=new Thread(this);
     Image i = null;
     Image j = null;
     try {
        i = getImage(new URL(UpGifURL));
        j = getImage(new URL(DnGifURL));
      } catch (Exception ex) {
        System.out.println(">>>>>cannot load gif<<<<<<" + ex);
        GifFlag=false;
      }

        // getWidth starts loading and registers the observer; a null image from a bad URL throws
        // here, and the exception is logged.
        try{i.getWidth(upobserver);
       }
        catch(Exception ex) {System.out.println("Exception during i.getWidth(observer);"+ex);}
        try{j.getHeight(dnobserver);
       }
        catch(Exception ex) {System.out.println("Exception during j.getHeight(observer);"+ex);}

     anim=new CAnimation(bg,fg,width,height,imgApplet,i,j);
     // Retries whichever image reports an error, once a second, until both are complete.
     if(GifFlag){
       loader=new ImageLoader(anim,UpGifURL,upobserver,DnGifURL,dnobserver,this);
       loader.start();
     }
     stopFlag=false;
     running=true;
     setSpeed(speed);
     animator.setName("Animator");
     animator.start();
   }

  public synchronized void run(){
    while(!stopFlag){
       // isnew takes isFresh's value on each tick, so it is true only on ticks that took a fresh
       // message, and paint re-measures that message once.
       if(isnew=client.isFresh())
         msg=client.getData();
       repaint();
       try{
          // 35 ms per frame; with speed 2 the text moves about 57 pixels a second.
          Thread.sleep(35);
       }
      catch(InterruptedException e) {
      System.out.println("Exception:"+e);
     }

    }
   }

 /**
  * run exits on stopFlag, and with running false paint draws nothing; the polling thread is stopped
  * too, and start begins a new one.
  */
 public void stop(){
     stopFlag=true;
     running=false;
     dataThread.stop();
     animator=null;
   }
  public void update(Graphics g){
       // The background is not cleared first; Animate repaints the whole area, so clearing would
       // only add flicker.
       paint(g);
   }

  public void paint(Graphics g){
      if(running){
      try{
       fm=g.getFontMetrics();
       // Centres the baseline vertically: height 50, ascent 12 and descent 3 give 12+(50-15)/2 =
       // 29.
       y=fm.getAscent()+(height-(fm.getAscent()+fm.getDescent()))/2;
       // Positive speed moves left; once scroll is below minus the drawn width, e.g. -300 for 300
       // pixels, the message restarts at the right edge.
       if(speed>0){
         if(scroll<-anim.getLength())
            scroll=width;
       }
       else if(speed<0){
         if(scroll>width)
            scroll=-anim.getmaxLength();
       }

       } catch(NullPointerException e)
          { System.out.println("Exception"+e);}

         if(msg!=null)
           anim.Animate(g,scroll,y,msg,this,isnew);
         // Zero speed leaves the text still.
         scroll-=speed;
       }
  }

  public void setSpeed(int spd){
    speed=spd;
  }

  public int getSpeed(){
    return speed;
  }

  public Ticker() {
   try {
   
     jbInit();
   }
   catch (Exception e) {
     e.printStackTrace();
   }
 }

 private void jbInit() throws Exception {
   button1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 18));
   button1.setVisible(false);
   button1.setLabel("+");
 }

 void button1_actionPerformed(ActionEvent e) {
   speedUp();
   
 }

 void button2_actionPerformed(ActionEvent e) {
   speedDown();
 }

 void button3_actionPerformed(ActionEvent e) {
   changeDirection();
   
 }

 public void changeDirection(){
   speed=-speed;
   if(button3.getLabel()=="<<") button3.setLabel(">>");
   else  button3.setLabel("<<");
   }

 /**
  * Positive speed means leftward motion, since paint subtracts speed from scroll.
  */
 public void goLeft(){
   if(speed<0) speed=-speed;

 }
 public void goRight(){
   if(speed>0) speed=-speed;

 }

 /**
  * Raises the magnitude by one but caps it at 4: 3 becomes 4, and 4 becomes 5 then drops back to
  * 4; 0 and magnitudes of 5 or more are left alone.
  */
 public void speedUp(){
   if(speed<5&&speed>=1) {speed+=1;

     if(speed==5) speed-=1;
   }
   else if(speed>=-5&&speed<=-1) {speed-=1;
     if(speed==-5) speed+=1;
   }
   System.out.println(speed);
 }

 /**
  * Lowers the magnitude by one with a floor of 1, keeping the sign: 5 becomes 4 and 1 stays 1; 0
  * and magnitudes above 5 are unchanged.
  */
 public void speedDown(){
   if(speed<=5&&speed>=1) {speed-=1;
     if(speed==0) speed+=1;
   }
   else if(speed>=-5&&speed<=-1) {speed+=1;
     if(speed==0) speed-=1;
   }
   System.out.println(speed);
 }

  public void pause() {
      // The guard keeps a second pause from saving 0 as lastSpeed.
      if (!paused) {
          lastSpeed = speed;
          setSpeed(0);
          paused = true;
      }
  }
  public void resumeagain() {
      if (paused) {
          setSpeed(lastSpeed);
          paused = false;
      }
  }

  /**
   * Exceptions are ignored, such as when start never ran and a thread field is null.
   */
  public void destroy() {
	  System.out.println("Trying to destroy threads");
	  try
       {
		  dataThread.stop();
		  System.out.println("Stopped data thread");
		  animator.stop();
		  System.out.println("Stopped animation thread");
	  }
	  catch (Exception e) {
		  
	  }
  }
  //Variables for Pause and Resume Method
   private boolean paused=false;

 //Variable for Stop and Start Methods
  Thread animator=null;
  Thread dataThread=null;
  int state;
  boolean stopFlag;

  //Variables for displaying message
   int width;
   int height;
   int words;
   int size;
   int style;
   /**
    * Pixels moved per frame; the sign sets the direction.
    */
   int speed;
   /**
    * x coordinate of the message's left edge in the applet.
    */
   int scroll;
   int bg;
   int fg;

   Image imgApplet=null;


  //Variables for Animation
   Font f;
   FontMetrics fm;
   boolean running=false;
   CAnimation anim;
   Client client;


   int y=0;
   BorderLayout borderLayout1 = new BorderLayout();
   Button button1 = new Button();
   Button button2 = new Button();
   Button button3 = new Button();
   private ImageLoader loader;
   private ImageStatusObserver upobserver;
   private ImageStatusObserver dnobserver;
   /**
    * Cleared when an image URL is malformed, in which case no ImageLoader is started.
    */
   private boolean GifFlag=true;
}
