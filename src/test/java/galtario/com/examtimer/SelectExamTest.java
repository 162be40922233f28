/*
 * Checks the exam list screen: the four core exams seeded on first start, tile taps with their
 * edit and delete buttons, the delete confirmation, and the menu entries. Exams are read from the
 * grid's adapter items and tiles are the grid's child views. start() builds a fresh screen, so
 * assertions on it show what was persisted.
 */
package galtario.com.examtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static galtario.com.examtimer.Ui.answer;
import static galtario.com.examtimer.Ui.dialog;
import static galtario.com.examtimer.Ui.title;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectExamTest {
    private SelectExam start() {
        return Robolectric.buildActivity(SelectExam.class).setup().get();
    }

    private static List<String> names(SelectExam screen) {
        GridView grid = screen.findViewById(R.id.ExamsGV);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(grid.getItemAtPosition(i).toString());
        }
        return names;
    }

    /**
     * A child's index equals its adapter position only while the grid is scrolled to the top. The
     * scroll test instead takes the last child and compares it with getLastVisiblePosition.
     */
    private static View tile(SelectExam screen, int position) {
        return ((GridView) screen.findViewById(R.id.ExamsGV)).getChildAt(position);
    }

    private static AlertDialog deleteFirstTile(SelectExam screen) {
        tile(screen, 0).findViewById(R.id.DeleteExam).performClick();
        assertEquals("Delete ACT?", title(dialog()));
        return dialog();
    }

    @Test
    public void firstStartSeedsTheFourExamsOnceInTilesOfDifferentColours() {
        SelectExam screen = start();
        assertEquals(List.of("ACT", "SAT", "CAT", "GMAT"), names(screen));
        assertEquals("SAT", ((TextView) tile(screen, 1).findViewById(R.id.ExamNameLV)).getText().toString());
        // Neighbouring tiles get backgrounds from different drawable resources.
        assertNotEquals(shadowOf(tile(screen, 0).getBackground()).getCreatedFromResId(),
                shadowOf(tile(screen, 1).getBackground()).getCreatedFromResId());

        // A second start does not add the core exams again.
        assertEquals(List.of("ACT", "SAT", "CAT", "GMAT"), names(start()));
    }

    @Test
    public void tappingATileOpensThatExam() {
        SelectExam screen = start();
        GridView grid = screen.findViewById(R.id.ExamsGV);
        // Tile 2 opens ShowExamContent with the exam's name, CAT, under ExamName.
        grid.performItemClick(tile(screen, 2), 2, grid.getItemIdAtPosition(2));

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowExamContent.class.getName(), opened.getComponent().getClassName());
        assertEquals("CAT", opened.getStringExtra("ExamName"));
    }

    @Test
    public void deleteOkRemovesTheExamForGood() {
        SelectExam screen = start();
        // OK deletes ACT from both the grid and storage.
        answer(deleteFirstTile(screen), AlertDialog.BUTTON_POSITIVE);

        assertEquals(List.of("SAT", "CAT", "GMAT"), names(screen));
        assertEquals(List.of("SAT", "CAT", "GMAT"), names(start()));
    }

    @Test
    public void aTileScrolledIntoViewEditsAndDeletesItsOwnExam() {
        ExamStorage storage = new ExamStorage(RuntimeEnvironment.getApplication());
        // Twelve more exams make 16, more than fit on screen, so tiles are reused while scrolling.
        for (int i = 1; i <= 12; i++) {
            storage.AddExam("Quiz " + i, new ArrayList<>(List.of("Reading")), new ArrayList<>(List.of("10")));
        }
        SelectExam screen = start();
        GridView grid = screen.findViewById(R.id.ExamsGV);
        for (int i = 0; i < 6; i++) {
            // Each half-height scroll is followed by idling the looper, so the grid finishes its
            // layout and rebinds reused tiles.
            grid.scrollListBy(grid.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View last = tile(screen, grid.getChildCount() - 1);
        String name = ((TextView) last.findViewById(R.id.ExamNameLV)).getText().toString();
        // The last child's label must match the item at the last visible position. This shows the
        // tile displays its current exam and not the one it was first built for.
        assertEquals(grid.getItemAtPosition(grid.getLastVisiblePosition()), name);

        // Edit and delete on that tile both use its own name, and deleting it leaves 15 exams
        // without it.
        last.findViewById(R.id.EditExamIB).performClick();
        assertEquals(name, shadowOf(screen).getNextStartedActivity().getStringExtra("ExamNameAddExam"));
        last.findViewById(R.id.DeleteExam).performClick();
        assertEquals("Delete " + name + "?", title(dialog()));
        answer(dialog(), AlertDialog.BUTTON_POSITIVE);
        List<String> left = names(start());
        assertEquals(15, left.size());
        assertFalse(left.contains(name));
    }

    @Test
    public void deleteCancelKeepsTheExam() {
        SelectExam screen = start();
        // Cancel changes neither the grid nor storage.
        answer(deleteFirstTile(screen), AlertDialog.BUTTON_NEGATIVE);

        assertEquals(List.of("ACT", "SAT", "CAT", "GMAT"), names(screen));
        assertEquals(List.of("ACT", "SAT", "CAT", "GMAT"), names(start()));
    }

    @Test
    public void aTilesEditButtonOpensTheAddScreenWithThatExam() {
        SelectExam screen = start();
        tile(screen, 1).findViewById(R.id.EditExamIB).performClick();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddNewExam.class.getName(), opened.getComponent().getClassName());
        assertEquals("SAT", opened.getStringExtra("ExamNameAddExam"));
    }

    @Test
    public void theMenuOpensTheAddAndSettingsScreens() {
        SelectExam screen = start();
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);

        screen.onOptionsItemSelected(menu.findItem(R.id.action_add));
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddNewExam.class.getName(), add.getComponent().getClassName());
        // The add item opens AddNewExam with an empty name, the same extra that edit uses to pass
        // an exam's name.
        assertEquals("", add.getStringExtra("ExamNameAddExam"));

        screen.onOptionsItemSelected(menu.findItem(R.id.settings));
        assertEquals(AppSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
