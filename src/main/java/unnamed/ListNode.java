package unnamed;

public final class ListNode {
  public int   index = 0;
  public Sprite  data  = null;
  public ListNode next = null;
}
