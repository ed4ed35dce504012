/**
 * Runnable message source: getData gives the current message, isFresh whether it is unread.
 */
public interface Client extends Runnable{
  public String getData();
  public boolean isFresh();
}
