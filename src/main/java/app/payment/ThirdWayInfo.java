/*
 * Serializable data passed between screens as the third_way_info extra; money is held as an int.
 */
package app.payment;

import java.io.Serializable;

public final class ThirdWayInfo implements Serializable
{
  public String code;
  public int money;
  public String label;
  public String hint;
  public String detail;
}
