package app.family.ui;

import android.view.View;

/**
 * Callbacks for family screen actions. The family info screen takes only the row, member and tab
 * ones; the search and paging ones do nothing unless an implementer takes them.
 */
public interface FamilyActionListener {
  default void onSearchSubmit(String keyword) {
  }
  default void onKeywordSelected(String keyword) {
  }
  default void onSelectionChanged(int position) {
  }
  void onTabChanged(int position);
  default void onPageChanged(int position) {
  }
  void onChildViewClick(View view, int position, int childPosition);
  void onMemberAction(int action, String targetId);
  default void onScrollStateChanged2(int scrollState) {
  }

}
