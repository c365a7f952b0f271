package panel;

import app.live.event.LiveBottomSheetDialog;

/** The fragment component is cast to this interface to inject the live room's bottom sheet. */
public interface PanelFragmentInjector {
    void injectLiveBottomSheetDialog(LiveBottomSheetDialog liveBottomSheetDialog);
}
