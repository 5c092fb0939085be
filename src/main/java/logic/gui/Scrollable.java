/*
 * Callback that a NotifyingScrollbar invokes each time its value changes.
 */
package logic.gui;

public interface Scrollable {
  public void scroll();
}
