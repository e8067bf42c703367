package com.torvodor.app.ui.help;

import android.app.Activity;

/** Opened from the alarms-unavailable alarm. */
public class AlarmTutorialActivity extends Activity {
}
