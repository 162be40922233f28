/*
 * Runs an exam as a sequence of timed sections read from two parallel intent extras, one list of
 * section names and one of durations in minutes. DoPreRunProcesses prepares the section at
 * SectionPointer and DoCountDownPreProcesses shows a short lead-in. StartCountDown then ticks the
 * remaining time and progress, and DoEndProcesses sounds an alarm and offers the next section, the
 * end of the exam or an extra minute. Pause, Reset and the dialogs resume through the shared
 * MillisLeft and ExtraTimeRunning. A battery saver dims the screen about 10 s after a countdown
 * starts or a touch wakes it, and while dim the Pause and Reset buttons only wake it.
 */
package galtario.com.examtimer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class RunExam extends AppCompatActivity {
    int SectionPointer = 0; //Used as an indexer to know which section we're at.
    /**
     * Last remaining time reported by onTick; Pause and Reset restart the countdown from it.
     */
    long MillisLeft = 0;
    /**
     * True while the button shows the pause icon, meaning the countdown is running; false while
     * paused.
     */
    boolean CurrentlyIBAtPause = true;
    boolean CurSectionIsBreak = false;
    /**
     * Static, so one player is shared; PlayMusic releases and replaces it on each call.
     */
    static MediaPlayer BreakMusicPlayer;
    final List<Integer> MusicID = new ArrayList<>(Arrays.asList(R.raw.mozart_40, R.raw.beethoven_5, R.raw.beethoven_9, R.raw.mozart_figaro));
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;
    /**
     * The countdown currently running; each StartCountDown replaces it, and Pause and Reset cancel
     * it.
     */
    CountDownTimer TLeftCDT;
    CountDownTimer BatterySaverTimer;
    long SectionMillis; //This records the total time of each section, used in determining user's progress
    /**
     * Read by the pending battery saver timer when it fires, so the most recent
     * SetScreenForBatterySaver call decides whether it dims.
     */
    boolean CancelBatterySaverAlarm = false;
    /**
     * Pause and Reset read this, so a tap on a dim screen only wakes it instead of acting.
     */
    boolean ScreenIsBright = true;
    boolean ExtraTimeRunning = false; //True while the countdown is an added minute

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_exam);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //The following is to check onSavedInstanceState
        if (savedInstanceState != null) {
            Toast t = Toast.makeText(this, savedInstanceState.getString("message"), Toast.LENGTH_LONG);
            t.show();
        }
        // A new instance has SectionPointer 0, so this begins the first section.
        DoPreRunProcesses();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only this fixed text is kept across recreation; onCreate shows it as a toast.
        outState.putString("message", "This is my message to be reloaded");
        super.onSaveInstanceState(outState);
    }



    /**
     * Sets up the section at SectionPointer. It is called from onCreate, from the end dialog after
     * SectionPointer is advanced, and from Reset's Ok with the index unchanged, which restarts the
     * same section.
     */
    private void DoPreRunProcesses() {
        ((TextView) findViewById(R.id.TimeLeftTV)).setText("");

        // Abort is only offered while paused; Pause shows it again.
        FloatingActionButton AbtBttn = (FloatingActionButton)findViewById(R.id.AbortExam);
        AbtBttn.setEnabled(false);
        AbtBttn.setVisibility(View.INVISIBLE);

        // The music switch appears only for break sections, after the lead-in.
        Switch MusicSwitch = (Switch) findViewById(R.id.MusicSwitch);
        MusicSwitch.setEnabled(false);
        MusicSwitch.setVisibility(View.INVISIBLE);


        // Both lists are indexed by SectionPointer, so they must have the same length.
        ArrayList<String> Sections = getIntent().getStringArrayListExtra("RunExamSections");
        ArrayList<Integer> SectionDurations = getIntent().getIntegerArrayListExtra("RunExamTime");

        //Always reset pause button back to pause for each section.
        ImageButton PauseButtnImg = (ImageButton) findViewById(R.id.PauseButton);
        PauseButtnImg.setImageResource(R.drawable.ic_pause_circle_outline_black_24_2dp);
        CurrentlyIBAtPause = true;
        ((TextView) findViewById(R.id.SectionTV)).setText(Sections.get(SectionPointer));

        // Runs at the start of every section, not just the first.
        SetMode();

        // Minutes to milliseconds, computed in int before widening; for example 45 gives
        // 2,700,000.
        SectionMillis = SectionDurations.get(SectionPointer) * 60 * 1000;

        // Only a name exactly equal to "Break" counts as a break. Breaks skip the lead-in, show
        // the music switch and never get the black screen.
        if (Sections.get(SectionPointer).equals("Break")) {
            CurSectionIsBreak = true;
        } else {
            CurSectionIsBreak = false;
        }
        DoCountDownPreProcesses(SectionMillis);
    }

    /**
     * Hides the controls and progress during the lead-in, then restores them and starts the real
     * countdown when the lead-in timer finishes.
     */
    private void DoCountDownPreProcesses(final long TimeToPass) {
        final ArrayList<Integer> ButtnIds = new ArrayList<>();
        ButtnIds.add(R.id.PauseButton);
        ButtnIds.add(R.id.ResetButton);
        for (int i = 0; i < ButtnIds.size(); i++) {
            ImageButton TempButtn = (ImageButton) findViewById(ButtnIds.get(i));
            TempButtn.setEnabled(false);
            TempButtn.setVisibility(View.INVISIBLE);
        }
        final ProgressBar ProgressUI = (ProgressBar) findViewById(R.id.progressBar);
        ProgressUI.setVisibility(View.INVISIBLE);

        final TextView CntDwnTV = (TextView) findViewById(R.id.CountDown);
        CntDwnTV.setVisibility(View.VISIBLE);

        final TextView ExamSectionTV = (TextView) findViewById(R.id.SectionTV);
        ExamSectionTV.setVisibility(View.INVISIBLE);

        //Break sections skip the 3 2 1 lead-in and start immediately
        int TickerInMillis = 4000;
        if (CurSectionIsBreak) {
            TickerInMillis = 0;
        }

            // With 0 ms the timer finishes at once, so a break goes straight to StartCountDown.
            new CountDownTimer(TickerInMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds remaining, truncated, so roughly 3999 ms shows as 3.
                    CntDwnTV.setText(Long.toString(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    CntDwnTV.setVisibility(View.INVISIBLE);
                    ProgressUI.setVisibility(View.VISIBLE);
                    ExamSectionTV.setVisibility(View.VISIBLE);
                    for (int i = 0; i < ButtnIds.size(); i++) {
                        ImageButton TempButtn = (ImageButton) findViewById(ButtnIds.get(i));
                        TempButtn.setEnabled(true);
                        TempButtn.setVisibility(View.VISIBLE);
                    }
                    if (CurSectionIsBreak) {
                        Switch S = (Switch) findViewById(R.id.MusicSwitch);
                        S.setVisibility(View.VISIBLE);
                        S.setEnabled(true);
                    }
                    StartCountDown(TimeToPass, false); //false indicates we're not adding an extra minute
                }
            }.start();
    }

    /**
     * ExtraTime chooses what progress is measured against: SectionMillis, or the added minute.
     */
    private void StartCountDown(final long CountDownMillis, final boolean ExtraTime) {
        // One-element array, so the anonymous timer can store the bar found in onTick and reuse it
        // in onFinish.
        final ProgressBar[] ProgressUI = new ProgressBar[1];
        // Stored so a paused or reset-cancelled countdown resumes as the same kind.
        ExtraTimeRunning = ExtraTime;

        TLeftCDT = new CountDownTimer(CountDownMillis, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                final TextView TimeLeftTV = (TextView) findViewById(R.id.TimeLeftTV);
                TimeLeftTV.setText(GetTimeLeftString(millisUntilFinished));
                // Kept current so a pause resumes from the latest tick.
                MillisLeft = millisUntilFinished;

                ProgressUI[0] = (ProgressBar) findViewById(R.id.progressBar);
                int Progress;
                if (ExtraTime) {
                    // For example, 15,000 ms left gives 100 × 45,000 / 60,000 = 75.
                    Progress = (int) ((100 * (60 * 1000 - millisUntilFinished) / (60.0 * 1000)));
                } else {
                    // Always relative to the full section, so a resumed countdown continues the
                    // bar; 675,000 left of 2,700,000 gives 75.
                    Progress = (int) ((100 * (SectionMillis - millisUntilFinished) / (double) SectionMillis));
                }
                ProgressUI[0].setProgress(Progress);

                //Allow a margin around the 10 second mark since ticks rarely land exactly on it (especially with the extra time button)
                if ((CountDownMillis - millisUntilFinished > 9750) && (CountDownMillis - millisUntilFinished < 10250)) {
                    SetScreenForBatterySaver(false, false);
                }
            }

            @Override
            public void onFinish() {
                ProgressUI[0].setProgress(100);
                // Ends the section or the exam through the dialog.
                DoEndProcesses();
            }
        }.start();
    }

    private void DoEndProcesses() {
        if (CurSectionIsBreak) {
            // Exceptions are swallowed, including the NullPointerException when music was never
            // switched on and no player exists.
            try {
                BreakMusicPlayer.stop();
            } catch (Exception e) {
            }
        }

        AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Ten raise steps push the media volume toward its maximum so the alarm is heard.
        for (int i = 0; i < 10; i++) {
            am.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
        }
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.htc_alarm_beep);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Each alarm player releases itself when it finishes.
                mediaPlayer.release();
            }
        });
        mp.start();

        String StyledText, PositiveButtonTxt;
        final ArrayList<String> Sections = getIntent().getStringArrayListExtra("RunExamSections");
        final ArrayList<Integer> SectionDurations = getIntent().getIntegerArrayListExtra("RunExamTime");
        // One-element array so the positive-button listener can read the result.
        final boolean[] ExamHasEnded = {false};
        // Wakes the screen and marks the pending dim timer as cancelled, so the screen stays
        // bright while the dialog waits. The next countdown's 10 s tick clears the flag again.
        SetScreenForBatterySaver(true, true);
        // Last index, so the positive button finishes the exam instead of continuing.
        if (SectionPointer == (Sections.size()) - 1) {
            StyledText = "<font color='red'>Exam Over!</font>";
            PositiveButtonTxt = "End Exam";
            ExamHasEnded[0] = true;
        } else {
            StyledText = "<font color='red'> " + Sections.get(SectionPointer) + " Over" + "</font>";
            // For example "Continue to Break(10 min)".
            PositiveButtonTxt = "Continue to " + Sections.get(SectionPointer + 1) + "(" + SectionDurations.get(SectionPointer + 1) + " min)";
            ExamHasEnded[0] = false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Html.fromHtml(StyledText));

        builder.setPositiveButton(PositiveButtonTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (ExamHasEnded[0] == true) {
                    Intent intent = new Intent(RunExam.this, SelectExam.class);
                    // Clears the activities above SelectExam so the exam screen is not left on the
                    // back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // Advance first, because DoPreRunProcesses reads SectionPointer.
                    SectionPointer++;
                    DoPreRunProcesses();
                }
            }
        });

        builder.setNegativeButton("+1 minute", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final Switch S = (Switch) findViewById(R.id.MusicSwitch);
                if (S.isEnabled()) {
                    // Music was already stopped above; this keeps the switch in step with that.
                    S.setChecked(false);
                }
                // SectionPointer is unchanged, so when this minute ends the same section's dialog
                // appears again, and the minute can be added repeatedly.
                StartCountDown(60 * 1000, true);
            }
        });

        // The user has to choose a button; back and outside taps do not dismiss it.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        wmlp.x = -10;
        wmlp.y = 0;
        dialog.getWindow().setAttributes(wmlp);
        dialog.show();
    }

    /**
     * Splits milliseconds into h, m and s: 3,725,000 gives 1, 2 and 5, shown as "01:02:05". The
     * date part is ignored, and HH shows hours modulo 24.
     */
    private String GetTimeLeftString(long millis) {
        int hours = (int) (millis / (1000 * 3600));
        int mins = (int) ((millis / 1000) - hours * 3600) / 60;
        int secs = (int) ((millis / 1000) - hours * 3600) - mins * 60;
        java.util.Date date = new java.util.Date(70, 0, 0, hours, mins, secs);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(date);
    }

    private void SetScreenForBatterySaver(boolean MakeBright, boolean CancelAlarm) {
        //CancelAlarm stops a pending battery saver timer from dimming the screen again
        CancelBatterySaverAlarm = CancelAlarm;
        // The stored setting is the resource name of a radio button; getIdentifier turns it into
        // an id, or 0 when there is no match.
        TinyDB tinydb = new TinyDB(RunExam.this);
        int ScrSetting = getResources().getIdentifier(tinydb.getString("ScreenSettingsName"), "id", getPackageName());
        WindowManager.LayoutParams mLayoutParams = this.getWindow().getAttributes();
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // 0 means no radio button was ever chosen.
        if (ScrSetting == 0) {
            ScrSetting = R.id.BrightnessRB; //if none is selected, default to screen brightness
        }

        // In the screen mode, dimming also paints the layout black and hides the controls, except
        // during breaks.
        if ((ScrSetting == R.id.ScreenRB) && CurSectionIsBreak == false) {
            ChangeScreenColour(!MakeBright);
        }
        if (MakeBright) {
            // NONE returns to the system brightness; OFF below sets the lowest brightness.
            mLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            // With a 50 s interval and a 10 s duration, onTick only fires at start, so this acts
            // as a one-shot 10 s delay before dimming. A pending one is cancelled, so the dim
            // comes 10 s after the latest wake.
            if (BatterySaverTimer != null) {
                BatterySaverTimer.cancel();
            }
            BatterySaverTimer = new CountDownTimer(10000, 50000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // Checked when the timer fires, not when it was created, so a later call with
                    // CancelAlarm true stops this dim.
                    if (CancelBatterySaverAlarm == false) {
                        // Takes the dimming branch, which starts no new timer, so this does not
                        // loop.
                        SetScreenForBatterySaver(false, false);
                    }
                }
            }.start();
        } else {
            mLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        }
        // Recorded before applying, so Pause and Reset see the new state.
        ScreenIsBright = MakeBright;
        this.getWindow().setAttributes(mLayoutParams);
    }

    /**
     * Black hides and disables the progress bar, Pause and Reset; white shows and enables them
     * again. The abort button and time text are not touched.
     */
    private void ChangeScreenColour(boolean ToBlack) {
        int RGBColour, Visibility;
        boolean Enable;
        if (ToBlack) {
            RGBColour = Color.rgb(0, 0, 0);
            Visibility = View.INVISIBLE;
            Enable = false;
        } else {
            RGBColour = Color.rgb(255, 255, 255);
            Visibility = View.VISIBLE;
            Enable = true;
        }

        ConstraintLayout CL = (ConstraintLayout) findViewById(R.id.CL);
        CL.setBackgroundColor(RGBColour);
        ProgressBar PB = (ProgressBar) findViewById(R.id.progressBar);
        PB.setVisibility(Visibility);
        ImageButton PauseButton = ((ImageButton) findViewById(R.id.PauseButton));
        PauseButton.setVisibility(Visibility);
        PauseButton.setEnabled(Enable);
        ImageButton ResetButton = ((ImageButton) findViewById(R.id.ResetButton));
        ResetButton.setEnabled(Enable);
        ResetButton.setVisibility(Visibility);
    }

    /**
     * Turns Wi-Fi off when the selection screen asked for it. Nothing in this class turns it back
     * on.
     */
    private void SetMode() {
        boolean WiFiFlag = getIntent().getBooleanExtra("WiFiOptionSelected", false);

        if (WiFiFlag == true) {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wm.setWifiEnabled(false);
        }

    }

    /**
     * On a bright screen it pauses the countdown and asks for confirmation. On a dim screen the
     * press only wakes the screen and cancels the pending dim.
     */
    public void Reset(View view) {
        if(ScreenIsBright ==true){
            //Stop time ticking over while user decides what to do.
            TLeftCDT.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to restart this section").setTitle("Restart?");

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Restarts the current section from its lead-in with the full duration, even
                    // during an added minute.
                    DoPreRunProcesses();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Resumes from the last ticked remaining time, unless it was paused before.
                    if (CurrentlyIBAtPause) {
                        StartCountDown(MillisLeft, ExtraTimeRunning);
                    }
                }
            });

            builder.setCancelable(false);
            AlertDialog dialog = builder.create();

            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            wmlp.x = -10;
            wmlp.y = 0;
            dialog.getWindow().setAttributes(wmlp);
            dialog.show();
        }else{
            SetScreenForBatterySaver(true,true);
        }
    }

    /**
     * Toggles between pausing, which cancels the timer and keeps MillisLeft, and resuming from
     * MillisLeft. A pause press on a dim screen only wakes it.
     */
    public void Pause(View view) {

        ImageButton PauseButtn = (ImageButton) findViewById(R.id.PauseButton);
        FloatingActionButton AbortButtn = (FloatingActionButton) findViewById(R.id.AbortExam);
        if (CurrentlyIBAtPause == true) {
            //change image to Play
            if(ScreenIsBright ==true) {
                TLeftCDT.cancel();
                // Abort is offered only while paused, so no countdown runs behind its dialog.
                AbortButtn.setEnabled(true);
                AbortButtn.setVisibility(View.VISIBLE);
                PauseButtn.setImageResource(R.drawable.ic_play_circle_black_image_button);
                CurrentlyIBAtPause=false;
            }else{
                SetScreenForBatterySaver(true,true);
            }
        } else {
            AbortButtn.setEnabled(false);
            AbortButtn.setVisibility(View.INVISIBLE);
            PauseButtn.setImageResource(R.drawable.ic_pause_circle_outline_black_24_2dp);
            CurrentlyIBAtPause = true;
            // A resumed countdown keeps its kind, so progress stays relative to SectionMillis, or
            // to the added minute.
            StartCountDown(MillisLeft, ExtraTimeRunning);
        }
    }

    /**
     * Asks for confirmation, then stops any break music and returns to SelectExam.
     */
    public void AbortExam(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to want to abort exam?").setTitle(Html.fromHtml("<font color='red'>Abort Exam?!</font>"));

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RunExam.this, SelectExam.class);
                if (CurSectionIsBreak) {
                    try {
                        BreakMusicPlayer.stop();
                    } catch (Exception e) {
                    }
                }
                // setFlags replaces any earlier flags before NEW_TASK is added.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Cancel just closes the dialog; abort is only shown while paused, so there is nothing
            // to resume.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        wmlp.x = -10;
        wmlp.y = 0;
        dialog.getWindow().setAttributes(wmlp);
        dialog.show();

    }

    /**
     * Checked: plays a random track and keeps chaining new tracks as each one completes.
     * Unchecked: stops the current player, which the next PlayMusic releases.
     */
    public void MusicButtonClicked(View view) {
        Switch S = (Switch) findViewById(R.id.MusicSwitch);
        if (S.isChecked()) {
            PlayMusic();
            BreakMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // PlayMusic builds a new player, so the listener has to be attached to it
                    // again; this refers to this listener, so the chain continues until the switch
                    // is turned off.
                    PlayMusic();
                    BreakMusicPlayer.setOnCompletionListener(this);
                }
            });
        } else {
            BreakMusicPlayer.stop();
        }

    }

    private void PlayMusic() {
        final List<Integer> MusicIDList = Arrays.asList(R.raw.mozart_40, R.raw.mozart_k333_piano_sonata_13, R.raw.beethoven_9, R.raw.mozart_figaro, R.raw.mozart_piano_concerto_no23k_adagio);

        // Picks uniformly from five tracks, so the same track can repeat. Each call releases the
        // previous player and creates a new one in the shared static field.
        if (BreakMusicPlayer != null) {
            BreakMusicPlayer.release();
        }
        BreakMusicPlayer = MediaPlayer.create(this, MusicIDList.get(new Random().nextInt(MusicIDList.size())));
        BreakMusicPlayer.setVolume(100, 100);
        AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The same ten raise steps as the alarm, so break music plays near full volume.
        for (int i = 0; i < 10; i++) {
            am.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
        }
        BreakMusicPlayer.start();
    }

    /**
     * A touch that no child view consumes wakes the screen and restarts the 10 s dim delay;
     * CancelAlarm is false, so the dim will happen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            SetScreenForBatterySaver(true, false);
        }
        // Consumes every touch event.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so it cannot leave a running exam; the abort button is the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
