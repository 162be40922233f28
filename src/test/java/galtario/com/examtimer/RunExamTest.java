/*
 * Runs the exam timer screen and moves the main looper's virtual clock forward to check the
 * countdown, section timing, end-of-section dialogs, pause, reset, break music, screen dimming and
 * WiFi switching. Each run starts RunExam with one-minute sections. The screen first counts down
 * 3, 2, 1 and the section clock starts 4 s in, which is why many waits add 4000 ms. Every
 * MediaPlayer the code creates is recorded so the alarm and music players can be checked, and each
 * sound is made to last 2 s. AppSettingsTest also uses run.
 */
package galtario.com.examtimer;

import static galtario.com.examtimer.Ui.answer;
import static galtario.com.examtimer.Ui.click;
import static galtario.com.examtimer.Ui.dialog;
import static galtario.com.examtimer.Ui.startedScreen;
import static galtario.com.examtimer.Ui.text;
import static galtario.com.examtimer.Ui.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunExamTest {
    /**
     * The create listener fills this list in creation order, so the last entry is the most
     * recently created player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** The host's part: every sound lasts 2 s. */
    @Before
    public void knowTheSounds() {
        // A MediaInfo of 2000 ms with no prepare delay lets the music test see one track end and
        // the next start after wait(2000).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Starts the timer as ShowExamContent does, with sections of one minute each. */
    static RunExam run(boolean wifiOff, String... sections) {
        // One minute per section keeps the times simple: 00:01:00 at the start and 00:00:30
        // halfway.
        ArrayList<Integer> minutes = new ArrayList<>();
        for (String ignored : sections) {
            minutes.add(1);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunExam.class)
                .putStringArrayListExtra("RunExamSections", new ArrayList<>(Arrays.asList(sections)))
                .putIntegerArrayListExtra("RunExamTime", minutes)
                .putExtra("WiFiOptionSelected", wifiOff);
        return Robolectric.buildActivity(RunExam.class, intent).setup().get();
    }

    /**
     * Advances the looper's virtual clock and runs every task due by then, so timers fire without
     * real waiting.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String timeLeft(RunExam screen) {
        return text(screen, R.id.TimeLeftTV);
    }

    private static boolean shown(RunExam screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the resource id the button's drawable was made from, which tells the pause icon from
     * the play icon.
     */
    private static int icon(RunExam screen) {
        return shadowOf(((ImageButton) screen.findViewById(R.id.PauseButton)).getDrawable()).getCreatedFromResId();
    }

    private static float brightness(RunExam screen) {
        return screen.getWindow().getAttributes().screenBrightness;
    }

    private static boolean playing(MediaPlayer player) {
        return ((ShadowMediaPlayer) Shadow.extract(player)).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void aSectionCountsDownThenOffersTheNextAndTheExamEnds() {
        RunExam screen = run(false, "Reading", "Break");
        // The countdown shows 3 at 1 s, 2 at 2 s and 1 at 3 s. At 4 s the section name appears and
        // the clock reads the full minute.
        wait(1000);
        assertEquals("3", text(screen, R.id.CountDown));
        assertFalse(shown(screen, R.id.SectionTV));
        wait(1000);
        assertEquals("2", text(screen, R.id.CountDown));
        wait(1000);
        assertEquals("1", text(screen, R.id.CountDown));
        wait(1000);
        assertEquals("Reading", text(screen, R.id.SectionTV));
        assertTrue(shown(screen, R.id.SectionTV));
        assertEquals("00:01:00", timeLeft(screen));
        wait(30000);
        assertEquals("00:00:30", timeLeft(screen));
        // With 30 of 60 s gone, the progress bar reads 50.
        assertEquals(50, ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress());

        // At the end the alarm beep plays and a dialog offers the next section with its length.
        // Cancel restarts Reading from 00:01:00, and the same dialog comes again a minute later.
        wait(30000);
        MediaPlayer alarm = players.get(players.size() - 1);
        assertEquals(R.raw.htc_alarm_beep, shadowOf(alarm).getSourceResId());
        assertTrue(playing(alarm));
        assertEquals("Reading Over", title(dialog()).trim());
        assertEquals("Continue to Break(1 min)", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("00:01:00", timeLeft(screen));
        wait(60000);
        assertEquals("Reading Over", title(dialog()).trim());

        // OK moves on to Break, which shows the music switch. After the last section the only
        // choice is End Exam, which goes back to the list.
        answer(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Break", text(screen, R.id.SectionTV));
        assertEquals("00:01:00", timeLeft(screen));
        assertTrue(shown(screen, R.id.MusicSwitch));
        wait(60000);
        assertEquals("Exam Over!", title(dialog()));
        assertEquals("End Exam", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        answer(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SelectExam.class.getName(), startedScreen(screen));
    }

    @Test
    public void pauseStopsTheTimePlayResumesItAndAbortLeaves() {
        RunExam screen = run(false, "Reading");
        // The 4 s countdown plus 5 s leaves 55 s.
        wait(9000);
        assertEquals("00:00:55", timeLeft(screen));
        assertFalse(shown(screen, R.id.AbortExam));

        // Pausing swaps in the play icon, shows Abort and freezes the clock; playing again
        // reverses all three.
        click(screen.findViewById(R.id.PauseButton));
        assertEquals(R.drawable.ic_play_circle_black_image_button, icon(screen));
        assertTrue(shown(screen, R.id.AbortExam));
        wait(20000);
        assertEquals("00:00:55", timeLeft(screen));

        click(screen.findViewById(R.id.PauseButton));
        assertEquals(R.drawable.ic_pause_circle_outline_black_24_2dp, icon(screen));
        assertFalse(shown(screen, R.id.AbortExam));
        wait(1000);
        assertEquals("00:00:54", timeLeft(screen));

        // While the timer runs, back is ignored: the screen stays and starts nothing.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        assertNull(startedScreen(screen));

        click(screen.findViewById(R.id.PauseButton));
        click(screen.findViewById(R.id.AbortExam));
        assertEquals("Abort Exam?!", title(dialog()));
        answer(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SelectExam.class.getName(), startedScreen(screen));
    }

    @Test
    public void resetRestartsTheSectionOnOkAndResumesOnCancel() {
        RunExam screen = run(false, "Reading");
        wait(9000);
        // The Restart? dialog holds the clock while it is open, and Cancel resumes from the same
        // second.
        click(screen.findViewById(R.id.ResetButton));
        assertEquals("Restart?", title(dialog()));
        wait(3000);
        assertEquals("00:00:55", timeLeft(screen));
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
        wait(1000);
        assertEquals("00:00:54", timeLeft(screen));

        click(screen.findViewById(R.id.ResetButton));
        // OK restarts the section with its countdown, so after 4 s the clock is full again.
        answer(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(screen, R.id.CountDown));
        wait(4000);
        assertEquals("00:01:00", timeLeft(screen));

        // Cancelling a reset while paused leaves the timer paused.
        click(screen.findViewById(R.id.PauseButton));
        click(screen.findViewById(R.id.ResetButton));
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
        wait(5000);
        assertEquals("00:01:00", timeLeft(screen));
        assertEquals(R.drawable.ic_play_circle_black_image_button, icon(screen));
    }

    @Test
    public void breakMusicPlaysOneTrackAfterAnotherAndStops() {
        RunExam screen = run(false, "Break");
        View music = screen.findViewById(R.id.MusicSwitch);
        assertTrue(shown(screen, R.id.MusicSwitch));

        // The switch starts a player held in the static BreakMusicPlayer field. When the 2 s track
        // ends, a new player takes its place and plays, and a second tap stops it.
        click(music);
        MediaPlayer first = RunExam.BreakMusicPlayer;
        assertTrue(playing(first));
        wait(2000);
        assertNotSame(first, RunExam.BreakMusicPlayer);
        assertTrue(playing(RunExam.BreakMusicPlayer));
        click(music);
        assertFalse(playing(RunExam.BreakMusicPlayer));

        // Once switched on again, the music is no longer playing after the long wait, with no
        // further tap.
        click(music);
        wait(58000);
        assertFalse(playing(RunExam.BreakMusicPlayer));
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);

        click(music);
        assertTrue(playing(RunExam.BreakMusicPlayer));
        // Aborting the exam also stops the music.
        click(screen.findViewById(R.id.PauseButton));
        click(screen.findViewById(R.id.AbortExam));
        answer(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(playing(RunExam.BreakMusicPlayer));
    }

    @Test
    public void theScreenDimsTenSecondsInAndATouchPauseOrResetWakesIt() {
        RunExam screen = run(false, "Reading");
        // Brightness is left alone at 13.5 s and forced off at 14 s, 10 s after the section
        // starts, while the pause button stays visible.
        wait(4000 + 9500);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(screen), 0);
        wait(500);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF, brightness(screen), 0);
        assertTrue(shown(screen, R.id.PauseButton));

        View background = screen.findViewById(R.id.CL);
        int[] at = new int[2];
        background.getLocationInWindow(at);
        // The touch point is 5 px inside the left edge and halfway down the background view, in
        // window coordinates, so it lands on that view.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + background.getHeight() / 2, 0);
        screen.dispatchTouchEvent(touch);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(screen), 0);
        // Each touch starts a new 10 s period before the screen dims again.
        wait(10000);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF, brightness(screen), 0);

        // While the screen is dimmed, a tap on pause only restores brightness; the icon shows it
        // did not pause.
        click(screen.findViewById(R.id.PauseButton));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(screen), 0);
        assertEquals(R.drawable.ic_pause_circle_outline_black_24_2dp, icon(screen));
        screen.dispatchTouchEvent(touch);
        wait(10000);
        // In the same way, a tap on Reset while dimmed only wakes the screen, and the test expects
        // no dialog.
        click(screen.findViewById(R.id.ResetButton));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(screen), 0);
        assertNull(dialog());
    }

    @Test
    public void wifiIsTurnedOffAsEachSectionStartsWhenChosen() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // With the option on, WiFi is off as soon as the screen starts. It goes off again when the
        // second section starts after 64 s, which is the 4 s countdown plus the 60 s first
        // section.
        RunExam screen = run(true, "Reading", "Writing");
        assertFalse(wifi.isWifiEnabled());

        wifi.setWifiEnabled(true);
        wait(64000);
        answer(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(wifi.isWifiEnabled());
    }
}
