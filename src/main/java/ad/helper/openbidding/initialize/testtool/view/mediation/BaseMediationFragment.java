/*
 * Keeps one HistoryBoard per mediation page and forwards write, erase and detach to it. Each call
 * is guarded, so on a page that never called setHistoryBoard they do nothing. setHistoryBoard must
 * run while the fragment is attached, since it hands getActivity to the board.
 */
package ad.helper.openbidding.initialize.testtool.view.mediation;

import ad.helper.openbidding.initialize.testtool.view.BaseFragment;

import android.widget.LinearLayout;

/**
 * Base of the mediation pages: each page owns a HistoryBoard that lists the SDK's log lines.
 */
public class BaseMediationFragment extends BaseFragment {
    private HistoryBoard historyBoard;

    public BaseMediationFragment() {
        super();
    }

    protected void setHistoryBoard(LinearLayout layout) {
        historyBoard = new HistoryBoard(getActivity(), layout);
    }

    /**
     * Switches the board's logging on; called before every load.
     */
    protected void writeHistoryBoard() {
        if (historyBoard != null) {
            historyBoard.write();
        }
    }

    protected void eraseHistoryBoard() {
        if (historyBoard != null) {
            historyBoard.erase();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the global log listener, so the board does not keep the closed screen.
        if (historyBoard != null) {
            historyBoard.detach();
        }
    }
}
