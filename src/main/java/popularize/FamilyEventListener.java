package popularize;

/**
 * Events of the family info screen's list rows (FamilyListAdapter) and of its popularize dialog
 * (PopularizeDialog). Positions are those of the list's data rows.
 */
public interface FamilyEventListener {
	void onPlaySong(String songId);

	void onItemClick(int position);

	void onPlayClick(int position);

	void onDeleteClick(int position);

	void onSwitchTab(int nextIndex);

	void onPromoTime();

	void onRefresh();

	void onTitleClick(String title);

	void onMoreClick();

	void onProgress(int progress);

	void onDataChanged(boolean clearFlag);

	void onCancel();

	void onDismiss();

	/** The dialog switched between the oil (false) and the level (true) variant. */
	void onOilChanged(boolean checked);

	/** Popularize now; secondary pays with the level variant. */
	void onJoinChanged(boolean secondary);

	void onUserOpen(String userId);
}
