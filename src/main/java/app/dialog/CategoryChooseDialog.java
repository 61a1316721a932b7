/*
 * Non-cancelable dialog that lets the user pick a category from a spinner and passes the chosen
 * category id to a CategoryListener. The spinner shows the given names. Each selection maps the
 * name back to an id by scanning the categories list for an equal title, and the upload button
 * hands that id on. A listener must be set with setListener before either button does anything.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jyvoice.elite.R;
import com.mivivel.business.ixrilio.VoicePackageCategoryItem;

import app.base.BaseDialog;
import app.core.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryChooseDialog extends BaseDialog implements View.OnClickListener {
    public TextView uploadButton;
    public ImageView closeButton;
    public List<String> categoryNames;
    /**
     * Holds the id for the latest spinner selection, or -2 when that name matched no category.
     */
    public int selectedId;
    public Spinner categorySpinner;
    public ArrayList<VoicePackageCategoryItem> categories;
    public CategoryListener listener;


    public CategoryChooseDialog(@NonNull Activity context, List<String> categoryNames, ArrayList<VoicePackageCategoryItem> categories) {
        super(context);
        this.categoryNames = categoryNames;
        this.categories = categories;
    }

    /**
     * Linear scan that returns the id of the first category whose title equals name, or -2 when
     * none matches. With duplicate titles the earliest one wins, and a null name yields -2.
     */
    public final int findCategoryId(String name) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).title.equals(name))
                return categories.get(i).id;
        }
        return -2;
    }

    public interface CategoryListener {
        void onCategoryChosen(int id);
    }

    /**
     * Keeps selectedId in step with the spinner. The selected item is a name from categoryNames,
     * which findCategoryId turns into an id, so a name with no matching category stores -2.
     */
    public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            String categoryName = (String) adapterView.getAdapter().getItem(i);
            selectedId = findCategoryId(categoryName);
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

    };

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == null || listener == null) return;
        if (view.getId() == R.id.tv_choose_upload) {
            // -2 is the no-match value from findCategoryId. The dialog stays open after the toast
            // so the user can choose again.
            if (selectedId == -2) {
                ToastUtil.showToast("请重新选择分类");
                return;
            }
            listener.onCategoryChosen(selectedId);
        }
        // Reached after a successful upload or a click on the close icon. The close icon only
        // dismisses and does not notify the listener.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_item);
        // Back presses and outside taps do not close it, so only the two buttons do.
        setCancelable(false);
        uploadButton = findViewById(R.id.tv_choose_upload);
        uploadButton.setOnClickListener(this::onClick);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this::onClick);
        categorySpinner = findViewById(R.id.sp_choose);
        // The spinner rows come straight from categoryNames. These need not line up with
        // categories by index, because the id lookup goes by title.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner_text, categoryNames);
        categorySpinner.setAdapter(spinnerAdapter);
        categorySpinner.setOnItemSelectedListener(itemSelectedListener);
    }
}
