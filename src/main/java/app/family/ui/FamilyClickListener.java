package app.family.ui;

public interface FamilyClickListener {
  /**
   * position is the header tab number: 1, 2 or 3.
   */
  void onTabSelected(int position);
  void onFamilyClick(String type, String id);
}
