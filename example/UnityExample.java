// Plays Unity's part, which nothing serves here: starts MainActivity as Android does, then calls its
// public methods by name with string arguments, as Unity's scripts do, one line of the calls file each
// ("method|arg|arg"). It prints each call and every log line after it. Not a test: it asserts nothing.
// Run: mvn -B test -Dtest=UnityExample [-Dcalls=path/to/calls.txt]
package net.vellario.android;

import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(MainActivity.class).setup();
        Object activity = UnityPlayer.currentActivity;

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (line.isBlank()) {
                continue;
            }
            String[] parts = line.split("\\|", -1);
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            System.out.println("> " + parts[0] + "(" + String.join(", ", args) + ")");
            activity.getClass().getMethod(parts[0], types).invoke(activity, (Object[]) args);
        }
    }
}
