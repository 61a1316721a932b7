/*
 * Wraps a title-less Dialog. A subclass calls setPopupContentView to inflate its layout, which
 * then calls onViewsCreated, and only after that can findView resolve ids. The other methods pass
 * straight through to the dialog.
 */
package popup.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Centered popup over the activity. Subclasses set the content view and find their views in
 * onViewsCreated.
 */
public class BasePopup {
    private final Dialog dialog;
    private View contentView;

    public BasePopup(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setPopupContentView(int layoutRes) {
        contentView = LayoutInflater.from(dialog.getContext()).inflate(layoutRes, null);
        dialog.setContentView(contentView);
        // A color of 0 is fully transparent, so the layout's own background shows instead of the
        // dialog's default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        onViewsCreated();
    }

    /**
     * Runs once per setPopupContentView call, after the content view is set. The default does
     * nothing.
     */
    public void onViewsCreated() {
    }

    public View findView(int id) {
        // contentView is null until setPopupContentView has run, so calling this earlier throws.
        return contentView.findViewById(id);
    }

    public void setOutsideDismissEnabled(boolean enabled) {
        dialog.setCanceledOnTouchOutside(enabled);
    }

    public void setBackPressEnabled(boolean enabled) {
        dialog.setCancelable(enabled);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void showPopupWindow() {
        dialog.show();
    }

    public void dismissPopup() {
        dialog.dismiss();
    }
}
