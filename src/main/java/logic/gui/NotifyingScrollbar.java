/*
 * A scroll bar that listens to its own adjustments and calls scroll on a registered Scrollable
 * whenever its value changes.
 */
package logic.gui;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

public class NotifyingScrollbar
extends JScrollBar
implements AdjustmentListener {

  public void setNotify(Scrollable notify) {
    this.notify = notify;
  }

  private Scrollable notify = null;

  public void adjustmentValueChanged(AdjustmentEvent e) {
    // Events from other adjustables are ignored, and nothing happens until a target is set.
    if (notify!=null && e.getAdjustable()==this)
      notify.scroll();
  }

  public NotifyingScrollbar(int orientation) {
    super(orientation);
    addAdjustmentListener(this);
  }

  /**
   * This constructor registers the bar as its own adjustment listener, like the
   * one-argument constructor.
   */
  public NotifyingScrollbar(int orientation, Scrollable notify) {
    super(orientation);
    this.notify = notify;
    addAdjustmentListener(this);
  }

}
