package ng.slots.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import ng.slots.android.activities.NavigationActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the app as its host starts it, against the store stand-in,
 * with a picture of the home screen written to target/home-screen.png. Not part of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        NavigationActivity activity = launch();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        await(() -> grid.getAdapter() != null && activity.getSlidersJson() != null);
        // Picasso hands its decoded images to the main thread after a delay on the looper's clock.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to target/home-screen.png");
    }
}
