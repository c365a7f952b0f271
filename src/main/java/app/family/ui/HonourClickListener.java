/*
 * Callback that receives the flat index of a tapped honour entry.
 */
package app.family.ui;

public interface HonourClickListener {
  public void onHonourClick(int which);
}
