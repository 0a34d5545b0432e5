/*
 * Prints the app's first screen instead of asserting anything. It installs billing, launches from
 * the launcher intent and prints "== " with the activity class name, then each visible text and
 * clickable id. Only when a dialog is showing does it add "== dialog" and that dialog's texts.
 */
package tv.galritec.iptv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Starts the app in its host: Robolectric launches SplashScreen as the launcher does, follows it
 * to MainDrawer and prints what the screen shows, then the texts of a dialog that is showing. Run
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Host.installBilling();
        ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());
        System.out.println("== " + main.get().getClass().getSimpleName());
        for (String line : Host.screen(main.get())) {
            System.out.println(line);
        }
        List<String> dialog = Host.dialogTexts();
        if (!dialog.isEmpty()) {
            System.out.println("== dialog");
            for (String line : dialog) {
                System.out.println(line);
            }
        }
    }
}
