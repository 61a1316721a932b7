/*
 * Collects details for uploading a voice: a category picked from a fixed list in a dropdown popup,
 * a typed name, and a picture supplied from outside. Tapping the picture asks the listener to pick
 * one, and the caller then passes the bitmap to setPicture. The upload button hands the voice,
 * category and name to the listener once all three are present. onCreate binds the views, so
 * setPicture and clicks depend on it having run.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jyvoice.elite.R;

import app.base.BaseDialog;
import core.app.business.mine.voice.Voice;
import app.core.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 上传声音弹窗
 */
public class UploadVoiceDialog extends BaseDialog implements View.OnClickListener {

    public ImageButton uploadButton;
    public EditText nameInput;

    public Voice voice;

    //上传监听事件
    public UploadListener listener;

    public interface UploadListener {
        void onPickPicture();

        /**
         * Receives the Voice given to the constructor, together with the chosen category and the
         * typed name.
         */
        void onUpload(Voice voice, String category, String name);
    }

    /**
     * Fixed category labels shown in the popup; the chosen label is passed to onUpload unchanged.
     */
    public List<String> categories = new ArrayList<String>() {{
        add(new String("女声日常"));
        add(new String("男声日常"));
        add(new String("吃鸡专用"));
        add(new String("动漫卡通"));
        add(new String("王者荣耀"));
        add(new String("搞怪鬼畜"));
        add(new String("影视人物"));
        add(new String("偶像明星"));
        add(new String("其它精选"));
    }};
    public TextView categoryView;
    public ImageView pictureView;
    public boolean hasPicture = false;

    public UploadVoiceDialog(@NonNull Activity context, Voice voice) {
        super(context);
        this.voice = voice;
    }

    /**
     * Builds a new popup on each call, as wide as the category view, listing the categories.
     * Picking an item writes it into the category view and closes the popup. The view argument is
     * not used; the popup always drops down below categoryView.
     */
    public final void showCategoryPopup(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.popupwindow_choose_category, null, false);
        PopupWindow popup = new PopupWindow(contentView,
                categoryView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        ListView lv = (ListView) contentView.findViewById(R.id.lv_category);
        lv.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.popup_category_item, categories));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String category = (String) parent.getAdapter().getItem(position);
                categoryView.setText(category);
                popup.dismiss();
            }
        });
        popup.showAsDropDown(categoryView);

    }

    /**
     * Has no effect if called before onCreate has bound the image view. Otherwise it records that
     * a picture is present, which upload requires.
     */
    public void setPicture(Bitmap bm) {
        if (pictureView == null) return;
        pictureView.setImageBitmap(bm);
        hasPicture = true;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a listener no click is handled, including opening the category popup.
        if (listener == null) return;
        switch (id) {
            case R.id.iv_add_picture:
                listener.onPickPicture();
                break;
            case R.id.ib_upload:
                // Category, name and picture must all be present. Only text length is checked, so
                // a name of spaces passes. The dialog stays open after onUpload.
                if (categoryView.getText().toString().length() == 0 || nameInput.getText().toString().length() == 0 || hasPicture == false) {
                    ToastUtil.showToast(R.string.toast_input_finish);
                    return;
                }
                listener.onUpload(voice, categoryView.getText().toString(), nameInput.getText().toString());
                break;
            case R.id.tv_category:
                showCategoryPopup(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_voice);
        categoryView = findViewById(R.id.tv_category);
        nameInput = findViewById(R.id.et_name);
        pictureView = findViewById(R.id.iv_add_picture);
        uploadButton = findViewById(R.id.ib_upload);
        categoryView.setOnClickListener(this);
        pictureView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
    }

}
