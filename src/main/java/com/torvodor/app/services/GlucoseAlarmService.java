/*
 * Runs queued work for glucose alarms. Each intent names an action and an alarm type, and
 * onHandleWork either posts that type's notification through showNotification or cancels it and
 * passes the user's tap, swipe or dismiss to the alarm coordinator's handler. Every alarm
 * notification is posted and cancelled under the tag from alarmTags with id 12, so both sides must
 * agree on that pair. showNotification starts from createBuilderForType, which picks a channel and
 * calls createNotificationBuilder for the shared defaults. It then attaches pending intents from
 * createClearedIntent and createDismissedIntent, whose actions come back into onHandleWork. The
 * injected fields are filled at the start of each onHandleWork and are read by getContentText and
 * showNotification during that call.
 */
package com.torvodor.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.core.graphics.drawable.IconCompat;

import com.freestylelibre.app.pt.R;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsCoordinator;
import com.torvodor.app.database.AlarmsStateEntity;
import com.torvodor.app.ui.AlarmTrampolineActivity;
import com.torvodor.app.ui.help.AlarmTutorialActivity;

import java.util.ArrayList;
import java.util.EnumMap;

import unnamed.AlarmChannelSupport;
import unnamed.AlarmSounds;
import unnamed.AlarmType;
import unnamed.Analytics;
import unnamed.AppComponent;
import unnamed.AppLog;
import unnamed.CrashReporter;
import unnamed.GlucoseReadingState;
import unnamed.GlucoseStateCalculator;
import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.NotificationRemoteInput;
import unnamed.NotificationTexts;
import unnamed.ParentActivities;
import unnamed.PendingIntents;
import unnamed.Setting;
import unnamed.SpannableTexts;
import unnamed.SpokenGlucoseText;
import unnamed.TextChecks;
import unnamed.ToggleState;
import unnamed.UnitSettings;
import unnamed.VibrationPatterns;
import unnamed.WorkQueueService;

/**
 * onHandleWork overrides the WorkQueueService work callback, and enqueueWork hands intents to that
 * base class.
 */
public class GlucoseAlarmService extends WorkQueueService {
    /**
     * Maps each alarm type to the notification tag it is posted and cancelled under. The tag and
     * the fixed id 12 together identify one notification, so each type has at most one alarm
     * notification showing. A type missing from this map would give a null tag.
     */
    public static final EnumMap<AlarmType, String> alarmTags = new EnumMap<>(AlarmType.class);
    static {
        alarmTags.put(AlarmType.ALARMS_UNAVAILABLE, "AlarmsUnavailable");
        alarmTags.put(AlarmType.SIGNAL_LOSS, "SignalLoss");
        alarmTags.put(AlarmType.FIX_LOW_GLUCOSE, "FixLowGlucose");
        alarmTags.put(AlarmType.LOW_GLUCOSE, "LowGlucose");
        alarmTags.put(AlarmType.HIGH_GLUCOSE, "HighGlucose");
    }

    /**
     * Filled from the app component at the start of onHandleWork and null before the first work
     * item runs. showNotification and getContentText depend on these fields, so they only work
     * when called from inside onHandleWork.
     */
    public AlarmsCoordinator alarmsCoordinator;
    public Analytics analytics;
    public NotificationManager notificationManager;
    /**
     * Read in getContentText. When it is null or not ON, the notification shows formatted glucose
     * instead of spoken-style text.
     */
    public Setting<ToggleState> textToSpeechState;
    public UnitSettings unitSettings;

    /**
     * Logs the intent and its extras, then queues it with the base class under job id 1005, which
     * every call for this service shares.
     */
    public static void enqueueWork(Context context, Intent work) {
        AppLog.debug("adcfsllink-11670 enqueueWork and work is %s and extras are %s", work, work.getExtras());
        WorkQueueService.enqueueWork(context, GlucoseAlarmService.class, 1005, work);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        AppLog.info("onHandleWork starting...");

        // Each work item reads its dependencies from the component before anything else uses them.
        AppComponent app = App.component;
        notificationManager = app.notificationManager.get();
        textToSpeechState = app.textToSpeech.get();
        analytics = app.analytics.get();
        unitSettings = app.unitSettings.get();

        alarmsCoordinator = app.alarmsCoordinator.get();
        try {
            final String action = intent.getAction();
            // An intent without an action or without an alarm type is dropped without logging,
            // because no branch below can run without both.
            if (action == null) {
                return;
            }

            // The type is read as a serializable enum extra, and the intent factories below put it
            // under this same key.
            final AlarmType type = (AlarmType) intent.getSerializableExtra("com.freestylelibre.app.pt.extras.NOTIFICATION_TYPE");
            if (type == null) {
                return;
            }

            // The glucose snapshot is optional. When present, it is converted to the user's units
            // before showNotification formats it. When absent, getContentText falls back to the
            // dismiss text.
            final GlucoseStateCalculator.GlucoseInformation glucoseInformation = intent.getParcelableExtra("glucose_state_calculator::glucose_information");
            if (glucoseInformation != null) {
                glucoseInformation.applyUnitSettings(unitSettings);
            }

            // Defaults to false. createClearedIntent sets it to true, and only the ALARM_CLEARED
            // branch reads it.
            final boolean isUserCleared = intent.getBooleanExtra("com.freestylelibre.app.pt.extras.IS_USER_CLEARED", false);

            AppLog.debug("Processing " + action + " (" + type.name() + ")");

            switch (action) {
                // Cancels the posted notification without touching alarm state or analytics.
                case "com.freestylelibre.app.pt.action.CLEAR_ALARM":
                    notificationManager.cancel(alarmTags.get(type), 12);
                    break;

                case "com.freestylelibre.app.pt.action.ALARM_TRIGGERED":
                    showNotification(type, glucoseInformation);
                    break;
                // These three actions share the cancel and the analytics event below, then split
                // in the second switch on the action.
                case "com.freestylelibre.app.pt.action.ALARM_CLEARED":
                case "com.freestylelibre.app.pt.action.ALARM_TAPPED":
                case "com.freestylelibre.app.pt.action.ALARM_DISMISSED":
                    notificationManager.cancel(alarmTags.get(type), 12);
                    AppLog.debug("in alarm_dismissed and intent.getAction is %s, is user cleared %s of type %s", action, isUserCleared, type);

                    // ALARMS_UNAVAILABLE has no case here, so dismissing it sends no analytics
                    // event.
                    switch (type) {
                        case FIX_LOW_GLUCOSE:
                            analytics.event("dismissedFixLowGlucoseAlarmNotification").send();
                            break;
                        case HIGH_GLUCOSE:
                            analytics.event("dismissedHighGlucoseAlarmNotification").send();
                            break;
                        case LOW_GLUCOSE:
                            analytics.event("dismissedLowGlucoseAlarmNotification").send();
                            break;
                        case SIGNAL_LOSS:
                            analytics.event("dismissedSignalLossAlarmNotification").send();
                            break;
                    }

                    switch (action) {
                        // A tap stops the sound and clears the alarm as user-cleared. For high and
                        // low glucose it also dismisses the alarm when glucose is available, then
                        // saves state. Other types are cleared with no saveState call here.
                        case "com.freestylelibre.app.pt.action.ALARM_TAPPED": {
                            final long now = AlarmsCoordinator.currentTime();
                            alarmsCoordinator.alarmHandler.stopAlarm();
                            alarmsCoordinator.alarmHandler.clearAlarm(type, now, true);
                            if (type == AlarmType.HIGH_GLUCOSE || type == AlarmType.LOW_GLUCOSE) {
                                if (App.glucoseAvailable) {
                                    alarmsCoordinator.alarmHandler.dismissAlarm(type, now);
                                }
                                // saveState runs for high and low glucose even when dismissAlarm
                                // was skipped, so the clear is still saved.
                                alarmsCoordinator.alarmHandler.saveState(now);
                            }
                            break;
                        }
                        // A swipe-away arrives here through the notification's delete intent, and
                        // the user-cleared flag from the intent is passed on to clearAlarm.
                        case "com.freestylelibre.app.pt.action.ALARM_CLEARED":
                            AppLog.debug("ADCFSLLINK-11670 in performWork");
                            alarmsCoordinator.alarmHandler.clearAlarm(type, AlarmsCoordinator.currentTime(), isUserCleared);
                            break;
                        case "com.freestylelibre.app.pt.action.ALARM_DISMISSED": {
                            alarmsCoordinator.alarmHandler.stopAlarm();
                            // For signal loss, the shared state is marked as user-dismissed, with
                            // the episode ongoing and not cleared. These writes must come before
                            // saveState so the saved state includes them.
                            if (type.equals(AlarmType.SIGNAL_LOSS)) {
                                AlarmsStateEntity state = AlarmsCoordinator.alarmsState;
                                state.isSignalLossAlarmUserDismissed = true;
                                state.isSignalLossEpisodeOngoing = true;
                                state.isSignalLossAlarmCleared = false;
                            }
                            // The dismiss and the save use the same timestamp.
                            final long now = AlarmsCoordinator.currentTime();
                            alarmsCoordinator.alarmHandler.dismissAlarm(type, now);
                            alarmsCoordinator.alarmHandler.saveState(now);
                            break;
                        }
                    }
            }
        } catch (Exception e) {
            AppLog.warn("Exception " + e.getMessage());
            CrashReporter.getInstance().recordException(e);
        }
    }

    /**
     * Chooses the notification channel for each type before the shared defaults are applied.
     * Serious low glucose uses its own channel only when AlarmChannelSupport reports that channel
     * exists, and otherwise shares the low-glucose channel. A type not listed falls to the
     * reminders channel.
     */
    public final NotificationBuilder createBuilderForType(Context context, AlarmType type) {
        switch (type) {
            case HIGH_GLUCOSE:
                return createNotificationBuilder(context, "highGlucoseAlarmChannelId", type);
            case LOW_GLUCOSE:
                return createNotificationBuilder(context, "lowGlucoseAlarmChannelId", type);
            case FIX_LOW_GLUCOSE:
                if (AlarmChannelSupport.hasFixedLowGlucoseChannel(this)) {
                    return createNotificationBuilder(context, "fixedLowGlucoseAlarmChannelId", type);
                } else {
                    return createNotificationBuilder(context, "lowGlucoseAlarmChannelId", type);
                }
            case SIGNAL_LOSS:
                return createNotificationBuilder(context, "signalLossAlarmChannelId", type);
            case ALARMS_UNAVAILABLE:
                return createNotificationBuilder(context, "errorsChannelId", type);
            default:
                return createNotificationBuilder(context, "scheduledRemindersChannelId", type);
        }
    }

    /**
     * Builds the notification body from a glucose snapshot. With no snapshot, or with no glucose
     * available, it returns the dismiss-alarm string. Otherwise it records the text-to-speech
     * setting as an analytics property and picks one of three forms: spoken text when
     * text-to-speech is on, the formatted value with the BG-check note when the reading is out of
     * range, or value, unit and trend arrow.
     */
    public final SpannableString getContentText(GlucoseStateCalculator.GlucoseInformation glucoseInfo) {
        if (glucoseInfo == null || !App.glucoseAvailable) {
            AppLog.warn("getContentText glucoseInfo null");
            Context context = getApplicationContext();
            String dismissText = context != null ? context.getString(R.string.dismiss_alarm) : null;
            // An empty string replaces a missing context or string, so null is never passed to
            // SpannableTexts.create.
            return SpannableTexts.create(Typeface.NORMAL, dismissText != null ? dismissText : "");
        }

        AppLog.info("getContentText.glucoseInfo=%s", glucoseInfo.toString());
        // A null setting counts as off.
        final boolean isTextToSpeechEnabled = (textToSpeechState != null) && ToggleState.ON == textToSpeechState.get();
        analytics.setProperty("text_to_speech", Boolean.toString(isTextToSpeechEnabled));
        SpannableString spannable;
        Context context = getApplicationContext();
        final GlucoseReadingState readingState = glucoseInfo.getReadingState();
        final Spanned formattedGlucose = glucoseInfo.formatGlucose(context, readingState);
        String contentText = "";
        // The BG-check note is added to whichever form is chosen below, and it stays empty when no
        // check is needed.
        if (glucoseInfo.sensorGlucose.needsBgCheck()) {
            contentText = context.getString(R.string.check_bg_message_title);
        }
        if (isTextToSpeechEnabled) {
            final Resources res = context.getResources();
            String text = SpokenGlucoseText.build(res, glucoseInfo.sensorGlucose.getGlucoseValue(), glucoseInfo.unit, glucoseInfo.trendArrow);
            // With a note, the result is the spoken text, then " - ", then the note. With no note,
            // the spoken text stands alone.
            if (!TextChecks.isBlank(contentText)) {
                text = text + " - " + contentText;
            }
            AppLog.info("Spoken text [" + text + "]");
            spannable = SpannableTexts.create(Typeface.NORMAL, text);
        } else if (readingState.isOutOfRange()) {
            spannable = SpannableTexts.create(Typeface.NORMAL, formattedGlucose + "  " + contentText);
        } else {
            final String unitLabel = glucoseInfo.unit.getLabel(context);
            String arrow = "";
            // NOT_DETERMINED leaves the arrow empty, and each other listed trend maps to one arrow
            // character padded by a space on each side.
            switch (glucoseInfo.trendArrow) {
                case NOT_DETERMINED:
                    break;
                case FALLING_QUICKLY:
                    arrow = " \u2193 ";
                    break;
                case FALLING:
                    arrow = " \u2198 ";
                    break;
                case STABLE:
                    arrow = " \u2192 ";
                    break;
                case RISING:
                    arrow = " \u2197 ";
                    break;
                case RISING_QUICKLY:
                    arrow = " \u2191 ";
                    break;
            }
            // For example, "120", "mg/dL", STABLE and no BG check give "120 mg/dL  →  ".
            spannable = SpannableTexts.create(Typeface.NORMAL, formattedGlucose + " " + unitLabel + " " + arrow + " " + contentText);
        }
        return spannable;
    }

    /**
     * Turns a string resource into a bold title with the same two-space symbol suffix that the
     * signal-loss and unavailable titles add by hand.
     */
    public final SpannableString getContentTitle(int stringRes) {
        final String contentTitle = getString(stringRes) + "  \u26a0\ufe0f";
        SpannableString title = SpannableTexts.create(Typeface.BOLD, contentTitle);
        AppLog.info("contentTitle=%s", title);
        return title;
    }

    /**
     * Builds and posts the notification for one alarm type. Each glucose and signal-loss case adds
     * a Dismiss action that fires createDismissedIntent, and sets createClearedIntent as the
     * delete intent, so a dismiss and a swipe come back as different actions. The type's tone
     * setting picks the sound: 0 uses the app's own sound for that alarm, and any other value uses
     * a system default.
     */
    public final void showNotification(AlarmType type, GlucoseStateCalculator.GlucoseInformation glucoseInfo) {
        Notification notification = null;
        switch (type) {
            case HIGH_GLUCOSE: {
                Uri alarmSound;
                // 0 selects the bundled high-glucose sound, and any other value uses the default
                // notification sound.
                if (AlarmsCoordinator.toneSettings.highGlucoseTone == 0) {
                    alarmSound = AlarmSounds.highGlucose(getPackageName());
                } else {
                    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                PendingIntent deleteIntent = createClearedIntent(this, type);
                PendingIntent dismissIntent = createDismissedIntent(this, type);
                String dismissText = getString(R.string.dismiss_3d);
                IconCompat dismissIcon = IconCompat.createWithResource("", R.drawable.ic_dismiss);
                Bundle extras = new Bundle();
                CharSequence dismissTitle = NotificationTexts.limitLength(dismissText);
                // Both remote-input lists stay empty, so both arrays passed to the action are
                // null.
                ArrayList<NotificationRemoteInput> dataOnlyInputs = new ArrayList<>();
                ArrayList<NotificationRemoteInput> textInputs = new ArrayList<>();
                NotificationRemoteInput[] dataOnlyArray = dataOnlyInputs.isEmpty() ? null : dataOnlyInputs.toArray(new NotificationRemoteInput[dataOnlyInputs.size()]);
                NotificationRemoteInput[] textInputArray = !textInputs.isEmpty() ? textInputs.toArray(new NotificationRemoteInput[textInputs.size()]) : null;
                NotificationAction dismissAction = new NotificationAction(dismissIcon, dismissTitle, dismissIntent, extras, textInputArray, dataOnlyArray, true, Notification.Action.SEMANTIC_ACTION_NONE, true, false, false);
                NotificationBuilder builder = createBuilderForType(this, type);
                // Set directly on the wrapped notification, so swiping the alert away sends
                // ALARM_CLEARED with the user-cleared flag.
                builder.notification.deleteIntent = deleteIntent;

                builder.setTicker(getString(R.string.alarm_high_glucose));
                builder.setContentTitle(getContentTitle(R.string.alarm_high_glucose));
                // The body comes from getContentText, which needs the fields filled by
                // onHandleWork.
                builder.setContentText(getContentText(glucoseInfo));
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                builder.priority = 4;

                builder.actions.add(dismissAction);

                builder.setSound(alarmSound);
                // All glucose and signal-loss alarms share this group. channelId repeats the
                // channel that createBuilderForType already chose.
                builder.group = "alarmsChannelId";
                builder.channelId = "highGlucoseAlarmChannelId";
                notification = builder.build();
                break;
            }
            case LOW_GLUCOSE: {
                PendingIntent deleteIntent = createClearedIntent(this, type);
                PendingIntent dismissIntent = createDismissedIntent(this, type);
                String dismissText = getString(R.string.dismiss_3d);
                IconCompat dismissIcon = IconCompat.createWithResource("", R.drawable.ic_dismiss);
                Bundle extras = new Bundle();
                CharSequence dismissTitle = NotificationTexts.limitLength(dismissText);
                ArrayList<NotificationRemoteInput> dataOnlyInputs = new ArrayList<>();
                ArrayList<NotificationRemoteInput> textInputs = new ArrayList<>();
                NotificationRemoteInput[] dataOnlyArray = dataOnlyInputs.isEmpty() ? null : dataOnlyInputs.toArray(new NotificationRemoteInput[dataOnlyInputs.size()]);
                NotificationRemoteInput[] textInputArray = !textInputs.isEmpty() ? textInputs.toArray(new NotificationRemoteInput[textInputs.size()]) : null;
                NotificationAction dismissAction = new NotificationAction(dismissIcon, dismissTitle, dismissIntent, extras, textInputArray, dataOnlyArray, true, Notification.Action.SEMANTIC_ACTION_NONE, true, false, false);
                Uri alarmSound;
                // Serious and ordinary low glucose share the lowGlucoseTone setting but differ in
                // their bundled sound and their fallback.
                if (AlarmsCoordinator.toneSettings.lowGlucoseTone == 0) {
                    alarmSound = AlarmSounds.lowGlucose(getPackageName());
                } else {
                    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                NotificationBuilder builder = createBuilderForType(this, type);
                builder.notification.deleteIntent = deleteIntent;

                builder.setTicker(getString(R.string.alarm_low_glucose));
                builder.setContentTitle(getContentTitle(R.string.alarm_low_glucose));
                builder.setContentText(getContentText(glucoseInfo));
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                builder.priority = 4;

                builder.actions.add(dismissAction);

                builder.setSound(alarmSound);
                builder.group = "alarmsChannelId";
                builder.channelId = "lowGlucoseAlarmChannelId";
                notification = builder.build();
                break;
            }
            case FIX_LOW_GLUCOSE: {
                PendingIntent deleteIntent = createClearedIntent(this, type);
                PendingIntent dismissIntent = createDismissedIntent(this, type);
                String dismissText = getString(R.string.dismiss_3d);
                IconCompat dismissIcon = IconCompat.createWithResource("", R.drawable.ic_dismiss);
                Bundle extras = new Bundle();
                CharSequence dismissTitle = NotificationTexts.limitLength(dismissText);
                ArrayList<NotificationRemoteInput> dataOnlyInputs = new ArrayList<>();
                ArrayList<NotificationRemoteInput> textInputs = new ArrayList<>();
                NotificationRemoteInput[] dataOnlyArray = dataOnlyInputs.isEmpty() ? null : dataOnlyInputs.toArray(new NotificationRemoteInput[dataOnlyInputs.size()]);
                NotificationRemoteInput[] textInputArray = !textInputs.isEmpty() ? textInputs.toArray(new NotificationRemoteInput[textInputs.size()]) : null;
                NotificationAction dismissAction = new NotificationAction(dismissIcon, dismissTitle, dismissIntent, extras, textInputArray, dataOnlyArray, true, Notification.Action.SEMANTIC_ACTION_NONE, true, false, false);
                Uri alarmSound;
                // When the tone setting is not 0, this case falls back to the default alarm sound
                // rather than the notification sound the other cases use.
                if (AlarmsCoordinator.toneSettings.lowGlucoseTone == 0) {
                    alarmSound = AlarmSounds.fixedLowGlucose(getPackageName());
                } else {
                    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                }

                NotificationBuilder builder = createBuilderForType(this, type);
                builder.notification.deleteIntent = deleteIntent;

                builder.setTicker(getString(R.string.alarm_serious_low_glucose));
                builder.setContentTitle(getContentTitle(R.string.alarm_serious_low_glucose));
                builder.setContentText(getContentText(glucoseInfo));
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                builder.priority = 4;

                builder.actions.add(dismissAction);

                builder.setSound(alarmSound);
                // No channelId is set here, so the notification keeps the channel
                // createBuilderForType picked: the fixed channel or the low-glucose channel.
                builder.group = "alarmsChannelId";
                notification = builder.build();
                break;
            }
            case SIGNAL_LOSS: {
                PendingIntent deleteIntent = createClearedIntent(this, type);
                PendingIntent dismissIntent = createDismissedIntent(this, type);
                String dismissText = getString(R.string.dismiss_3d);
                IconCompat dismissIcon = IconCompat.createWithResource("", R.drawable.ic_dismiss);
                Bundle extras = new Bundle();
                CharSequence dismissTitle = NotificationTexts.limitLength(dismissText);
                ArrayList<NotificationRemoteInput> dataOnlyInputs = new ArrayList<>();
                ArrayList<NotificationRemoteInput> textInputs = new ArrayList<>();
                NotificationRemoteInput[] dataOnlyArray = dataOnlyInputs.isEmpty() ? null : dataOnlyInputs.toArray(new NotificationRemoteInput[dataOnlyInputs.size()]);
                NotificationRemoteInput[] textInputArray = !textInputs.isEmpty() ? textInputs.toArray(new NotificationRemoteInput[textInputs.size()]) : null;
                NotificationAction dismissAction = new NotificationAction(dismissIcon, dismissTitle, dismissIntent, extras, textInputArray, dataOnlyArray, true, Notification.Action.SEMANTIC_ACTION_NONE, true, false, false);
                Uri alarmSound;
                if (AlarmsCoordinator.toneSettings.signalLossTone == 0) {
                    alarmSound = AlarmSounds.signalLoss(getPackageName());
                } else {
                    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                NotificationBuilder builder = createBuilderForType(this, type);
                builder.notification.deleteIntent = deleteIntent;

                builder.setTicker(getString(R.string.alarm_signal_loss));
                // Signal loss ignores glucoseInfo and shows fixed title and message strings.
                builder.setContentTitle(getString(R.string.signal_loss_title) + "  \u26a0\ufe0f");
                builder.setContentText(getString(R.string.signal_loss_msg));
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                builder.priority = 4;

                builder.actions.add(dismissAction);

                builder.setSound(alarmSound);
                builder.group = "alarmsChannelId";
                builder.channelId = "signalLossAlarmChannelId";
                // Replaces the generic alarm icon set by createNotificationBuilder.
                builder.notification.icon = R.drawable.ic_signal_loss;
                notification = builder.build();
                break;
            }
            // This alarm has no Dismiss action and always uses its bundled sound. Tapping it opens
            // the tutorial stack built in createNotificationBuilder.
            case ALARMS_UNAVAILABLE: {
                PendingIntent deleteIntent = createClearedIntent(this, type);
                Uri alarmSound = AlarmSounds.alarmsUnavailable(getPackageName());

                NotificationBuilder builder = createBuilderForType(this, type);
                builder.notification.deleteIntent = deleteIntent;

                builder.setTicker(getString(R.string.alarms_unavailable_title));
                builder.setContentTitle(getString(R.string.alarms_unavailable_title) + "  \u26a0\ufe0f");
                builder.setContentText(getString(R.string.alarms_unavailable_msg7));
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                builder.priority = 4;

                builder.setSound(alarmSound);
                builder.notification.icon = R.drawable.ic_alarms_unavailable;
                builder.group = "errorsChannelId";
                // This re-enables only-alert-once, which createNotificationBuilder always turns
                // off. It must stay after the builder is created.
                builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
                notification = builder.build();
                break;
            }
        }

        // Posting with the same tag and id replaces an earlier notification of this type.
        // CLEAR_ALARM and the dismiss paths cancel with this same pair.
        notificationManager.notify(alarmTags.get(type), 12, notification);
    }

    /**
     * Builds the intent behind the Dismiss button, aimed at AlarmTrampolineActivity and carrying
     * the type and the dismissed action.
     */
    public static PendingIntent createDismissedIntent(Context context, AlarmType type) {
        final Intent intent = new Intent(context, AlarmTrampolineActivity.class);
        intent.putExtra("com.freestylelibre.app.pt.extras.NOTIFICATION_TYPE", type);
        intent.setAction("com.freestylelibre.app.pt.action.ALARM_DISMISSED");
        // PendingIntent matching ignores extras, so the action is what keeps this apart from the
        // tapped and cleared intents, and the type's request code keeps each type's intent apart.
        // FLAG_UPDATE_CURRENT rewrites the extras of an earlier intent of the same type.
        // FLAG_IMMUTABLE prevents the intent from being changed by whoever fires it.
        return PendingIntent.getActivity(context, type.ordinal(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the delete intent for a swiped-away alarm. Unlike the dismissed intent, it carries
     * IS_USER_CLEARED true, which onHandleWork passes to clearAlarm. It shares the type's request
     * code with the dismissed and tapped intents, and its own action keeps it from replacing them.
     */
    public static PendingIntent createClearedIntent(Context context, AlarmType type) {
        AppLog.warn("Creating user cleared intent");
        final Intent intent = new Intent(context, AlarmTrampolineActivity.class);
        intent.putExtra("com.freestylelibre.app.pt.extras.NOTIFICATION_TYPE", type);
        intent.putExtra("com.freestylelibre.app.pt.extras.IS_USER_CLEARED", true);
        intent.setAction("com.freestylelibre.app.pt.action.ALARM_CLEARED");
        return PendingIntent.getActivity(context, type.ordinal(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * This sets the defaults every alarm notification starts from: icon, priority, tap target,
     * only-alert-once off and the shared alarm vibration pattern.
     */
    public static NotificationBuilder createNotificationBuilder(Context context, String channelId, AlarmType type) {
        // The channel given here is what the notification is built on, unless a caller later
        // overwrites channelId.
        NotificationBuilder builder = new NotificationBuilder(context, channelId);
        builder.notification.icon = R.drawable.ic_alarm;
        builder.priority = 4;

        PendingIntent pendingIntent;
        // Only the unavailable alarm opens a screen directly. Every other type taps through the
        // trampoline activity with ALARM_TAPPED.
        if (type == AlarmType.ALARMS_UNAVAILABLE) {
            // Opens the tutorial with its parent activities as back stack
            final Intent tutorialIntent = new Intent(context, AlarmTutorialActivity.class);
            final ArrayList<Intent> intents = new ArrayList<>();
            tutorialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tutorialIntent.putExtra("com.freestylelibre.app.pt.extras.NOTIFICATION_TYPE", type);
            ComponentName name = tutorialIntent.getComponent();
            if (name == null) {
                name = tutorialIntent.resolveActivity(context.getPackageManager());
            }
            if (name != null) {
                // insertAt is 0 here and never moves, so each parent found later goes before the
                // one found earlier. For a tutorial whose parent is A, where A's parent is B, the
                // list becomes B, A, and appending the tutorial gives B, A, tutorial.
                int insertAt = intents.size();
                Intent parentIntent;
                try {
                    parentIntent = ParentActivities.getParentIntent(context, name);
                    // The walk ends when ParentActivities returns null for the current activity.
                    while (parentIntent != null) {
                        intents.add(insertAt, parentIntent);
                        parentIntent = ParentActivities.getParentIntent(context, parentIntent.getComponent());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
            }

            intents.add(tutorialIntent);

            if (intents.isEmpty()) {
                throw new IllegalStateException(
                        "No intents added to TaskStackBuilder; cannot getPendingIntent");
            }
            Intent[] stackIntents = intents.toArray(new Intent[0]);
            // The root intent is replaced by a copy with flags that clear any existing task and
            // place it over the home screen, so Back walks the parent chain and then returns home.
            stackIntents[0] = new Intent(stackIntents[0]).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

            // Request code 0 with the update flag means each new unavailable notification
            // refreshes the same stack pending intent.
            pendingIntent = PendingIntents.impl.getActivities(context, 0, stackIntents, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT, null);
        } else {
            final Intent alarmTrampolineIntent = new Intent(context, AlarmTrampolineActivity.class);
            alarmTrampolineIntent.putExtra("com.freestylelibre.app.pt.extras.NOTIFICATION_TYPE", type);
            alarmTrampolineIntent.setAction("com.freestylelibre.app.pt.action.ALARM_TAPPED");
            // Uses the type's ordinal as request code, like the dismissed and cleared intents, and
            // the ALARM_TAPPED action keeps it separate from them.
            pendingIntent = PendingIntent.getActivity(context, type.ordinal(), alarmTrampolineIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.contentIntent = pendingIntent;
        // Turned off so that an alarm re-posted under the same tag and id alerts again.
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, false);

        // Every type gets the shared alarm vibration pattern, and no case in showNotification
        // overrides it.
        builder.notification.vibrate = VibrationPatterns.ALARM;
        return builder;
    }
}
