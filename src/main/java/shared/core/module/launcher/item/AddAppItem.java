package shared.core.module.launcher.item;

import android.content.Context;

import com.jyvoice.elite.R;

import shared.core.module.launcher.model.AppItem;

/**
 * The launcher's last tile, which opens the app picker.
 */
public class AddAppItem extends AppItem {
    private final String name;

    public AddAppItem(Context context) {
        name = context.getString(R.string.launcher_add_app);
    }

    @Override
    public String getName() {
        return name;
    }
}
