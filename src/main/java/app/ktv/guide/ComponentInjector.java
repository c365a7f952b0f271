package app.ktv.guide;

/**
 * inject is called once, from HiltBottomSheetFragment.inject().
 */
public interface ComponentInjector {

    void inject(FragmentComponent component);

}
