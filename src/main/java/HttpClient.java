import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Every 10 seconds reads one line from strService resolved against the base URL.
 */
public class HttpClient implements Client{
  URL baseUrl;
  DataInputStream in;
  PrintStream out;
  String strService;
  String fromServer =
      "$red$Http Client Connecting to server, $blue$please wait ..........";
  private volatile boolean fresh=true;

  public HttpClient(String url, String Service) {
    strService = Service;
    try{
      // If the URL is malformed, baseUrl stays null and every poll in run fails and is retried.
      baseUrl=new URL(url);
    }catch(Exception e){System.out.println("URL object can not be created "+url);}
  }
  public synchronized void run(){
     HTTP_CONNECTION=false;
     while(true){
         try {
          URL url=new URL(baseUrl,strService);
          URLConnection conn=url.openConnection();
          in =new DataInputStream(conn.getInputStream());
          // Unlike FileClient, any first line is accepted, markup included; an empty body has no
          // line, so the previous message stays.
          String temp=in.readLine();
          if(temp!=null){
            fromServer=temp;
            fresh=true;
          }
          System.out.println(fromServer);
          in.close();
          // HTTP_CONNECTION tells whether the last poll succeeded; it is static, so all instances
          // share it.
          HTTP_CONNECTION=true;
        }
        catch(Exception e){
         System.out.println("Retrying for Connection Latest ver"+e);
         HTTP_CONNECTION=false;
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

  public static boolean HTTP_CONNECTION=false;
}
