/*
 * Checks the screen option on the settings screen: how a stored choice is read back, and what the
 * timer does when Screen is chosen.
 */
package galtario.com.examtimer;

import static galtario.com.examtimer.Ui.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private static AppSettings open() {
        return Robolectric.buildActivity(AppSettings.class).setup().get();
    }

    private static int background(RunExam screen) {
        return ((ColorDrawable) screen.findViewById(R.id.CL).getBackground()).getColor();
    }

    @Test
    public void anIdStoredByAnotherBuildOpensOnTheDefault() {
        // A stored int that is no radio button's id falls back to the brightness option.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("ScreenSettings", R.id.SectionLV).commit();
        assertTrue(((RadioButton) open().findViewById(R.id.BrightnessRB)).isChecked());
    }

    @Test
    public void theScreenChoiceIsKeptAndTheTimerBlacksOutWithIt() {
        // Each open() builds a fresh settings screen, so the button checked on the third one shows
        // that the choice was stored.
        assertTrue(((RadioButton) open().findViewById(R.id.BrightnessRB)).isChecked());
        click(open().findViewById(R.id.ScreenRB));
        assertTrue(((RadioButton) open().findViewById(R.id.ScreenRB)).isChecked());

        // 14 s is the 4 s countdown plus 10 s into the section. With Screen chosen, the layout
        // turns black and the pause button hides, and a touch brings both back.
        RunExam screen = RunExamTest.run(false, "Reading");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(Color.BLACK, background(screen));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.PauseButton).getVisibility());

        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(Color.WHITE, background(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.PauseButton).getVisibility());
    }
}
