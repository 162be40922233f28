package galtario.com.examtimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class AppSettings extends AppCompatActivity {
    SharedPreferences RBSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        RBSelected = getPreferences(Context.MODE_PRIVATE);
        final TinyDB TDB = new TinyDB(AppSettings.this);

//        First get which option selected and change radio button
        int SavedId = getResources().getIdentifier(TDB.getString("ScreenSettingsName"), "id", getPackageName());
//        In case option has never been marked, make it default to standard
        if (SavedId == 0)
            SavedId = R.id.BrightnessRB;
        // The listener below saves the button's id name, which stays the same from one build to
        // the next, and SavedId is the id that name has now. 0 is treated as nothing saved.
        RadioButton SavedRB = (RadioButton)findViewById(SavedId);
        SavedRB.setChecked(true);
//        Then save the chosen option whenever it changes

        RadioGroup RG = (RadioGroup) findViewById(R.id.RG);
        RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // Only the button that became checked is stored.
                if (rb.isChecked()) {
                    TDB.putString("ScreenSettingsName", getResources().getResourceEntryName(checkedId));
                }
            }
        });
    }
}
