package com.torvodor.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.torvodor.app.services.GlucoseAlarmService;

/** Has no UI: hands the alarm intent it was started with to the alarm service. */
public class AlarmTrampolineActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlucoseAlarmService.enqueueWork(this, getIntent());
        finish();
    }
}
