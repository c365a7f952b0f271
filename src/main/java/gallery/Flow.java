package gallery;

/** Holder of the paging switch a zoomable picture page works. */
public final class Flow {

    private Flow() {
    }

    /** Swiping between pages is turned off while a picture is zoomed in, and on again at scale 1. */
    public interface LiveWebState {
        void enablePaging();

        void disablePaging();
    }
}
