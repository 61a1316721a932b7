package core.app.util;

import com.mivivel.MainApplication;

public class DisplayUtil {

    /** dp to px at the screen's density, rounded. */
    public static int dp2px(float dp) {
        return (int) (dp * MainApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
