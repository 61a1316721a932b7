/*
 * Confirm dialog whose done button opens a URL in an external app instead of calling a listener.
 * openBrowser sends an ACTION_VIEW intent in a new task and shows a toast if starting it throws,
 * for example when no app can handle the link.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jyvoice.elite.R;

import app.core.resource.ResourceText;

public class OpenLinkDialog extends ConfirmDialog {

    public String url;
    public Activity activity;

    public OpenLinkDialog(@NonNull Activity context, String title, String message, String url) {
        // Passes no listener, since the overriding onClick below never uses one.
        super(context, title, message, null);
        activity=context;
        this.url=url;
    }
    public static void openBrowser(Context context , String url) {
        try{
            Intent intent = new Intent();
            // NEW_TASK allows the activity to be started from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, ResourceText.getString(R.string.toast_open_browser_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Unlike the parent, clicks act even with no listener. Any view other than done simply
        // dismisses.
        if (view.getId() == R.id.tv_dialog_favorite_done) {
            openBrowser(activity, url);
        }
        dismiss();
    }
}
