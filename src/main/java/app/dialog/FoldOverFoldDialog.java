/*
 * Popup promoting an extra discount, with one open button that reports to a FoldListener and then
 * closes the popup. The constructor records the type and sets the layout. onViewsCreated picks the
 * title and artwork from that type and disables closing by outside tap or back press.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jyvoice.elite.R;

import popup.base.BasePopup;

/**
 * Description: 折上折弹窗
 */
public class FoldOverFoldDialog extends BasePopup {
    public int type;
    public TextView titleText;
    public View oneFoldView;
    public ImageView sevenFoldImage;
    public FoldListener listener;

    public FoldOverFoldDialog(Activity context, int type) {
        super(context);
        this.type = type;
        setPopupContentView(R.layout.fold_over_fold_dialog);
    }

    public void setAlertOnClick(FoldListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewsCreated() {
        super.onViewsCreated();

        titleText = (TextView) findView(R.id.titile_tv);
        oneFoldView = findView(R.id.one_fold_view);
        sevenFoldImage = (ImageView) findView(R.id.seven_fold_img);

        // Type 7 shows the fold_over_fold title with the seven-fold image. Any other value shows
        // the benefits_plus title with the one-fold view.
        if(type==7){
            titleText.setText(R.string.fold_over_fold);
            oneFoldView.setVisibility(View.GONE);
            sevenFoldImage.setVisibility(View.VISIBLE);
        }else{
            titleText.setText(R.string.benefits_plus);
            oneFoldView.setVisibility(View.VISIBLE);
            sevenFoldImage.setVisibility(View.GONE);
        }


        findView(R.id.immeddiately_opened_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must already be set through setAlertOnClick when this button is
                // tapped.
                listener.onOpenClick();
                dismissPopup();
            }
        });

        setOutsideDismissEnabled(false);
        setBackPressEnabled(false);
    }

    public interface FoldListener {
        public void onOpenClick();
    }
}
