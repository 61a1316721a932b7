/*
 * The inflated view is kept for the fragment's whole life, so findViewById works before the view
 * is attached and the same view is handed back each time onCreateView runs.
 */
package app.core.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base fragment whose page is inflated by setContentView (called from onCreate) and handed back
 * from onCreateView.
 */
public abstract class BaseFragment extends Fragment {
    private View contentView;

    public BaseFragment() {
    }

    public void setContentView(int layoutRes) {
        contentView = LayoutInflater.from(requireContext()).inflate(layoutRes, null);
    }

    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the view is created again, the kept view may still sit in its old parent; it is
        // detached first, since a view that has a parent cannot be added to another.
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }
}
