/*
 * Drives the voice-package category tab and the search screen under Robolectric against a
 * VoicePackServer that setUp starts and tearDown closes. Category tests build the tab's pager
 * through VoicePackagePresenter and VoicePackagePagerAdapter, while search tests call
 * SearchVoiceActivity's start method and build the activity from the intent it records. Gestures,
 * layout and footer checks come from VoicePackageDetailTest's static helpers, and each step waits
 * on the server's reply through VoicePackServer.waitFor. Opening a package is checked through the
 * next started activity and the package JSON in its "item" extra.
 */
package com.mivivel.business.voicepack;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jyvoice.elite.R;
import com.mivivel.business.audio.AudioEffectsTest;
import com.mivivel.business.home.search.SearchVoiceActivity;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.core.business.voicepackage.VoicePackagePagerAdapter;
import app.core.business.voicepackage.VoicePackagePresenter;
import app.core.user.UserInfoManager;
import app.dialog.AdRetryState;

import static com.mivivel.business.voicepack.VoicePackageDetailTest.layout;
import static com.mivivel.business.voicepack.VoicePackageDetailTest.loadMore;
import static com.mivivel.business.voicepack.VoicePackageDetailTest.pullToRefresh;
import static com.mivivel.business.voicepack.VoicePackageDetailTest.showsNoMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Category pages (job 1) and search (job 3). */
@RunWith(RobolectricTestRunner.class)
public class VoicePackageBrowseTest {
    /**
     * First page: package 102 locked, then 101 unlocked. The server sends it only to requests with
     * "pi":0; PAGE2 (ids 104, 103) is what tests register for later pages.
     */
    private static final String PAGE = "{\"list\":[{\"id\":102,\"title\":\"大叔音\",\"isUnlocked\":false},"
            + "{\"id\":101,\"title\":\"萝莉音\",\"isUnlocked\":true}],\"lid\":101}";
    private static final String PAGE2 = "{\"list\":[{\"id\":104,\"title\":\"御姐音\",\"isUnlocked\":true},"
            + "{\"id\":103,\"title\":\"正太音\",\"isUnlocked\":true}],\"lid\":103}";
    private VoicePackServer server;

    @Before
    public void setUp() throws Exception {
        server = new VoicePackServer();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Takes the next started activity off the queue, so a second call needs a second start; the id
     * is checked as the text "id":101 inside the "item" JSON.
     */
    private static void assertOpensDetailOf(int id) {
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IxmeLinDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("item").contains("\"id\":" + id));
    }

    /** The voice-package tab's pager of two categories, built as the tab builds it. */
    private ViewPager categoryPager() {
        // Two categories, ids 1 and 2; since the server keys by path only, every category's
        // package request gets PAGE.
        server.data.put("api/voice_category", "[{\"id\":1,\"title\":\"热门\"},{\"id\":2,\"title\":\"搞笑\"}]");
        server.data.put("api/category_package", PAGE);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme goes on before setup creates the activity.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity host = controller.setup().get();
        ViewPager pager = new ViewPager(host);
        // A generated id gives the pager an id the fragment manager can place page fragments
        // under.
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        // what the voice-package tab does with its presenter and pager adapter
        VoicePackagePresenter presenter = new VoicePackagePresenter(host);
        // The adapter is set only in the request's callback, once presenter.getPages() holds the
        // categories; the wait below returns when that has happened.
        presenter.request(() -> pager.setAdapter(new VoicePackagePagerAdapter(host.getSupportFragmentManager(), presenter.getPages())));
        VoicePackServer.waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    /** The first category's list once its two packages show, laid out. */
    private static RecyclerView firstCategory(ViewPager pager) {
        // Fragment 0 is the first category's page, the one the pager creates first.
        Fragment page = ((FragmentActivity) pager.getContext()).getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = page.getView().findViewById(R.id.lrv_anchor);
        // 4 rows are the two packages plus the list's header and footer rows.
        VoicePackServer.waitFor(() -> list.getAdapter().getItemCount() == 4);
        layout(pager.getRootView());
        return list;
    }

    @Test
    public void categoryPagesListPackagesAndGateLockedOnes() {
        ViewPager pager = categoryPager();
        // Page titles come from the category titles, so index 1 is the second category.
        assertEquals("搞笑", pager.getAdapter().getPageTitle(1).toString());

        RecyclerView list = firstCategory(pager);
        // The first page's list asks for its own category, cid 1.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("api/category_package ") && r.contains("\"cid\":1")));
        // Position 1 is the first package row, 102, which is locked; position 0 is the header.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_anchor_lock).getVisibility());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A locked package opens the AdRetryState dialog instead of the detail.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdRetryState);
        // Position 2 is package 101, unlocked, so it opens the detail.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertOpensDetailOf(101);
    }

    @Test
    public void categoryListLoadsMoreAfterARefresh() {
        // Pages after the first get PAGE2.
        server.data.put("api/category_package@more", PAGE2);
        RecyclerView list = firstCategory(categoryPager());
        loadMore(list);
        pullToRefresh(list);
        loadMore(list);
        // 6 rows = 4 packages plus header and footer: refresh brings back PAGE alone (2), and the
        // next load appends PAGE2 (2 more).
        assertEquals(6, list.getAdapter().getItemCount());
        // Since PAGE2 is not empty, the list has not reached its end after loading on from a
        // refresh.
        assertFalse(showsNoMore(list));
    }

    /** Opens search as home does. */
    private static SearchVoiceActivity openSearch(String keyword) {
        // A bare FragmentActivity plays the caller of the start method.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchVoiceActivity.startForSearchActivity(home, keyword);
        // Under Robolectric starting only records the intent, so the search activity is built from
        // it here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SearchVoiceActivity.class, intent).setup().get();
    }

    /** Searches again from the screen's search box and waits for the answer. */
    private static void searchAgain(SearchVoiceActivity activity, String keyword) {
        EditText input = activity.findViewById(R.id.et_search_input);
        input.setText(keyword);
        // The search key of the soft keyboard submits the new keyword.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View progress = activity.findViewById(R.id.search_voice_progress_bar);
        // The progress bar going away marks the end of the search, success or not.
        VoicePackServer.waitFor(() -> progress.getVisibility() == View.GONE);
        layout(activity.getWindow().getDecorView());
    }

    /** Searches as home does; waits for items rows (with the list's header and footer) and lays them out. */
    private static RecyclerView search(String keyword, int items) {
        SearchVoiceActivity activity = openSearch(keyword);
        RecyclerView list = activity.findViewById(R.id.lrv_anchor);
        // items + 2 counts header and footer, e.g. 2 packages give 4 rows.
        VoicePackServer.waitFor(() -> list.getAdapter().getItemCount() == items + 2);
        layout(activity.getWindow().getDecorView());
        return list;
    }

    @Test
    public void searchListsFoundPackagesAndOpensOne() {
        // The user info lists 101 as unlocked before the search runs.
        UserInfoManager.getInstance().setUserInfo("{\"unlockedIds\":[101]}");
        server.data.put("api/search_voice", PAGE);
        RecyclerView list = search("音", 2);
        // The keyword goes into the body as plain JSON text.
        assertTrue(server.request("api/search_voice").contains("\"keyword\":\"音\""));
        // Position 2 is the second found package, 101.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertOpensDetailOf(101);
    }

    @Test
    public void searchOnTheServerStandInOpensAFreePackageWithoutVip() throws Exception {
        // NetWork goes to the server AudioEffectsTest provides, not this class's, and the user
        // info is fetched from it before searching; tearDown still clears the base URL.
        NetWork.baseUrl = AudioEffectsTest.server();
        boolean[] done = {false};
        NetWork.requestUserInfo(() -> done[0] = true);
        VoicePackServer.waitFor(() -> done[0]);
        // Position 1 is the only found row, after the header.
        search("萝莉", 1).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertOpensDetailOf(101);
    }

    @Test
    public void failedSearchesEndTheirLoading() {
        // An error code of -1 ends the first search.
        server.failures.put("api/search_voice", "-1");
        SearchVoiceActivity activity = openSearch("音");
        View progress = activity.findViewById(R.id.search_voice_progress_bar);
        VoicePackServer.waitFor(() -> progress.getVisibility() == View.GONE);

        // A cut reply ends the second search, which must then show the no-data layout.
        server.failures.put("api/search_voice", "cut");
        searchAgain(activity, "萝莉");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_none_data_layout).getVisibility());
    }

    @Test
    public void aNewSearchLoadsMoreAfterTheLastOneEnded() {
        // With no "@more" data, later pages come back empty, so loading on reaches the list's end
        // and the no-more hint shows.
        server.data.put("api/search_voice", PAGE);
        RecyclerView list = search("音", 2);
        loadMore(list);
        loadMore(list);
        assertTrue(showsNoMore(list));

        searchAgain((SearchVoiceActivity) list.getContext(), "萝莉");
        // A new search must clear the end reached by the previous one.
        assertFalse(showsNoMore(list));
    }

    @Test
    public void searchRefreshReloadsTheFirstPageAndLoadsOnAfterIt() {
        server.data.put("api/search_voice", PAGE);
        server.data.put("api/search_voice@more", PAGE2);
        RecyclerView list = search("音", 2);
        // Two loads add PAGE2 twice, giving 6 packages, before the refresh.
        loadMore(list);
        loadMore(list);
        pullToRefresh(list);
        // The refresh replaces them with the first page alone: 2 packages plus header and footer.
        assertEquals(4, list.getAdapter().getItemCount());

        loadMore(list);
        pullToRefresh(list);
        loadMore(list);
        assertEquals(6, list.getAdapter().getItemCount());
        // After the refresh, loading on must still be allowed, not stuck at the old end.
        assertFalse(showsNoMore(list));
    }

    @Test
    public void aSearchPageThatFailedIsAskedForAgain() {
        server.data.put("api/search_voice", PAGE);
        RecyclerView list = search("音", 2);
        // Only the request for the second page (pi 1) gets the cut reply.
        server.failures.put("api/search_voice", "cut");
        loadMore(list);
        server.failures.clear();
        loadMore(list);
        // The page that failed is requested again with "pi":1 rather than skipped to pi 2.
        assertTrue(server.requests.get(server.requests.size() - 1).contains("\"pi\":1"));
    }
}
