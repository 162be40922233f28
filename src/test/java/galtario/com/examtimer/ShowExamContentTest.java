/*
 * Checks the exam detail screen opened from the ACT tile: one ticked checkbox per section, a total
 * duration and end time that follow the ticks, and the Start flow with its low-battery warning and
 * WiFi choice. ACT has seven sections totalling 230 min: English 45, Math 60, Break 10, Reading
 * 35, Science 35, Break 5 and Writing 40. Only the ticked sections are passed to RunExam as names
 * and minutes.
 */
package galtario.com.examtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static galtario.com.examtimer.Ui.answer;
import static galtario.com.examtimer.Ui.click;
import static galtario.com.examtimer.Ui.clickText;
import static galtario.com.examtimer.Ui.dialog;
import static galtario.com.examtimer.Ui.text;
import static galtario.com.examtimer.Ui.title;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowExamContentTest {
    /** Opens ACT as the user does: its tile on the exam list. */
    private static ActivityController<ShowExamContent> openAct() {
        // Starting from the list seeds the core exams and gives the same intent a user's tap would
        // send.
        SelectExam list = Robolectric.buildActivity(SelectExam.class).setup().get();
        GridView grid = list.findViewById(R.id.ExamsGV);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return Robolectric.buildActivity(ShowExamContent.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    private static void setBattery(int percent, int status) {
        // Sets the capacity that BatteryManager reports and sends a sticky battery-changed
        // broadcast carrying the charging status, so the screen can read both.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    @Test
    public void showsTheExamsSectionsTickedAndItsDuration() {
        // The end time is now plus 230 min. Taking it both before and after opening allows for the
        // minute changing in between.
        long before = System.currentTimeMillis() + 230 * 60 * 1000;
        ShowExamContent screen = openAct().get();
        long after = System.currentTimeMillis() + 230 * 60 * 1000;

        assertEquals("ACT", text(screen, R.id.SEExamNameTV));
        LinearLayout boxes = screen.findViewById(R.id.ShowExamContentLL);
        assertEquals(7, boxes.getChildCount());
        assertEquals("English (45 min)", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        assertEquals("Writing (40 min)", ((CheckBox) boxes.getChildAt(6)).getText().toString());
        for (int i = 0; i < 7; i++) {
            assertTrue(((CheckBox) boxes.getChildAt(i)).isChecked());
        }
        java.text.DateFormat time = DateFormat.getTimeFormat(screen);
        String duration = text(screen, R.id.TotalExamDuration);
        assertTrue(duration, duration.equals("Duration: 3 Hr 50 Min (Will end by: " + time.format(new Date(before)) + ")")
                || duration.equals("Duration: 3 Hr 50 Min (Will end by: " + time.format(new Date(after)) + ")"));
    }

    @Test
    public void onlyTheTickedSectionsCountAndRun() {
        setBattery(90, BatteryManager.BATTERY_STATUS_DISCHARGING);
        ActivityController<ShowExamContent> act = openAct();
        ShowExamContent screen = act.get();
        LinearLayout boxes = screen.findViewById(R.id.ShowExamContentLL);

        click(boxes.getChildAt(6));
        // Unticking Writing (40) leaves 190 min, shown as 3 Hr 10 Min. Unticking English (45) and
        // ticking Writing again gives 185, shown as 3 Hr 5 Min.
        assertTrue(text(screen, R.id.TotalExamDuration).startsWith("Duration: 3 Hr 10 Min "));
        click(boxes.getChildAt(0));
        click(boxes.getChildAt(6));
        assertTrue(text(screen, R.id.TotalExamDuration).startsWith("Duration: 3 Hr 5 Min "));
        // Recreating the activity keeps the ticks.
        screen = act.recreate().get();
        assertTrue(text(screen, R.id.TotalExamDuration).startsWith("Duration: 3 Hr 5 Min "));

        clickText(screen, "Start");
        // At 90% no warning comes first, so this OK starts the exam.
        answer(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent run = shadowOf(screen).getNextStartedActivity();
        assertEquals(RunExam.class.getName(), run.getComponent().getClassName());
        assertEquals(List.of("Math", "Break", "Reading", "Science", "Break", "Writing"), run.getStringArrayListExtra("RunExamSections"));
        assertEquals(List.of(60, 10, 35, 35, 5, 40), run.getIntegerArrayListExtra("RunExamTime"));
    }

    @Test
    public void lowBatteryWarnsFirstThenStartOffersTurningOffWiFi() {
        // At 20% and discharging, with all 230 min ticked, the warning shows before Start Exam?.
        setBattery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        ShowExamContent screen = openAct().get();
        clickText(screen, "Start");

        AlertDialog warning = dialog();
        assertEquals("Low battery", title(warning));
        answer(warning, AlertDialog.BUTTON_POSITIVE);

        AlertDialog start = dialog();
        assertEquals("Start Exam?", title(start));
        ListView choices = start.getListView();
        assertEquals("Turn off WiFi (to avoid distractions)", choices.getItemAtPosition(0).toString());
        // Ticking the first choice sets WiFiOptionSelected in the intent sent to RunExam.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        answer(start, AlertDialog.BUTTON_POSITIVE);

        Intent run = shadowOf(screen).getNextStartedActivity();
        assertTrue(run.getBooleanExtra("WiFiOptionSelected", false));
        assertEquals(7, run.getStringArrayListExtra("RunExamSections").size());
    }

    @Test
    public void noLowBatteryWarningWhileCharging() {
        // The same 20% while charging skips the warning.
        setBattery(20, BatteryManager.BATTERY_STATUS_CHARGING);
        ShowExamContent screen = openAct().get();
        clickText(screen, "Start");

        assertEquals("Start Exam?", title(dialog()));
    }

    @Test
    public void noLowBatteryWarningForAnExamOfThreeHoursOrLess() {
        setBattery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        ShowExamContent screen = openAct().get();
        // Unticking Math (60) leaves 170 min, and the warning is skipped.
        click(((LinearLayout) screen.findViewById(R.id.ShowExamContentLL)).getChildAt(1));
        clickText(screen, "Start");

        assertEquals("Start Exam?", title(dialog()));
    }
}
