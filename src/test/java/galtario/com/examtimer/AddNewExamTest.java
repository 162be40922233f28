/*
 * Drives the add and edit exam screen through its section dialog, row buttons, Save and the ways
 * of leaving, then reads the result back through ExamStorage. Each test opens the screen with an
 * exam-name extra, "" for a new exam, and builds rows through the Add Section dialog. It checks
 * the row labels before checking what Save stored and which screen it started. The core exams
 * seeded in setup give a known starting list of ACT, SAT, CAT and GMAT, so stored order can be
 * asserted exactly.
 */
package galtario.com.examtimer;

import static galtario.com.examtimer.Ui.answer;
import static galtario.com.examtimer.Ui.click;
import static galtario.com.examtimer.Ui.clickText;
import static galtario.com.examtimer.Ui.dialog;
import static galtario.com.examtimer.Ui.startedScreen;
import static galtario.com.examtimer.Ui.text;
import static galtario.com.examtimer.Ui.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddNewExamTest {
    /**
     * Building and setting up the exam list once seeds the four core exams. The tests below count
     * on them, for example ACT as a taken name and SAT as the exam opened for editing.
     */
    @Before
    public void seedTheCoreExams() {
        Robolectric.buildActivity(SelectExam.class).setup();
    }

    /** Opens the screen as the list does: "" to add, an exam's name to edit it. */
    private static AddNewExam open(String exam) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewExam.class).putExtra("ExamNameAddExam", exam);
        return Robolectric.buildActivity(AddNewExam.class, intent).setup().get();
    }

    private static void fillSectionDialog(String name, String hours, String minutes) {
        // Hours and minutes are typed as text; an empty hours field is used below for sections
        // given in minutes only.
        AlertDialog section = dialog();
        ((EditText) section.findViewById(R.id.SectionName)).setText(name);
        ((EditText) section.findViewById(R.id.Hour)).setText(hours);
        ((EditText) section.findViewById(R.id.Minute)).setText(minutes);
        answer(section, AlertDialog.BUTTON_POSITIVE);
    }

    private static void addSection(AddNewExam screen, String name, String hours, String minutes) {
        clickText(screen, "Add Section");
        fillSectionDialog(name, hours, minutes);
    }

    /**
     * A ListView creates child views only after a layout pass, so a large layout is forced first.
     * getChildAt counts from the first visible row, hence the subtraction.
     */
    private static View row(AddNewExam screen, int position) {
        ListView rows = screen.findViewById(R.id.SectionLV);
        rows.layout(0, 0, 1000, 2000);
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    private static String rowText(AddNewExam screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.AddExamSection)).getText().toString();
    }

    private static void save(AddNewExam screen, String name) {
        ((EditText) screen.findViewById(R.id.ExamName)).setText(name);
        clickText(screen, "Save");
    }

    /**
     * The key press can leave its effect queued on the main looper; idling runs it so a started
     * screen or dialog is there to assert on.
     */
    private static void back(AddNewExam screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addingAnExamListsItWithItsSections() {
        AddNewExam screen = open("");
        // 1 h 5 min is shown as 65 min.
        addSection(screen, "Reading", "1", "5");
        clickText(screen, "Add Section");
        // Ticking Break and confirming with nothing else typed gives a row named Break of 10 min.
        click(dialog().findViewById(R.id.BreakCB));
        answer(dialog(), AlertDialog.BUTTON_POSITIVE);
        // An empty name with 0 min becomes Section of 10 min.
        addSection(screen, "", "", "0");
        addSection(screen, "Quantitative Reasoning", "", "30");
        addSection(screen, "Verbal Reasoning and Reading Comprehension", "", "45");

        assertEquals("Reading (65 min)", rowText(screen, 0));
        assertEquals("Break (10 min)", rowText(screen, 1));
        assertEquals("Section (10 min)", rowText(screen, 2));
        // A long name puts the time on its own line. The 42-character name below is cut to its
        // first 19 characters followed by four dots.
        assertEquals("Quantitative Reasoning " + System.lineSeparator() + "(30 min)", rowText(screen, 3));
        assertEquals("Verbal Reasoning an...." + System.lineSeparator() + " (45 min)", rowText(screen, 4));

        // Save returns to the list and appends the new exam after the four core ones, with names
        // and minute counts in row order.
        save(screen, "LSAT");
        assertEquals(SelectExam.class.getName(), startedScreen(screen));
        ExamStorage storage = new ExamStorage(screen);
        assertEquals(List.of("ACT", "SAT", "CAT", "GMAT", "LSAT"), storage.GetAllExams());
        assertEquals(List.of("Reading", "Break", "Section", "Quantitative Reasoning", "Verbal Reasoning and Reading Comprehension"),
                storage.GetExamSections("LSAT"));
        assertEquals(List.of(65, 10, 10, 30, 45), storage.GetExamTime("LSAT"));
    }

    @Test
    public void saveRefusesNoSectionNoNameAndATakenName() {
        AddNewExam screen = open("");
        // Each refusal shows a toast and neither saves nor leaves: first for no sections, then for
        // an empty name, then for a name another exam already has.
        save(screen, "Quiz");
        assertTrue(ShadowToast.showedToast("Exam must contain at least one section"));

        addSection(screen, "Reading", "", "20");
        save(screen, "");
        assertTrue(ShadowToast.showedToast("Please enter the Exam Name"));

        save(screen, "ACT");
        assertTrue(ShadowToast.showedToast("An exam of the same name already exists"));
        assertNull(startedScreen(screen));
        assertEquals(List.of("ACT", "SAT", "CAT", "GMAT"), new ExamStorage(screen).GetAllExams());

        // While editing SAT, renaming it to ACT is refused. Saving under its own name removes and
        // re-adds it, so SAT moves to the end.
        AddNewExam edit = open("SAT");
        save(edit, "ACT");
        assertNull(startedScreen(edit));
        assertEquals(List.of("ACT", "SAT", "CAT", "GMAT"), new ExamStorage(edit).GetAllExams());
        save(edit, "SAT");
        assertEquals(List.of("ACT", "CAT", "GMAT", "SAT"), new ExamStorage(edit).GetAllExams());
    }

    @Test
    public void aRowCanBeEditedAndDeleted() {
        AddNewExam screen = open("");
        addSection(screen, "Math", "2", "15");
        addSection(screen, "Reading", "", "30");

        // The row's edit button reopens the dialog filled with that row's values; 2 h 20 min then
        // shows as 140 min.
        click(row(screen, 0).findViewById(R.id.EditSectionIB));
        AlertDialog section = dialog();
        assertEquals("Math", ((EditText) section.findViewById(R.id.SectionName)).getText().toString());
        assertEquals("2", ((EditText) section.findViewById(R.id.Hour)).getText().toString());
        assertEquals("15", ((EditText) section.findViewById(R.id.Minute)).getText().toString());
        fillSectionDialog("Algebra", "2", "20");
        assertEquals("Algebra (140 min)", rowText(screen, 0));

        // Deleting row 0 moves Reading up, and only Reading with its 30 min is saved.
        click(row(screen, 0).findViewById(R.id.DeleteSection));
        assertEquals("Reading (30 min)", rowText(screen, 0));
        save(screen, "Quiz");
        assertEquals(List.of("Reading"), new ExamStorage(screen).GetExamSections("Quiz"));
        assertEquals(List.of(30), new ExamStorage(screen).GetExamTime("Quiz"));
    }

    @Test
    public void editingAnExamReplacesItUnderItsNewName() {
        AddNewExam screen = open("SAT");
        assertEquals("SAT", text(screen, R.id.ExamName));
        assertEquals("Reading (65 min)", rowText(screen, 0));

        // SAT loads with its eight sections and their minutes. Saving under a new name replaces
        // SAT rather than keeping both, and the new name goes last.
        save(screen, "SAT 2");
        ExamStorage storage = new ExamStorage(screen);
        assertEquals(List.of("ACT", "CAT", "GMAT", "SAT 2"), storage.GetAllExams());
        assertEquals(8, storage.GetExamSections("SAT 2").size());
        assertEquals(List.of(65, 10, 35, 25, 5, 55, 2, 50), storage.GetExamTime("SAT 2"));
    }

    @Test
    public void leavingAsksOnlyAfterAChange() {
        AddNewExam screen = open("");
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // With nothing changed, back leaves at once.
        back(screen);
        assertEquals(SelectExam.class.getName(), startedScreen(screen));

        addSection(screen, "Reading", "", "20");
        // After a change, both up and back ask first: Cancel stays on the screen and OK leaves
        // without saving.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("Leave screen without saving?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        answer(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(startedScreen(screen));
        back(screen);
        assertEquals("Modifications not saved", title(dialog()));
        answer(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SelectExam.class.getName(), startedScreen(screen));

        // An exam opened for editing counts as unchanged until something is edited.
        AddNewExam edit = open("ACT");
        back(edit);
        assertEquals(SelectExam.class.getName(), startedScreen(edit));
    }
}
