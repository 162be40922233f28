package galtario.com.examtimer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Each exam is stored under its name plus a suffix: name+"Time" and name+"Sections". All exam
 * names are kept in "AddedExams".
 */
public class ExamStorage {
//    So that the core exams can only be added once
    SharedPreferences ExamContent;
    SharedPreferences.Editor ExamContentEditor;
    TinyDB TDB;

//    Constructor to set up sharedpreferences
    public ExamStorage(Context context){
        ExamContent = context.getSharedPreferences("ExamContent",Context.MODE_PRIVATE);
        ExamContentEditor = ExamContent.edit();
        TDB = new TinyDB(context);
    }

//    Method to update Shared preferences when a new exam is added
    public void AddExam(String ExamName,List<String> SectionName,List<String> Time){
        // Both lists must be ArrayList instances, or the casts throw.
        TDB.putListString(ExamName+"Time",(ArrayList<String>)Time);
        TDB.putListString(ExamName+"Sections",(ArrayList<String>)SectionName);
//        Add to the list of options to be displayed on the main screen
        ArrayList<String> AddedExams = TDB.getListString("AddedExams");
        // No duplicate check is done here; AddNewExam checks names or removes the old entry first.
        AddedExams.add(ExamName);
        TDB.putListString("AddedExams",AddedExams);
    }

    /**
     * Returns true only the first time a name is asked for, then stores false. commit() writes it
     * before returning.
     */
    public boolean CoreExamShouldBeAdded(String ExamName){
//        If this exam should be added
        boolean Value = ExamContent.getBoolean(ExamName+"ShouldBeAdded",true);
        if (Value){
            ExamContentEditor.putBoolean(ExamName+"ShouldBeAdded",false);
            ExamContentEditor.commit();
        }
        return Value;
    }

    //    Method to get the names of the exams being stored
    public List<String> GetAllExams(){
        return TDB.getListString("AddedExams");
    }

//    Method to get each section name for each exam
    public List<String> GetExamSections(String ExamName){
        return TDB.getListString(ExamName+"Sections");
    }

//    Method to get each section time for each exam
    public List<Integer> GetExamTime(String ExamName){
        List<String> StoredTimes = TDB.getListString(ExamName+"Time");
        List<Integer> Times = new ArrayList<Integer>();
//        Convert to integers as they are being stored as strings
        for (int i = 0; i < StoredTimes.size();i++){
            // Times are stored as strings; each must parse as an integer.
            Times.add(Integer.parseInt(StoredTimes.get(i)));
        }
        return Times;
    }

//    Remove this exam from the list of exams and the sections and times
    public void RemoveExam(String ExamName){
        ArrayList<String> AddedExams = TDB.getListString("AddedExams");
        // ExamName must be in the list. remove() is given the index, so only the first match is
        // dropped.
        AddedExams.remove(AddedExams.indexOf(ExamName));
        TDB.putListString("AddedExams",AddedExams);
        TDB.remove(ExamName+"Sections");
        TDB.remove(ExamName+"Time");
    }
}
