/*
 * Runs the ticker applet against a local HttpServer that serves byte bodies from pages and records
 * each requested path in hits, which tests poll through waitFor to know a fetch has happened. open
 * places a Ticker with a Host in a visible Frame and runs init then start, and close tears each
 * one down after the test. The drawing tests skip the applet and render through CAnimation into a
 * 400 by 40 image, then check pixel colours and reported lengths against FontMetrics widths. pages
 * and hits are static and shared, so each test uses its own path prefix.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.applet.*;
import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.*;

/**
 * Runs the applet in a Frame, with Host standing in for the applet host and an HttpServer on a free
 * port for the page's web server and the feed. The code takes the page's host on port 80, so the
 * test server is also the JVM's HTTP proxy.
 */
public class TickerTest {
  static HttpServer server;
  static String base;
  /**
   * Maps a request path to the body served. A path with no entry gets a 404 with no body. Entries
   * may be added while a ticker is already polling.
   */
  static final Map<String, byte[]> pages = new ConcurrentHashMap<>();
  /**
   * Holds paths that were requested, 404s included. A path is added only after the exchange is
   * closed, so its presence means the response has gone out.
   */
  static final Set<String> hits = ConcurrentHashMap.newKeySet();
  /**
   * Filled by open so that close can release every frame and ticker a test created.
   */
  final List<Frame> frames = new ArrayList<>();
  final List<Ticker> tickers = new ArrayList<>();

  /** The applet host: parameters, document base http://127.0.0.1/, an uncached getImage, showStatus. */
  static class Host implements AppletStub, AppletContext {
    final Map<String, String> params = new HashMap<>();
    String status;
    /**
     * Reads arguments as key, value pairs; for example Host("speed", "-3") gives {speed=-3}. An
     * odd count throws on the last key, and absent keys make getParameter return null.
     */
    Host(String... kv) { for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]); }
    public boolean isActive() { return true; }
    /**
     * Relative feed and image paths such as good.txt resolve against this port-80 base and reach
     * the test server only through the proxy set in serve.
     */
    public URL getDocumentBase() { try { return new URL("http://127.0.0.1/page.html"); } catch (Exception e) { throw new RuntimeException(e); } }
    public URL getCodeBase() { return getDocumentBase(); }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int w, int h) {}
    public AudioClip getAudioClip(URL url) { return null; }
    /**
     * Toolkit.createImage loads the URL afresh on each call, so a second request for an image that
     * failed before reaches the server again.
     */
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return null; }
    public void showDocument(URL url) {}
    public void showDocument(URL url, String target) {}
    public void showStatus(String s) { status = s; }
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }
  }

  @BeforeClass public static void serve() throws Exception {
    // Fixes the formatting locale so the drawing tests can expect 1,234 and 3.50.
    Locale.setDefault(Locale.US);
    // Port 0 lets the system pick a free port; the real one is read back after start.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      byte[] body = pages.get(path);
      // A length of -1 sends a 404 with no body. An empty 200 body passes 0, which HttpServer
      // treats as a body of unknown length ended by close.
      ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      if (body != null) ex.getResponseBody().write(body);
      ex.close();
      hits.add(path);
    });
    server.start();
    int port = server.getAddress().getPort();
    base = "http://127.0.0.1:" + port + "/";
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + port);
    System.setProperty("http.nonProxyHosts", ""); // empty: 127.0.0.1 goes through the proxy too
  }

  @AfterClass public static void unserve() { server.stop(0); }

  @After public void close() {
    // Destroys tickers before frames so their threads are asked to stop before the components go
    // away.
    for (Ticker t : tickers) t.destroy();
    for (Frame f : frames) f.dispose();
  }

  Ticker open(Host host) {
    Ticker t = new Ticker();
    t.setStub(host);
    Frame f = new Frame();
    f.add(t);
    f.setSize(400, 100);
    // The frame is shown before init and start, so the applet has been laid out inside the 400 by
    // 100 frame first.
    f.setVisible(true);
    frames.add(f);
    tickers.add(t);
    t.init();
    t.start();
    return t;
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Polls at most 100 times at 50 ms, about five seconds. The final assert checks once more, so
    // a late success passes and a timeout fails.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(done.getAsBoolean());
  }

  static byte[] line(String s) { return (s + "\n").getBytes(); }

  @Test public void startScrollsAndWraps() throws Exception {
    pages.put("/scroll/0", line("$black$Hello"));
    Ticker t = open(new Host("URL", base + "scroll/", "Width", "300", "speed", "3"));
    waitFor(() -> t.msg != null);
    assertEquals("Animator", t.animator.getName());
    int before = t.scroll;
    Thread.sleep(300);
    int moved = before - t.scroll;
    // At speed 3 each step moves scroll by 3, so any distance travelled is a positive multiple of
    // 3.
    assertTrue(moved > 0 && moved % 3 == 0);
    // Pushing scroll far past the left edge should wrap it back near the right of the 300-pixel
    // width.
    t.scroll = -1000;
    waitFor(() -> t.scroll > 250);
  }

  @Test public void badNumericParameterLeavesNoImage() {
    Ticker t = open(new Host("Width", "wide"));
    assertNull(t.imgApplet);
  }

  @Test public void httpFeedShowsFirstLine() throws Exception {
    pages.put("/feed/0", line("$red$Up $green$1"));
    Ticker t = open(new Host("URL", base + "feed/"));
    waitFor(() -> "$red$Up $green$1".equals(t.msg));
    // HTTP_CONNECTION is static, so its value carries over between tickers and tests.
    assertTrue(HttpClient.HTTP_CONNECTION);
    pages.put("/empty/0", new byte[0]);
    Ticker empty = open(new Host("URL", base + "empty/"));
    waitFor(() -> hits.contains("/empty/0"));
    Thread.sleep(200);
    // A feed that sends no lines should leave the animator thread running.
    assertTrue(empty.animator.isAlive());
  }

  @Test public void malformedUrlKeepsPlaceholder() throws Exception {
    Ticker t = open(new Host("URL", "no url"));
    waitFor(() -> t.msg != null);
    Thread.sleep(300);
    assertTrue(t.msg.startsWith("$red$Http Client Connecting to server"));
    // An unparsable URL should leave the connecting placeholder in msg and the flag false.
    assertFalse(HttpClient.HTTP_CONNECTION);
  }

  @Test public void fileFeedSkipsMarkupLine() throws Exception {
    pages.put("/good.txt", line("$blue$Good"));
    pages.put("/bad.txt", line("<html>"));
    // With FILE, the URL parameter is taken relative to the document base.
    Ticker good = open(new Host("ReadMethod", "FILE", "URL", "good.txt"));
    Ticker bad = open(new Host("ReadMethod", "FILE", "URL", "bad.txt"));
    waitFor(() -> "$blue$Good".equals(good.msg) && hits.contains("/bad.txt"));
    Thread.sleep(200);
    // A line starting with markup is not taken, so msg keeps its wait text ending in the resolved
    // URL.
    assertTrue(bad.msg.endsWith("please wait ..........http://127.0.0.1/bad.txt"));
  }

  static BufferedImage gif(String name) throws Exception {
    // Reads from the stubs directory relative to the working directory.
    return ImageIO.read(new File("stubs/" + name));
  }

  final BufferedImage frame = new BufferedImage(400, 40, BufferedImage.TYPE_INT_RGB);
  final Graphics g = frame.getGraphics();
  /**
   * The same Graphics and FontMetrics that draw uses, so the expected widths match what is drawn.
   */
  final FontMetrics fm = g.getFontMetrics();

  /** Draws the message into frame from left, as Ticker's paint does, with the stub images. */
  CAnimation draw(String msg, int left) throws Exception {
    CAnimation anim = new CAnimation(0xFFFFFF, 0, 400, 40, frame, gif("up.gif"), gif("down.gif"));
    anim.Animate(g, left, 20, msg, null, true);
    return anim;
  }

  /** Whether a pixel of the colour lies in columns x0 to x1 of the frame. */
  boolean has(int rgb, int x0, int x1) {
    for (int x = x0; x < x1; x++)
      for (int y = 0; y < frame.getHeight(); y++) if (frame.getRGB(x, y) == rgb) return true;
    return false;
  }

  @Test public void messageFormatsNumbersAndStopsAtEdge() throws Exception {
    CAnimation anim = draw("$red$W$green$-1234$blue$3.5$gif$down$black$x", 0);
    // -1234 is drawn as 1,234 and 3.5 as 3.50. Each text segment adds its width plus 5 and the gif
    // adds 20, so four text segments and one gif give the text widths + 20 + 20.
    int w = fm.stringWidth("W") + fm.stringWidth("1,234") + fm.stringWidth("3.50") + fm.stringWidth("x") + 20 + 20;
    assertEquals(w, anim.getLength());
    assertTrue(has(Color.red.getRGB(), 0, fm.stringWidth("W")));
    // The trailing x takes its width plus 5, and the 20-pixel gif slot lies just before it.
    int downX = w - fm.stringWidth("x") - 5 - 20;
    // Pixel (7, 7) is a sample from inside the 14-pixel stub image.
    assertTrue(has(gif("down.gif").getRGB(7, 7), downX, downX + 14));
    // Starting at 390 only W fits before the 400 edge, giving W + 5, while getmaxLength still
    // reports the full message.
    anim = draw("$red$W$green$-1234$blue$3.5", 390);
    assertEquals(fm.stringWidth("W") + 5, anim.getLength());
    assertTrue(anim.getmaxLength() > anim.getLength());
    // Text without $ markup yields zero length.
    assertEquals(0, draw("Markets closed", 0).getLength());
  }

  @Test public void lastSegmentDrawnWhole() throws Exception {
    CAnimation anim = draw("$black$IBM$green$1234", 0);
    // Two text segments give both widths plus 5 each, with the last segment counted whole.
    assertEquals(fm.stringWidth("IBM") + fm.stringWidth("1,234") + 10, anim.getLength());
    draw("$black$IBM$gif$up", 0);
    // The up image starts after the first text and its 5-pixel gap.
    int upX = fm.stringWidth("IBM") + 5;
    assertTrue(has(gif("up.gif").getRGB(7, 7), upX, upX + 14));
  }

  @Test public void failedUpImageIsFetchedAgain() throws Exception {
    pages.put("/img/down.gif", Files.readAllBytes(new File("stubs/down.gif").toPath()));
    // The none/ feed has no page; only the two images matter here, and up.gif is a 404 at first.
    Ticker t = open(new Host("URL", base + "none/", "UpGifURL", "img/up.gif", "DnGifURL", "img/down.gif"));
    waitFor(() -> hits.contains("/img/up.gif"));
    pages.put("/img/up.gif", Files.readAllBytes(new File("stubs/up.gif").toPath()));
    // A width of 14 means up.gif was requested again after its body was added.
    waitFor(() -> t.anim.up.getWidth(null) == 14);
  }

  @Test public void hoverStopsAndRestores() {
    Ticker t = open(new Host("speed", "-3"));
    t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
    // Entering sets speed to 0 and leaving restores the earlier -3.
    assertEquals(0, t.getSpeed());
    t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_EXITED, 0, 0, 5, 5, 0, false));
    assertEquals(-3, t.getSpeed());
  }

  @Test public void dragShowsStatus() {
    Host host = new Host();
    Ticker t = open(host);
    t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_DRAGGED, 0, 0, 7, 9, 0, false));
    assertEquals("Mouse Dragged x=7 Y=9", host.status);
  }

  @Test public void pageControls() {
    Ticker t = new Ticker();
    t.setSpeed(3);
    t.speedUp(); t.speedUp();
    // Two speedUp calls from 3 end at 4; changeDirection then negates it and flips the button
    // label.
    assertEquals(4, t.getSpeed());
    t.changeDirection();
    assertEquals(-4, t.getSpeed());
    assertEquals("<<", t.button3.getLabel());
    t.changeDirection();
    assertEquals(">>", t.button3.getLabel());
    t.goRight();
    assertEquals(-4, t.getSpeed());
    for (int i = 0; i < 5; i++) t.speedDown();
    // Five speedDown calls from -4 end at -1, not 0 or below.
    assertEquals(-1, t.getSpeed());
    t.goLeft();
    assertEquals(1, t.getSpeed());
    t.pause();
    t.setSpeed(2);
    t.pause();
    t.resumeagain();
    // resumeagain returns to 1, the speed before the first pause, not the 2 set in between.
    assertEquals(1, t.getSpeed());
  }

  @Test public void stopAndDestroyEndThreads() throws Exception {
    Ticker t = open(new Host("URL", base + "restart/"));
    waitFor(() -> hits.contains("/restart/0"));
    // Removing the hit lets the next wait see a fresh request made after the restart.
    hits.remove("/restart/0");
    Thread animator = t.animator, data = t.dataThread;
    t.stop();
    animator.join(2000);
    data.join(2000);
    // stop should end both threads and clear running.
    assertFalse(animator.isAlive() || data.isAlive() || t.running);
    t.start();
    waitFor(() -> hits.contains("/restart/0"));
    animator = t.animator;
    data = t.dataThread;
    t.destroy();
    animator.join(2000);
    data.join(2000);
    assertFalse(animator.isAlive() || data.isAlive());
  }

  @Test public void observerFlags() {
    ImageStatusObserver o = new ImageStatusObserver();
    // ERROR returns true and sets the error; ALLBITS then clears it and marks complete; ABORT
    // returns false and sets the error again while complete stays set.
    assertTrue(o.imageUpdate(null, ImageObserver.ERROR, 0, 0, 0, 0));
    assertTrue(o.hasError());
    assertTrue(o.imageUpdate(null, ImageObserver.ALLBITS, 0, 0, 0, 0));
    assertFalse(o.hasError());
    assertTrue(o.isComplete());
    assertFalse(o.imageUpdate(null, ImageObserver.ABORT, 0, 0, 0, 0));
    assertTrue(o.hasError() && o.isComplete());
  }
}
