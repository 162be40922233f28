/*
 * Lists the saved exams in a grid and is where they are opened, added, edited and deleted. On
 * creation it first seeds four built-in exams into ExamStorage when the store reports they are
 * needed, then reads every stored exam name into Exams and hands that same list to the grid
 * adapter. Seeding runs before GetAllExams so that freshly added exams appear on the first launch.
 * Tapping a cell opens ShowExamContent for that name, the menu opens AddNewExam or AppSettings,
 * and each cell's own buttons edit or delete its exam.
 */
package galtario.com.examtimer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectExam extends AppCompatActivity {

    GridView GV;
    /**
     * Exam names in grid order. The adapter holds this same list object as mObjects, so a deletion
     * through the adapter also shortens it and keeps the Exams.get lookups in step with row
     * positions.
     */
    List<String> Exams = new ArrayList<String>();
    String Test = "";
    static boolean isFirstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_exam);

        AddCoreExamContent();
        isFirstRun = false;

        ExamStorage ES = new ExamStorage(this);
        Exams = ES.GetAllExams();

        GV = (GridView) findViewById(R.id.ExamsGV);

        SelectExamSectionListAdapter adapter = new SelectExamSectionListAdapter(this, R.layout.select_exam_lv, Exams);
        GV.setAdapter(adapter);

        GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid item is the exam name string itself, sent under the "ExamName" key that
                // ShowExamContent reads.
                String Name = GV.getItemAtPosition(position).toString();

                Intent SEIntent = new Intent(SelectExam.this, ShowExamContent.class);
                SEIntent.putExtra("ExamName", Name);
                startActivity(SEIntent);

            }
        });
    }


    /**
     * Writes the built-in ACT, SAT, CAT and GMAT exams through ExamStorage, each only when
     * CoreExamShouldBeAdded approves its name. Each exam is two parallel lists: the section at
     * index i lasts the minutes at index i, stored as strings, so both arrays must keep the same
     * length and order.
     */
    private void AddCoreExamContent() {
        List<String> Sections = new ArrayList<String>();
        List<String> TimePerSection = new ArrayList<String>();

        ExamStorage ES = new ExamStorage(this);

        if (ES.CoreExamShouldBeAdded("ACT")) {
            // The two lists are shared by all four blocks, so they are emptied first; otherwise an
            // exam would also get the sections of the one seeded before it.
            Sections.clear();
            TimePerSection.clear();
            String SectionNames[] = {"English", "Math", "Break", "Reading", "Science", "Break", "Writing"};
            Sections.addAll(Arrays.asList(SectionNames));

            // Breaks count toward the total: 45+60+10+35+35+5+40 gives a 230-minute ACT.
            String Minutes[] = {"45", "60", "10", "35", "35", "5", "40"};
            TimePerSection.addAll(Arrays.asList(Minutes));

            ES.AddExam("ACT", Sections, TimePerSection);

        }

        if (ES.CoreExamShouldBeAdded("SAT")) {
            Sections.clear();
            TimePerSection.clear();
            String SectionNames[] = {"Reading", "Break", "Writing & Language", "Math No Calculator", "Break", "Math Calculator", "Break", "Essay"};
            Sections.addAll(Arrays.asList(SectionNames));

            // Sums to 247 minutes, including breaks of 10, 5 and 2 minutes.
            String Minutes[] = {"65", "10", "35", "25", "5", "55", "2", "50"};
            TimePerSection.addAll(Arrays.asList(Minutes));

            ES.AddExam("SAT", Sections, TimePerSection);
        }

        if (ES.CoreExamShouldBeAdded("CAT")) {
            Sections.clear();
            TimePerSection.clear();
            String SectionNames[] = {"Verbal Ability & Reading Comprehension", "Data Interpretation & Logical Reasoning", "Quantitative Ability"};
            Sections.addAll(Arrays.asList(SectionNames));

            // Three equal sections, 180 minutes in all.
            String Minutes[] = {"60", "60", "60"};
            TimePerSection.addAll(Arrays.asList(Minutes));

            ES.AddExam("CAT", Sections, TimePerSection);
        }

        if (ES.CoreExamShouldBeAdded("GMAT")) {
            Sections.clear();
            TimePerSection.clear();
            String SectionNames[] = {"Analytical Writing Assessment", "Integrated Reasoning", "Quantitative", "Verbal"};
            Sections.addAll(Arrays.asList(SectionNames));

            // 30+30+75+75 gives 210 minutes.
            String Minutes[] = {"30", "30", "75", "75"};
            TimePerSection.addAll(Arrays.asList(Minutes));

            ES.AddExam("GMAT", Sections, TimePerSection);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_exam_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add) {
            Intent i = new Intent(SelectExam.this, AddNewExam.class);
            // The opened screen keeps no history entry, so once the user leaves it, back
            // navigation does not return to it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // An empty name here, whereas a row's edit button sends that exam's name under the
            // same key.
            i.putExtra("ExamNameAddExam", "");
            startActivity(i);
            return true;
        }
        else if (id == R.id.settings) {
            Intent i = new Intent(SelectExam.this, AppSettings.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Per-row cache of the views found at inflation, stored as the row's tag. Position is
     * rewritten on every getView and read by the button listeners at click time, so a recycled row
     * acts on the exam it now shows.
     */
    public class ViewHolder {
        TextView ExamName;
        ImageButton EditExamIB;
        ImageButton DeleteExamButton;
        int Position; //The position the row shows now
    }

    /**
     * Grid adapter over the exam names; it inflates each cell from the given layout, colours it by
     * position, and wires its edit and delete buttons once per inflated view.
     */
    private class SelectExamSectionListAdapter extends ArrayAdapter<String> {
        private int layout;
        /**
         * Same list object as the activity's Exams, kept so the delete handler can remove an entry
         * directly.
         */
        private List<String> mObjects;

        public SelectExamSectionListAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
            super(context, resource, objects);

            mObjects = objects;
            layout = resource;

        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder mainViewHolder = null;

            // This whole block runs only when a row is newly inflated. A reused row gets its border,
            // position and text refreshed below.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);

                final ViewHolder viewHolder = new ViewHolder();

                viewHolder.ExamName = (TextView) convertView.findViewById(R.id.ExamNameLV);

                viewHolder.EditExamIB = (ImageButton) convertView.findViewById(R.id.EditExamIB);
                viewHolder.EditExamIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(SelectExam.this, AddNewExam.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.putExtra("ExamNameAddExam", Exams.get(viewHolder.Position));
                        startActivity(i);
                    }
                });

                viewHolder.DeleteExamButton = (ImageButton) convertView.findViewById(R.id.DeleteExam);
                viewHolder.DeleteExamButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SelectExam.this);

                        // Copied when the dialog opens, so the title and the OK handler name the
                        // same exam even if the row is rebound before the user chooses.
                        final int Position = viewHolder.Position;
                        alertDialogBuilder.setMessage("").setTitle("Delete " + Exams.get(Position) + "?");

                        alertDialogBuilder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        String Name = Exams.get(Position);

                                        ExamStorage ES = new ExamStorage(SelectExam.this);
                                        // Removed from storage first, then from the in-memory
                                        // list; notifyDataSetChanged makes the grid rebind,
                                        // shifting later exams back one position and onto new
                                        // border colours.
                                        ES.RemoveExam(Name);

                                        mObjects.remove(Position);
                                        notifyDataSetChanged();

                                    }
                                });

                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                            }
                        });
                        // Not cancelable, so the dialog closes only through Ok or Cancel.
                        alertDialogBuilder.setCancelable(false);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                        lp.gravity = Gravity.CENTER;
                        lp.x = -10; // move Horizontally only 10px
                        lp.y = 0;   // no movement vertically
                        alertDialog.getWindow().setAttributes(lp);
                        alertDialog.show();
                    }
                });

                convertView.setTag(viewHolder);
            }

            List<Integer> ListOfImg = new ArrayList<Integer>(Arrays.asList(
                    R.drawable.gv_border_green,
                    R.drawable.gv_border_blue,
                    R.drawable.gv_border_red,
                    R.drawable.gv_border_yellew,
                    R.drawable.gv_border_orange,
                    R.drawable.gv_border_brown,
                    R.drawable.gv_border_grey,
                    R.drawable.gv_border_turquoise
            ));

            // The colour depends only on position and is set for reused rows too; e.g. position 9
            // gives 9 % 8 = 1, the blue border, like position 1.
            convertView.setBackgroundResource(ListOfImg.get(position % ListOfImg.size()));

            mainViewHolder = (ViewHolder) convertView.getTag();
            // Refreshed before any click can read it, because the listeners were bound when the
            // view was first inflated.
            mainViewHolder.Position = position;
            String item = getItem(position);
            mainViewHolder.ExamName.setText(item);

            return convertView;
        }

    }
}
