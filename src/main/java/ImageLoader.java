/*
 * Retries loading the two arrow images on its own thread until both report complete. Once a second
 * it checks each observer; on an error it fetches that image again, gives it to CAnimation and
 * registers a fresh observer.
 */
import java.applet.Applet;
import java.awt.Image;
import java.net.URL;

public class ImageLoader extends Thread{
 private String UpGifURL,DnGifURL;
 private ImageStatusObserver upobserver;
 private ImageStatusObserver dnobserver;
 private CAnimation anim;
 private Applet applet;

  public ImageLoader(CAnimation An,String UpURL,ImageStatusObserver UpOb,
                     String DnUrl,ImageStatusObserver DnOb,Applet ap){
                     UpGifURL=UpURL;
                     DnGifURL=DnUrl;
                     upobserver=UpOb;
                     dnobserver=DnOb;
                     anim=An;
                     applet=ap;
  }
  
  public void run(){
   Image i = null; 
   Image j = null;
   while(!(upobserver.isComplete()&& dnobserver.isComplete())){
     if (upobserver.hasError()){    
       try{
       i = applet.getImage(new URL(UpGifURL));
        anim.setUpImage(i);
        upobserver=new ImageStatusObserver();
        // getWidth with the new observer starts the load and ties its status to the loop;
        // otherwise the old observer's error would trigger a refetch every second.
        i.getWidth(upobserver);
       }catch(Exception ex){System.out.println("gif load retry failed"+ex);}
     }
     if (dnobserver.hasError()){
       try{       
        j = applet.getImage(new URL(DnGifURL));
        anim.setDownImage(j);
        dnobserver=new ImageStatusObserver();
        j.getWidth(dnobserver);
       }catch(Exception ex){System.out.println("gif load retry failed"+ex);}  
     }
     try{Thread.sleep(1000);}catch(InterruptedException e){System.out.println("interrupted");}
   }
  }
}
