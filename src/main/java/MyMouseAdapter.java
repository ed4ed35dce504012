/*
 * Freezes the ticker while the pointer is over it, saving its speed on entry and restoring that
 * speed on exit.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class MyMouseAdapter extends MouseAdapter{
  Ticker tick;
  private int last;

  public MyMouseAdapter(Ticker tick){
    this.tick=tick;
  }

  public void mouseEntered(MouseEvent me){
    last=tick.getSpeed();
    tick.setSpeed(0);
    tick.repaint();
  }
  public void mouseExited(MouseEvent me){
    tick.setSpeed(last);
    tick.repaint();
  }



}
