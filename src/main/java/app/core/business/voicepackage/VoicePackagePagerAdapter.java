/*
 * Feeds a pager with one VoicePackAnchorFragment per category, keeping its own list of the
 * categories. updatePages replaces that list and notifies the pager. Because getItemPosition
 * always answers POSITION_NONE, every existing page is dropped and rebuilt through getItem, so no
 * fragment keeps an old category after an update.
 */
package app.core.business.voicepackage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mivivel.business.ixrilio.VoicePackageCategoryItem;
import com.mivivel.business.voicepackage.anchor.VoicePackAnchorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One VoicePackAnchorFragment page per category, titled by the category.
 */
public class VoicePackagePagerAdapter extends FragmentStatePagerAdapter {
    private final List<VoicePackageCategoryItem> pages = new ArrayList<>();

    public VoicePackagePagerAdapter(FragmentManager fm, List<VoicePackageCategoryItem> pages) {
        super(fm);
        // Copies the entries into the adapter's own list, so later changes to the caller's list
        // don't alter the pages until updatePages is called.
        this.pages.addAll(pages);
    }

    /** New categories rebuild every page. */
    public void updatePages(List<VoicePackageCategoryItem> newPages) {
        pages.clear();
        pages.addAll(newPages);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return new VoicePackAnchorFragment(pages.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }
}
