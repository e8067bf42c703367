/*
 * Creates each shared object once, eagerly, in the constructor and exposes it through a Supplier
 * that returns that same instance on every call. The text-to-speech setting and the unit setting
 * both read the settings preferences file. Building the AlarmsCoordinator here loads the stored
 * alarm state into its static field.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.torvodor.app.core.alarms.AlarmsCoordinator;

import java.util.function.Supplier;

/** The program's shared objects, built once from the application context. */
public class AppComponent {
    public final Supplier<NotificationManager> notificationManager;
    public final Supplier<Setting<ToggleState>> textToSpeech;
    public final Supplier<Analytics> analytics;
    public final Supplier<UnitSettings> unitSettings;
    public final Supplier<AlarmsCoordinator> alarmsCoordinator;

    public AppComponent(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Setting<ToggleState> textToSpeechSetting = new Setting<>(settings, "text_to_speech", ToggleState.OFF);
        Analytics analyticsService = new Analytics();
        UnitSettings units = new UnitSettings(settings);
        // Creating the coordinator replaces AlarmsCoordinator.alarmsState with what storage holds.
        AlarmsCoordinator coordinator = new AlarmsCoordinator(context);
        // Each lambda captures a local built above, so get() never builds a new object.
        notificationManager = () -> manager;
        textToSpeech = () -> textToSpeechSetting;
        analytics = () -> analyticsService;
        unitSettings = () -> units;
        alarmsCoordinator = () -> coordinator;
    }
}
