/*
 * Lets the user choose which sections of one stored exam to run, shows the resulting length and
 * finish time, and launches RunExam with just the chosen sections. onCreate loads the section
 * names and minutes for the "ExamName" extra and adds one pre-checked box per section, whose id is
 * its index; unchecking records that index in Removed. GetTotalExamTime subtracts the removed
 * sections' minutes, and both the duration line and StartExam rely on it. StartExam may show a
 * low-battery warning, then always a confirmation dialog whose OK starts RunExam.
 */
package galtario.com.examtimer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * shows the content of the exam/test
 */
public class ShowExamContent extends AppCompatActivity {

    List<String> Sections = new ArrayList<String>();
    List<Integer> TimePerSection = new ArrayList<Integer>();
    /**
     * Indices of unchecked sections, equal to their box ids and used as indices into Sections and
     * TimePerSection.
     */
    List<Integer> Removed = new ArrayList<Integer>();
    CheckBox CB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_exam_content);

        Intent EC = getIntent();
        String ExamName = EC.getStringExtra("ExamName");

        TextView TV = (TextView) findViewById(R.id.SEExamNameTV);
        TV.setText(ExamName);

        ExamStorage ES = new ExamStorage(this);
        Sections = ES.GetExamSections(ExamName);
        TimePerSection = ES.GetExamTime(ExamName);

        LinearLayout ExamSectionsLL = (LinearLayout) findViewById(R.id.ShowExamContentLL);

        for (int i = 0; i < Sections.size(); i++) {
            // Sections and TimePerSection are read by the same index, so they must have equal
            // length; a label reads like "English (45 min)".
            String SectionName = Sections.get(i) + " (" + Integer.toString(TimePerSection.get(i)) + " min)";

            CB = new CheckBox(this);
            // The index doubles as the view id, which the click listener uses to find the box and
            // record it in Removed.
            CB.setId(i);
            CB.setText(SectionName);
            CB.setWidth(ExamSectionsLL.getWidth());
            int Height = dpToPx(40);
            CB.setHeight(Height);
            CB.setTextSize(15);
            CB.setChecked(true);
            CB.setBackgroundResource(R.drawable.cb_border);

            CB.setOnClickListener(CBOnClickListener(CB));

            ExamSectionsLL.addView(CB);
        }

        // The boxes get their checked state back after a rotation, so Removed comes back too.
        if (savedInstanceState != null) {
            Removed = savedInstanceState.getIntegerArrayList("Removed");
        }
        // Runs after the restore so the shown duration leaves out sections that stayed unchecked.
        this.ShowDurationOfExam();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("Removed", (ArrayList<Integer>) Removed);
    }

    /**
     * Scales by screen density and rounds to the nearest pixel; 40 dp at density 1.5 gives 60 px.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp*density);
    }

    /**
     * Show the duration of the test/exam and the time that exam should end
     */
    private void ShowDurationOfExam() {
        int ExamTimeMinTot = this.GetTotalExamTime();
        TextView ExamDuration = (TextView) findViewById(R.id.TotalExamDuration);

        Date Now = new Date();
        // Adds the remaining minutes as milliseconds to the current clock; 230 minutes from 9:00
        // ends at 12:50.
        Now.setTime(Now.getTime() + (ExamTimeMinTot * 60 * 1000));

        java.text.DateFormat DF = DateFormat.getTimeFormat(getApplicationContext());
        String TimeFormatted = DF.format(Now);

        // Whole hours and leftover minutes: 230 gives "3 Hr 50 Min".
        ExamDuration.setText("Duration: " + Integer.toString(ExamTimeMinTot/60) + " Hr " + Integer.toString(ExamTimeMinTot%60) + " Min (Will end by: " + TimeFormatted + ")");
    }

    /**
     * Sums all section minutes, then subtracts each removed index's minutes; e.g. ACT with both
     * breaks (indices 2 and 5) unchecked gives 230 - 10 - 5 = 215.
     */
    private int GetTotalExamTime() {
        int TotalTime = 0;

        for (int i = 0; i < TimePerSection.size(); i++) {
            TotalTime += TimePerSection.get(i);
        }

        for (int i = 0; i < Removed.size(); i++) {
            TotalTime -= TimePerSection.get(Removed.get(i));
        }

        return TotalTime;
    }

    /**
     * A checkbox has already toggled when its click listener runs, so isChecked gives the new
     * state: unchecked adds the box's index to Removed, checked takes it out, and the duration
     * line is redrawn.
     */
    View.OnClickListener CBOnClickListener(final Button b) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                int ID = b.getId();

                CheckBox cb = (CheckBox)findViewById(ID);

                if (!cb.isChecked()) {
                    Removed.add(ID);
                }
                else {

                    for (int i = 0; i < Removed.size(); i++) {
                        if (Removed.get(i) == ID) {
                            Removed.remove(i);
                        }
                    }
                }

                ShowDurationOfExam();
            }
        };
    }

    public void StartExam(View v) {
        List<String> NewSections = new ArrayList<String>();
        List<Integer> NewTimes = new ArrayList<Integer>();

        // Keeps the included sections in their original order, with their minutes at the same
        // positions, for RunExam.
        for (int i = 0; i < Sections.size(); i++) {
            if (!Removed.contains(i)) {
                NewSections.add(Sections.get(i));
                NewTimes.add(TimePerSection.get(i));
            }
        }

        Intent RunExamIntent = new Intent(ShowExamContent.this, RunExam.class);
        RunExamIntent.putStringArrayListExtra("RunExamSections", (ArrayList<String>) NewSections);
        RunExamIntent.putIntegerArrayListExtra("RunExamTime", (ArrayList<Integer>) NewTimes);

        int BatteryPercent = 0;
        int RunningLowBattery = 0;
        // Capacity stays 0 when the service is missing, which counts as low in the check below.
        BatteryManager BM = (BatteryManager) getSystemService(BATTERY_SERVICE);

        if (BM != null) {
            BatteryPercent = BM.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        int ExamTimeMinTot = this.GetTotalExamTime();

        // A null receiver returns the last sticky battery broadcast without registering anything;
        // only its charging status is read.
        Intent status = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        boolean isCharging = false;
        if (status != null) {
            int chargeStatus = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging.
            isCharging = chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                    chargeStatus == BatteryManager.BATTERY_STATUS_FULL;
        }

        // Warns only when all three hold: battery at or below 25%, more than 180 minutes, and not
        // charging; e.g. 20% for the 230-minute ACT unplugged triggers it, while exactly 180
        // minutes does not.
        if (BatteryPercent <= 25 & ExamTimeMinTot > 180 & !isCharging) {
            RunningLowBattery = 1;
        }

        if (RunningLowBattery == 1) {
            RunLowBatteryAlertDialog(ExamTimeMinTot, RunExamIntent, BatteryPercent);
        } else {

            RunStartExamAlertDialog(RunExamIntent);

        }
    }

    /**
     * The warning can only be acknowledged: it is not cancelable and its single button moves on to
     * the start dialog with the same intent.
     */
    private void RunLowBatteryAlertDialog(final int ExamTimeMinTot, final Intent RunExamIntent, int BatteryPercent) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        String Message = "The exam is " + ExamTimeMinTot/60 + " Hr " + ExamTimeMinTot%60 + " Min long. Your phone battery is at " + BatteryPercent + "% and thus it is advisable to charge the device while taking the exam.";

        alertDialogBuilder.setMessage(Message).setTitle(Html.fromHtml("<font color='red'>Low battery</font>"));

        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RunStartExamAlertDialog(RunExamIntent);
                    }
                });

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setIcon(R.drawable.ic_battery_20_black_24dp);

        AlertDialog alertDialog = alertDialogBuilder.create();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.x = -10; // move Horizontally only 10px
        lp.y = 0;   // no movement vertically
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.show();
    }

    /**
     * This will show an AlertDialog which should allow the user to choose if they want to turn off WiFi
     * @param RunExamIntent Intent to start the new activity
     * @return True
     */
    private boolean RunStartExamAlertDialog(final Intent RunExamIntent) {
        final CharSequence[] items = {"Turn off WiFi (to avoid distractions)"};

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Start Exam?");

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for network types the device does not support
        NetworkInfo MobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo WiFiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean Mobile = MobileInfo != null && MobileInfo.getState() == NetworkInfo.State.CONNECTED;
        boolean WiFi = WiFiInfo != null && WiFiInfo.getState() == NetworkInfo.State.CONNECTED;

        // The WiFi choice appears only while WiFi or mobile data is connected; if it is never
        // touched, the intent carries no "WiFiOptionSelected" extra.
        if (WiFi || Mobile) {
            alertDialogBuilder.setMultiChoiceItems(items, null,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int indexSelected,
                                            boolean isChecked) {
                            if (isChecked) {
                                RunExamIntent.putExtra("WiFiOptionSelected", true);
                            } else {
                                RunExamIntent.putExtra("WiFiOptionSelected", false);
                            }
                        }
                    });
        }

        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent goes to RunExam with any WiFi choice made in this dialog;
                        // Cancel just closes the dialog and stays here.
                        startActivity(RunExamIntent);
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        Window window = alertDialog.getWindow();

        // A copy of the dialog's window attributes, widened to full screen width and applied after
        // show.
        WindowManager.LayoutParams wlpAlertDialog = new WindowManager.LayoutParams();
        wlpAlertDialog.copyFrom(alertDialog.getWindow().getAttributes());
        wlpAlertDialog.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlpAlertDialog.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        alertDialog.show();
        window.setAttributes(wlpAlertDialog);

        alertDialog.show();
        return true;
    }
}
