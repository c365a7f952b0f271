package app.live.gift3;

/**
 * The generated fragment component is cast to this interface when HiltFragmentBase injects
 * HuaweiVolFragment.
 */
public interface RoomInfo {
    void inject(HuaweiVolFragment fragment);
}
