package unnamed;

/** A reply field of a notification action; the alarms' actions have none. */
public class NotificationRemoteInput {
}
