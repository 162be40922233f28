package galtario.com.examtimer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Three parallel lists hold one entry per section at the same index: LVList has the row text,
 * SectionName the name and Time the minutes as a string. Every add, set and remove must touch all
 * three.
 */
public class AddNewExam extends AppCompatActivity {
    SectionListAdapter SLA;
//    Declare the short form so that I can add the name and time as string
    List<String> LVList = new ArrayList<>();
    /**
     * SectionName and Time must always have the same length as LVList, because rows are rebuilt by
     * index across all three.
     */
    List<String> SectionName = new ArrayList<>();
    List<String> Time = new ArrayList<>();
//    Name of the exam being edited, empty when a new exam is being added
    String EditExam = "";

//    Create the AddNewExam screen
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_exam);

//        Pick up whether it is a new exam being added or a current exam being edited
        Intent beingEdited = getIntent();
//        If there is a name passed in, then it is edit mode. Add items to LV accordingly
        EditExam = beingEdited.getStringExtra("ExamNameAddExam");
        // The caller must always supply this extra, with an empty string for a new exam. A missing
        // extra gives null here.
        if (!EditExam.equals("")){
            ExamStorage ES = new ExamStorage(this);
//            Get the list of sections for this exam from SharedPrefs
            SectionName = ES.GetExamSections(EditExam);
//            Get the list of time for this exam from SharedPrefs
            List<Integer> TempTime = ES.GetExamTime(EditExam);
//            Convert the integer time to strings
            for (int i=0; i<TempTime.size();i++){
                Time.add(Integer.toString(TempTime.get(i)));
            }
//            Update the visual representation of the LV
            for (int i=0; i<SectionName.size();i++){
                // This relies on the stored section and time lists having the same length. Example
                // row: "Reading (45 min)".
                LVList.add(SectionName.get(i)+" ("+Time.get(i)+" min)");
            }
//            Update the name of the exam
            TextView ExamNameTV = (TextView)findViewById(R.id.ExamName);
            ExamNameTV.setText(EditExam);
        }

        ListView SectionLV = (ListView) findViewById(R.id.SectionLV);
        // ArrayAdapter keeps this list object itself, so later changes to LVList show after
        // notifyDataSetChanged().
        SLA = new SectionListAdapter(this,R.layout.add_exam_lv,LVList);
        SectionLV.setAdapter(SLA);
    }

    /**
     * Saves the exam and returns to the exam list. Checks run in order: no sections, then no name,
     * then a duplicate name.
     */
    public void AddExam(View v){
        EditText ExamName = (EditText)findViewById(R.id.ExamName);
        String ExamNameString = ExamName.getText().toString();
        ExamStorage ES = new ExamStorage(this);

//        First check that the exam has been populated with at least one section
        if (SectionName.size() == 0){
            Toast.makeText(AddNewExam.this,"Exam must contain at least one section",Toast.LENGTH_SHORT).show();
        }
//        Secondly, if the user has not set a name tell them to do so
        else if (ExamNameString.equals("")){
            Toast.makeText(AddNewExam.this,"Please enter the Exam Name",Toast.LENGTH_SHORT).show();
        }
//        If the exam name already exists, display a message
        else if (ES.GetAllExams().contains(ExamNameString) && !ExamNameString.equals(EditExam)){
            // An edited exam may keep its own name, since its old entry is removed before saving.
            Toast.makeText(AddNewExam.this,"An exam of the same name already exists",Toast.LENGTH_SHORT).show();
            Toast.makeText(AddNewExam.this,EditExam,Toast.LENGTH_SHORT).show();
        }
//        Otherwise update SharedPreferences, return to main screen and display exam in exam list
        else{
//            If in edit mode, then remove the current exam for the new exam to be added
            if (!EditExam.equals("")){
                // Remove first so that saving under the same name does not list it twice in
                // "AddedExams".
                ES.RemoveExam(EditExam);
            }
            // ExamStorage.AddExam casts both lists to ArrayList.
            ES.AddExam(ExamNameString,SectionName,Time);
            Intent toMainScreen = new Intent(this,SelectExam.class);
//            Clear stack of any activity on top of the first one in the application (by default it's the SelectExam activity)
            toMainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
//            Start the main screen as a new task
            toMainScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(toMainScreen);
        }
    }

//    When the button that adds a new section is pressed, call GetNewSectionSpecs
    public void AddSection(View v){

        // Position -1 is not read in add mode.
        GetNewSectionSpecs(false,-1);
    }

//    A custom ViewHolder class to connect to the xml doc
    public class ViewHolder{
        TextView SectionName;
        ImageButton Delete;
        ImageButton EditSectionIB;
    }

//    Create the adapter class get the section names into the LV
    private class SectionListAdapter extends ArrayAdapter<String> {

        private int layout;
        private List<String> mObjects;

        /**
         * objects is LVList, so removing through mObjects also changes the activity's list.
         */
        public SectionListAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
        }

        /**
         * Builds one row. The holder is created only when a new view is inflated, and recycled
         * views reuse the tag.
         */
        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if(convertView == null){
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout,parent,false);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.SectionName = (TextView) convertView.findViewById(R.id.AddExamSection);

                viewHolder.Delete = (ImageButton) convertView.findViewById(R.id.DeleteSection);
                viewHolder.EditSectionIB = (ImageButton) convertView.findViewById(R.id.EditSectionIB);
//            Assign each view a viewholder
                convertView.setTag(viewHolder);
            }

//            Update the view accordingly
            ViewHolder mainViewHolder = (ViewHolder) convertView.getTag();
//            The buttons are bound on every call so that recycled rows act on their current position
            mainViewHolder.Delete.setOnClickListener(new View.OnClickListener() {
                // Position is captured when the row is bound; rebinding on each call keeps it
                // current for recycled rows.
                @Override
                public void onClick(View v) {
//                    Remove from the string array
                    mObjects.remove(position);
//                    Remove from the actual lv
                    SLA.notifyDataSetChanged();
//                    Remove from other name and time arrays
                    SectionName.remove(position);
                    // Time must be removed at the same index as the other two lists, or later rows
                    // pair names with the wrong times.
                    Time.remove(position);
                }
            });
            mainViewHolder.EditSectionIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//                    When the edit button next to each section is pressed, open up the add section dialogue
                    EditSection(position);
                }
            });
            String RowText = getItem(position);
            // Position is passed so the long-name branch can read the minutes from Time.
            RowText = SplitLVTVString(RowText,position);
            mainViewHolder.SectionName.setText(RowText);

            return convertView;
        }
    }

//    Build the displaying dialogue box when a new section requires adding
    private void GetNewSectionSpecs(boolean EditMode,final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("").setTitle("Section Information");
        // Create the LayoutInflater object, and
        // use it to inflate the alert_dialogue_add_new_exam.xml
        // file into the View object named dialogView
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container.
        final View dialogView = inflater.inflate(R.layout.alert_dialogue_add_new_exam,null);
        //Attach the View object named dialogView
        // as the custom set for the AlertDialog.
        builder.setView(dialogView);

//        Initialise the contents of the  edi texts and checkboxes
//        If clicking on the check box sets the section name to 'break' and prevents the user from editing the name
        final EditText SectionET = (EditText)dialogView.findViewById(R.id.SectionName);
        SectionET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        SectionET.setHint("Section Name");
        SectionET.setCursorVisible(true);
        final CheckBox CB = (CheckBox)dialogView.findViewById(R.id.BreakCB);
        CB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CB.isChecked()) {
                    // The checkbox fixes the name to "Break" and locks the field; unchecking
                    // clears it again.
                    SectionET.setText("Break");
                    SectionET.setEnabled(false);
                }
                else{
                    SectionET.setText("");
                    SectionET.setHint("Section Name");
                    SectionET.setEnabled(true);
                }
            }
        });
        final EditText HourET = (EditText)dialogView.findViewById(R.id.Hour);
        HourET.setHint("Hours");
        final EditText MinuteET = (EditText)dialogView.findViewById(R.id.Minute);
        MinuteET.setHint("Minutes");

//        If it is only the edit mode, change the text and hint as needed
        if (EditMode){
            SectionET.setText(SectionName.get(position));
//            Seperate the total time into hours and minutes
            int HourTime = Integer.parseInt(Time.get(position))/60;
            // Splits the stored minutes into whole hours and the remainder. Example: 135 gives 2
            // hours and 15 minutes.
            int MinuteTime = Integer.parseInt(Time.get(position))-HourTime*60;
            HourET.setText(Integer.toString(HourTime));
            MinuteET.setText(Integer.toString(MinuteTime));
        }
//            If in add new mode, leave the hints in



//        Set up the ok and cancel buttons
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                AddSectionToLV(dialogView,EditMode,position);
            }
        });
        // Cancel does nothing, so the lists stay unchanged.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        // The dialog can close only through its two buttons.
        builder.setCancelable(false);
//        Create and show the dialogue box
        AlertDialog SectionDialogue = builder.create();
        WindowManager.LayoutParams wmlp = SectionDialogue.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        // Offsets the centred dialog 10 px to the left.
        wmlp.x = -10;   //x position
        wmlp.y = 0;   //y position
        SectionDialogue.getWindow().setAttributes(wmlp);
        SectionDialogue.show();
    }

//    The function that adds the section to arraystring lists and to the LV
    private void AddSectionToLV(View dialogView,boolean EditMode,int position){
//        Get the rest of the contents of the dialogue box
        final EditText SectionET = (EditText)dialogView.findViewById(R.id.SectionName);
        final EditText HourET = (EditText)dialogView.findViewById(R.id.Hour);
        final EditText MinuteET = (EditText)dialogView.findViewById(R.id.Minute);

//        Get the listview and set it so that no boxes are selected
        ListView LV = (ListView)findViewById(R.id.SectionLV);
        EditText ExamName = (EditText)findViewById(R.id.ExamName);
        // Moves focus off the exam name so no field in the list stays selected.
        ExamName.clearFocus();
        LV.requestFocus();
//        Get the values in the boxes
        String N = SectionET.getText().toString();
//            If no name is selected, the name will be simply 'Section'
        if (N.equals(""))
            N = "Section";
        String H = HourET.getText().toString();
        String M = MinuteET.getText().toString();
//            If no minutes are input, they are zero
        if (M.equals(""))
            M = "0";
        // Blank fields count as zero.
        if (H.equals(""))
            H = "0";
        int Total_Time;
//            If the time is zero, it is inputted as ten minutes
        if (H.equals("0") && M.equals("0")){
            // The default applies only when both fields are empty or exactly "0"; "00" is parsed
            // and gives 0.
            Total_Time = 10;
        }
        else{
            // Example: H "1" and M "30" give 90 minutes.
            int hours_in_minutes = Integer.parseInt(H)*60;
            Total_Time = hours_in_minutes + Integer.parseInt(M);
        }

        //            Once input at the arrays
        if (EditMode) {
//            If is in edit mode, then editing the exisiting entry
            Time.set(position,Integer.toString(Total_Time));
            // Edit mode replaces the entry at position in all three lists, keeping them aligned.
            SectionName.set(position,N);
            LVList.set(position,N+" ("+Integer.toString(Total_Time)+" min)");
//            Then the change to the view is updated visually
            ListView SectionLV = (ListView)findViewById(R.id.SectionLV);
            // getChildAt takes an index among the visible children, so the first visible position
            // is subtracted. Null means the row is off screen, and getView redraws it from LVList
            // when it scrolls back.
            View v1 = SectionLV.getChildAt(position-SectionLV.getFirstVisiblePosition());
            if (v1 == null)
                return;
            TextView SectionNameLV = (TextView)v1.findViewById(R.id.AddExamSection);
            SectionNameLV.setText(LVList.get(position));
        }
        else{
            Time.add(Integer.toString(Total_Time));
            SectionName.add(N);
            LVList.add(N+" ("+Integer.toString(Total_Time)+" min)");
            // Redraws the list so the appended row appears.
            SLA.notifyDataSetChanged();
        }
    }

//    Split the string if it exceeds 23 characters and add ellipsis if it is beyond 46 characters
    private String SplitLVTVString(String SectionName,int position){
        String S = SectionName;
        int Length = S.length();
        // Length includes the " (n min)" suffix. A 30-character string becomes 23 characters, a
        // line break and the remaining 7.
        if (Length > 23 && Length <=46){
            String NewS1 = S.substring(0,23);
            String NewS2 = S.substring(23);
            S = NewS1+System.lineSeparator()+NewS2;
        }
        else if(Length > 46) {
            // Over 46 characters: the first 19 characters, "....", a line break, then the minutes
            // rebuilt from Time.
            String NewS1 = S.substring(0, 19);
            String NewS2 = "....";
            String Time2 = " ("+Time.get(position)+" min)";
            S = NewS1 + NewS2 + System.lineSeparator() + Time2;
        }
        return S;
    }

//    Allow editing of the section on clicking the button at the right of each row
    private void EditSection(final int position){
        GetNewSectionSpecs(true,position);
    }

//    When the back button is pressed, check for unsaved changes before leaving
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // The back key is always consumed here, so leaving goes through NavigateBack.
        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            NavigateBack();
            return true;
        }
        return super.onKeyDown(KeyCode, event);
    }

//    Prompt the user when pressing the back button if they want to leave the activity or not
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow follows the same path as the back key.
            case android.R.id.home:
                NavigateBack();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves without a prompt only if nothing has changed; otherwise asks for confirmation first.
     */
    private void NavigateBack(){
//        Before showing the alert dialogue box, determine whether the contents are the same as below
        ExamStorage ES = new ExamStorage(this);
        EditText ExamTitle = (EditText)findViewById(R.id.ExamName);
        if (!EditExam.equals("")){
//           If editing mode is in action, then if no changes have been made to the sharedpreferences with regards to the sections and times, then just
//           return without notification
            List<String> TempTime = new ArrayList<>();
//            Copy the stored times to the temp list as strings
            for (int i = 0 ; i < ES.GetExamTime(EditExam).size();i++) {
                // Stored times are compared as strings because Time holds strings.
                TempTime.add((ES.GetExamTime(EditExam).get(i)).toString());
            }
            // Unchanged means the same sections in order, the same times and an unrenamed title.
            if ((ES.GetExamSections(EditExam).equals(SectionName))&&(TempTime.equals(Time))&&(EditExam.equals(ExamTitle.getText().toString()))){
                Intent SelectExamI = new Intent(AddNewExam.this,SelectExam.class);
//            Clear stack of any activity on top of the first one in the application (by default it's the SelectExam activity)
                SelectExamI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
//            Start the main screen as a new task
                SelectExamI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AddNewExam.this.startActivity(SelectExamI);
                return;
            }
        }
        else{
//            If editing mode is not in action, then if the section and time arrays are still empty and the exam name equals empty,
//            there has been no changes made and can proceed to the main screen
            if (ExamTitle.getText().toString().equals("") && Time.size() == 0 && SectionName.size() == 0){
                // In add mode, no name and no sections count as no changes.
                Intent SelectExamI = new Intent(AddNewExam.this,SelectExam.class);
//            Clear stack of any activity on top of the first one in the application (by default it's the SelectExam activity)
                SelectExamI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
//            Start the main screen as a new task
                SelectExamI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AddNewExam.this.startActivity(SelectExamI);
                return;
            }
        }

        // The prompt appears only when a change was detected above; OK discards the edits.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Leave screen without saving?").setTitle("Modifications not saved");

//        Set up the ok and cancel buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
//                Proceed to the main screen that displays the exams
                Intent SelectExamI = new Intent(AddNewExam.this,SelectExam.class);
//                        Clear stack of any activity on top of the first one in the application (by default it's the SelectExam activity)
                SelectExamI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
//                        Start the main screen as a new task
                SelectExamI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(SelectExamI);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        // The dialog can close only through OK or Cancel.
        builder.setCancelable(false);
//        Create and show the dialogue box
        AlertDialog SectionDialogue = builder.create();
        WindowManager.LayoutParams wmlp = SectionDialogue.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        wmlp.x = -10;   //x position
        wmlp.y = 0;   //y position
        SectionDialogue.getWindow().setAttributes(wmlp);
        SectionDialogue.show();
    }

}
