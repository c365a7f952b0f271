/*
 * Callback that receives the tapped row's position; FamilyMemberAdapter calls it when a member row
 * is tapped.
 */
package app.family.ui;

public interface OnItemClickListener
{
    
    void onItemClick(int position);
}
