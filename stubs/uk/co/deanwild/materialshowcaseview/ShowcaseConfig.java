package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for MaterialShowcaseView's ShowcaseConfig: settings shared by a sequence's items; here
 * the delay before each item shows.
 */
public class ShowcaseConfig {

    long mDelay;

    public void setDelay(long delay) {
        mDelay = delay;
    }
}
