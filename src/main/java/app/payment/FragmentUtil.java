package app.payment;

/**
 * Finds the view-less request-manager fragment of an activity, adding one under its tag when the
 * activity has none yet. Every fragment of that kind in the activity takes it as its parent.
 */
public final class FragmentUtil {

    static final String FRAGMENT_TAG = "app.payment.request_manager";
    private static final FragmentUtil INSTANCE = new FragmentUtil();

    public static FragmentUtil getInstance() {
        return INSTANCE;
    }

    RequestManagerFragment getRequestManagerFragment(android.app.FragmentManager fragmentManager) {
        RequestManagerFragment fragment = (RequestManagerFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestManagerFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    RequestManagerFragment2 findRequestManagerFragment(android.support.v4.app.FragmentManager fragmentManager) {
        RequestManagerFragment2 fragment = (RequestManagerFragment2) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestManagerFragment2();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return fragment;
    }
}
