package app.player;

/**
 * 悬浮窗动作回调接口
 */
public interface WindowActionListener {
    /** 悬浮窗被点击 */
    void onWindowClicked();
    /** 切换下一首 */
    void onNextSong();
    /** 悬浮窗被关闭 */
    void onCloseRequested();
}
