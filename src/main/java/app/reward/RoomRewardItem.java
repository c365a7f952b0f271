/*
 * Plain holder for one reward entry, filled field by field by RoomRewardFetcher.
 */
package app.reward;

class RoomRewardItem {
        String name;
        String imageUrl;
        String subtitle;
        int count;
        String description;
}
