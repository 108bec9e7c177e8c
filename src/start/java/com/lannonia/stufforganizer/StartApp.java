/*
 * The host's part, not a test: launches the app's start (MainActivity) under Robolectric, saves
 * its screen as target/start-screen.png and prints the texts on it. Run with `mvn -Pstart test`.
 */
package com.lannonia.stufforganizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Run as a JUnit test method only so that Robolectric can host the activity.
     */
    @Test
    public void start() throws IOException {
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window so the decor view is laid out and has a size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A width or height of 0 would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory of the run.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/start-screen.png; its texts:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, so text in hidden parts of the tree and empty labels
        // are left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The walk is depth-first in child order, so the printed texts follow the view tree, with
        // each parent's text before its children's.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
