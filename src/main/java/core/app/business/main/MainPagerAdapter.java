package core.app.business.main;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivivel.business.home.HomeFragment;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.MineFragment;
import com.mivivel.business.voicepackage.VoicePackageFragment;

/**
 * The main screen's four pages: home, voice packages, dub, mine (MainActivity.PAGE_*). Only the
 * current page is resumed, so a page's onResume runs when it is shown.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] pages = {new HomeFragment(), new VoicePackageFragment(), new DubFragment(), new MineFragment()};

    public MainPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    /** Keeps the page the pager really shows (after a restore it is the restored one). */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        return fragment;
    }

    public HomeFragment getHomeFragment() {
        return (HomeFragment) pages[MainActivity.PAGE_HOME];
    }

    public VoicePackageFragment getVoicePackageFragment() {
        return (VoicePackageFragment) pages[MainActivity.PAGE_VOICE_PACKAGE];
    }

    public DubFragment getDubFragment() {
        return (DubFragment) pages[MainActivity.PAGE_DUB];
    }
}
