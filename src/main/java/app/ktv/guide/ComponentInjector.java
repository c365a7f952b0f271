/*
 * Declares the single member-injection entry point for guide.GuideFragment.
 */
package app.ktv.guide;

public interface ComponentInjector {

    void injectGuideFragment(guide.GuideFragment guideFragment);

}
