/*
 * Plain holder that pairs a feature expression with a start time and an end time; the setters do
 * no checking, and times that are never set stay 0.
 */
package logic.gui;

import logic.base.NormalFeatureExpression;

/**
 * Stores information about a point in a time chart.
 */

public class PointInfo {

  private NormalFeatureExpression fe;
  private int time;
  private int endtime;

  public void setTime(int time) {
    this.time = time;
  }

  public void setEndtime(int endtime) {
    this.endtime = endtime;
  }

  public void setFeatureExpression(NormalFeatureExpression fe) {
    this.fe = fe;
  }

  public int getTime() {
    return time;
  }

  public int getEndtime() {
    return endtime;
  }

  public NormalFeatureExpression getFeatureExpression() {
    return fe;
  }

}
