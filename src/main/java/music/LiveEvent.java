package music;

import compere.CompereFragment;

/** The fragment component is cast to this interface to inject the compere's fragment. */
public interface LiveEvent {
    void injectDecorateFragment(CompereFragment compereFragment);
}
