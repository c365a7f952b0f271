package drawer

/** Whether the room's side drawer is open. */
enum class DrawerState {
    DrawerStateOpen,
    DrawerStateClosed,
}
