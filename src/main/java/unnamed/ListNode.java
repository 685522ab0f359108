/*
 * Node of a singly linked list holding a sprite and an integer depth.
 */
package unnamed;

public final class ListNode {
  public int   depth = 0;
  public Sprite  data  = null;
  public ListNode next = null;
}
