package logic.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Observer;

import logic.reasoning.InterpretationNode;

/**
  Renders a whole interpretation, laid out as an ActionLayout.
 */
public interface InterpretationRenderer {
  /** Get the preferred size of the rendered interpretation. */
  abstract public Dimension
    getPreferredSize(InterpretationNode input,
                     ActionLayout rectangles);

  /**
    Adds an observer to be notified of changes.
   */
  abstract public void addObserver(Observer fr);

  /**
    Paint an action in a layout and interpretation onto a
    graphical context.

    The input node is the topmost node being painted; and the
    selected node is the one that the user has selected or
    is hovering over, so it should be rendered in a different color.
  */
  abstract public void paint(Graphics g,
                             InterpretationNode input,
                             InterpretationNode selected,
                             ActionLayout rectangles);

  /**
    Returns the part of the ActionLayout that the specified point
    is in, or null. The PointInfo on entry may be null,
    or may be reused.
  */
  abstract public PointInfo pointAtCoordinates
                                (InterpretationNode input,
                                 PointInfo old,
                                 int x, int y);

  /**
    Sets the layout parameters so that the interpretation
    is width pixels wide.
   */
  abstract public void fitToWidth(int width);

  /**
    Recalculates the rendered size of the interpretation without
    changing the style parameters.
   */
  abstract public void recalculateSizes();
}
