package shared.core.module.clone.pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.clone.select.SelectAppFragment;

/**
 * The pages of the add-app screen: one page, the device's apps to add to the space.
 */
public class AddAppPagerAdapter extends FragmentPagerAdapter {

    public AddAppPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return SelectAppFragment.newInstance(null);
    }

    @Override
    public int getCount() {
        return 1;
    }
}
