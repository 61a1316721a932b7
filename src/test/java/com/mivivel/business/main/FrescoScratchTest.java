package com.mivivel.business.main;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jyvoice.elite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrescoScratchTest {
    @Test
    public void t() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 50; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
        SimpleDraweeView v = main.findViewById(R.id.sdv_home_icon);
        System.out.println("VIS " + v.getVisibility() + " size " + v.getWidth() + "x" + v.getHeight());
        System.out.println("CTRL " + v.getController());
        System.out.println("TOP " + v.getHierarchy().getTopLevelDrawable() + " hasImage=" + v.getHierarchy().hasImage());
        com.facebook.datasource.DataSource<?> ds = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(com.facebook.imagepipeline.request.ImageRequest.fromUri("res://com.jyvoice.elite/2131165724"), null);
        for (int i = 0; i < 400 && !ds.isFinished(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("DS finished=" + ds.isFinished() + " result=" + ds.getResult());
        if (ds.getFailureCause() != null) { System.out.println("CAUSE"); ds.getFailureCause().printStackTrace(System.out); }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!e.getKey().getName().toLowerCase().contains("fresco") && !e.getKey().getName().contains("Executor")) continue;
            System.out.println("THREAD " + e.getKey().getName() + " " + e.getKey().getState());
            for (int k = 0; k < Math.min(12, e.getValue().length); k++) System.out.println("   " + e.getValue()[k]);
        }
        System.out.println("CTRL2 " + v.getController());
        View root = main.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        int[] loc = new int[2]; v.getLocationInWindow(loc);
        System.out.println("PIXEL " + Integer.toHexString(b.getPixel(loc[0] + v.getWidth()/2, loc[1] + v.getHeight()/2)));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/main.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
