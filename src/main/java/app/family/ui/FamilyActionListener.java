package app.family.ui;

import android.view.View;

/**
 * Callbacks for family screen actions; every implementer must provide all of them.
 */
public interface FamilyActionListener {
  void onSearchSubmit(String keyword);
  void onKeywordSelected(String keyword);
  void onSelectionChanged(int position);
  void onTabChanged(int position);
  void onPageChanged(int position);
  void onChildViewClick(View view, int position, int childPosition);
  void onMemberAction(int action, String targetId);
  void onScrollStateChanged2(int scrollState);

}
