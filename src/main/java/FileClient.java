/*
 * Polls a URL on its own thread, waiting ten seconds between reads, and keeps the first line of
 * the response as the ticker message. fromServer starts as a waiting notice naming the URL, and
 * fresh starts true so that notice is shown first; getData hands the message over and clears fresh
 * until the next successful read.
 */
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileClient implements Client{
  String strUrl;
  URL url;
  DataInputStream in;
  String strService;
  String fromServer =
      "$red$File Client $black$Connecting to server, $blue$please wait ..........";
  private volatile boolean fresh=true;
  public FileClient(String strU) {
      strUrl="http://"+strU;
      fromServer+=strUrl;
  }
  public synchronized void run(){

     while(true){
         try {
          url=new URL(strUrl);
          URLConnection conn=url.openConnection();
          in =new DataInputStream(conn.getInputStream());

          String temp=in.readLine();
          if(temp!=null){
           // A line starting with < is skipped, so markup leaves the previous message in place.
           if(!temp.startsWith("<")){
             fromServer=temp;
             fresh=true;
           }
          }
          System.out.println(" from Server="+fromServer);
          in.close();
        }
        catch(Exception e){
         System.out.println(e.getMessage()+"Retrying to Read from file");
         // A read that failed would leave the stream open, so it is closed here.
         try{ if(in!=null) in.close(); }catch(Exception ex){}
        }
       in=null;
       try{
        Thread.sleep(10000);
       }catch(InterruptedException ex){System.out.println("Interrupted");}
    }

  }
  public String getData(){
    synchronized(fromServer){
      System.out.println("Returning data isfresh="+fresh);
      fresh=false;
      return fromServer;
    }
  }
  public boolean isFresh(){
     return fresh;
  }

  public void Close() {
      in = null;
  }
}
