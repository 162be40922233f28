/*
 * Exercises ExamStorage against the application's preferences. It covers the order and exact text
 * of stored names and sections, minutes given as strings coming back as integers, removal, and the
 * once-only flag for core exams.
 */
package galtario.com.examtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExamStorageTest {
    private final ExamStorage storage = new ExamStorage(RuntimeEnvironment.getApplication());

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void storedExamsComeBackAsTheyWereAddedAndRemoveDropsOnlyThatExam() {
        // Commas and ampersands in the names check that stored text comes back unchanged; the
        // minutes "45" and "30" return as 45 and 30.
        storage.AddExam("Law, part 1 & 2", list("Reading, slowly", "Writing & Language"), list("45", "30"));
        storage.AddExam("Chess", list("Opening"), list("15"));

        assertEquals(list("Law, part 1 & 2", "Chess"), storage.GetAllExams());
        assertEquals(list("Reading, slowly", "Writing & Language"), storage.GetExamSections("Law, part 1 & 2"));
        assertEquals(Arrays.asList(45, 30), storage.GetExamTime("Law, part 1 & 2"));

        storage.RemoveExam("Law, part 1 & 2");
        // A fresh ExamStorage reads the same data, so the removal was persisted and did not only
        // change this instance.
        assertEquals(list("Chess"), new ExamStorage(RuntimeEnvironment.getApplication()).GetAllExams());
        assertTrue(storage.GetExamSections("Law, part 1 & 2").isEmpty());
        assertTrue(storage.GetExamTime("Law, part 1 & 2").isEmpty());
        assertEquals(list("Opening"), storage.GetExamSections("Chess"));
    }

    @Test
    public void aCoreExamShouldBeAddedOncePerName() {
        // The first call for a name answers true and records it. A later call for that name, even
        // through a new instance, answers false, and other names are unaffected.
        assertTrue(storage.CoreExamShouldBeAdded("ACT"));
        assertFalse(new ExamStorage(RuntimeEnvironment.getApplication()).CoreExamShouldBeAdded("ACT"));
        assertTrue(storage.CoreExamShouldBeAdded("SAT"));
    }
}
