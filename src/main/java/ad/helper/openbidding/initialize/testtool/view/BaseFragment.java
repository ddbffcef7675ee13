/*
 * Gives each page a resetListener field that subclasses read; it stays null until setResetListener
 * is called. The layout-id constructor passes the id to Fragment, which inflates it as the page
 * view.
 */
package ad.helper.openbidding.initialize.testtool.view;

import ad.helper.openbidding.initialize.testtool.model.network.ResetListener;

import androidx.fragment.app.Fragment;

/**
 * Base of every test-tool page. The hosting activity hands in a ResetListener, which the page's
 * reset button calls to have the activity swap in a fresh page.
 */
public class BaseFragment extends Fragment {
    protected ResetListener resetListener;

    public BaseFragment() {
        super();
    }

    public BaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    public void setResetListener(ResetListener listener) {
        this.resetListener = listener;
    }
}
