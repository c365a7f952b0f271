/*
 * Singleton that builds the preference key for a room's stage background; for example, room 12
 * gives key_room_stage_background_12.
 */
package app.coroutine;

public final class RoomStageKeys {
    public static final RoomStageKeys INSTANCE = new RoomStageKeys();

    private RoomStageKeys() {
    }

    public final String stageBackgroundKey(int roomId) {
        return "key_room_stage_background_" + roomId;
    }
}
