/*
 * Two Robolectric tests, each starting a fresh AppFlow process, getting the launcher intent and
 * passing the splash. The first builds the main activity from the intent the splash started and
 * prints an indented tree of its visible views. It then draws the window into a PNG under
 * target/screens. The second puts a push payload in the launch intent's "menamobile" extra and
 * checks that the splash starts a VIEW intent whose scheme is meelan and whose path comes from the
 * payload.
 */
package com.silkroadpk.meelan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.welretra.radella.WelcomeActivity;
import com.welretra.radella.WelretraActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app starts under Robolectric from the manifest's launcher activity
 * with the replacement servers running, the splash passes, and the screen reached is reported
 * (activity and view tree) and drawn to target/screens/main.png. It is also a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void startsFromTheLauncherAndReachesTheMainScreen() throws Exception {
        AppFlow flow = new AppFlow();
        Intent launcher = flow.launcher();
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());

        Intent next = flow.passSplash(launcher);
        assertEquals(WelretraActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(WelretraActivity.class, next).setup().get();
        // Runs the work posted during setup so the view tree is complete and laid out before it is
        // described. The decor view needs a non-zero size for createBitmap.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View root = main.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        describe(root, 0, tree);
        System.out.println("START: reached " + main.getClass().getName() + "\n" + tree);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File("target/screens/main.png");
        // Creates target/screens when it is missing. Its result is ignored; if the directory
        // cannot be made, the FileOutputStream open fails instead.
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: screenshot " + shot.getAbsolutePath());
    }

    @Test
    public void aPushPayloadIsRoutedAsADeepLink() {
        AppFlow flow = new AppFlow();
        Intent start = flow.launcher().putExtra("menamobile",
                "{\"type\":0,\"rtype\":\"r1\",\"action\":{\"path\":\"/music/detail\",\"extra\":{\"musicid\":6}}}");

        Intent next = flow.passSplash(start);

        // Only the action, scheme and path are checked, not the musicid extra.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        Uri link = next.getData();
        assertEquals("meelan", link.getScheme());
        assertEquals("/music/detail", link.getPath());
    }

    private static void describe(View view, int depth, StringBuilder out) {
        // INVISIBLE and GONE views are skipped with their whole subtrees. Anything deeper than
        // depth 12 is cut off, so at most 13 levels print.
        if (view.getVisibility() != View.VISIBLE || depth > 12) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                // A view at depth 2 with a named id prints as four spaces, its class name, then "
                // #" and the entry name.
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id with no name
            }
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text.length() > 0) {
                out.append(" \"").append(text).append('"');
            }
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
