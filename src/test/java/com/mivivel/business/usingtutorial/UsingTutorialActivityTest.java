/*
 * Opens the tutorial list and checks that it has seven rows, the first with the first title.
 * Tapping the fourth row starts the detail screen; that screen is built from the same intent, must
 * show picture 07, and must finish when back is tapped.
 */
package com.mivivel.business.usingtutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jyvoice.elite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsingTutorialActivityTest {

    @Test
    public void listsGuidesAndOpensTappedOneWithItsPicture() {
        UsingTutorialActivity list = Robolectric.buildActivity(UsingTutorialActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_using_tutorial);
        // `populateItems` makes the ListView create its rows without a real layout pass.
        shadowOf(lv).populateItems();
        assertEquals(7, lv.getChildCount());
        assertEquals(list.getString(R.string.item_using_tutorial_title_01),
                ((TextView) lv.getChildAt(0).findViewById(R.id.tv_using_tutorial_title)).getText().toString());

        // the 4th row pairs title_04 with picture 07
        shadowOf(lv).performItemClick(3);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(UsingTutorialDetailActivity.class.getName(), started.getComponent().getClassName());

        // Building the detail screen from the captured intent gives it the same extras the list
        // sent.
        UsingTutorialDetailActivity detail = Robolectric.buildActivity(UsingTutorialDetailActivity.class, started).setup().get();
        ImageView image = detail.findViewById(R.id.iv_using_tutorial_detail);
        // `getCreatedFromResId` reports which drawable resource the image was loaded from.
        assertEquals(R.drawable.ic_using_tutorial_detail_07, shadowOf(image.getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
    }
}
