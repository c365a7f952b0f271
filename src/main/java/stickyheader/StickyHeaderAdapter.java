package stickyheader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/** The app's name for the sticky-headers list adapter of the stickylistheaders library. */
public interface StickyHeaderAdapter extends StickyListHeadersAdapter {
}
