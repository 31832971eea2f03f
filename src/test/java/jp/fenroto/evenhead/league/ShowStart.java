package jp.fenroto.evenhead.league;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (`mvn -q test-compile exec:java`): launches the app as Android does and shows
 * the screen it reaches, as target/start.png and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowStart {
    @Test
    public void show() throws Exception {
        Activity screen = Host.launch();
        File png = new File("target/start.png");
        Screen.save(screen, png);
        System.out.println("screen: " + screen.getClass().getSimpleName() + " (" + png + ")");
        for (String line : Screen.texts(screen)) {
            System.out.println("  " + line);
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ShowStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
