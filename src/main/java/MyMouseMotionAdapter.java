/*
 * On each mouse drag, shows the drag position in the applet status line and repaints the ticker.
 */
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class MyMouseMotionAdapter extends MouseMotionAdapter{
     Ticker tick;
     public MyMouseMotionAdapter(Ticker tick){
       this.tick=tick;
     }

     public void mouseDragged(MouseEvent me){
       tick.showStatus("Mouse Dragged x="+me.getX()+" Y="+me.getY());
       tick.repaint();
    }
}
