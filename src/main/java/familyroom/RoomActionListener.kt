package familyroom

/**
 * 房间操作回调
 */
interface RoomActionListener {
    /**
     * 移除房间回调
     * @param familyId 家族ID
     * @param roomId 房间ID
     */
    fun onRemoveRoom(familyId: String, roomId: String)
}
