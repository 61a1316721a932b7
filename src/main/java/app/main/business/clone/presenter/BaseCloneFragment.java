package app.main.business.clone.presenter;

import androidx.fragment.app.Fragment;

/**
 * Fragment base of the clone screens, holding the fragment's presenter.
 */
public abstract class BaseCloneFragment<P> extends Fragment {
    public P presenter;

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
