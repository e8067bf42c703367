package unnamed;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** Runs queued work items one at a time on a background thread; the framework's IntentService does the work. */
@SuppressWarnings("deprecation")
public abstract class WorkQueueService extends IntentService {
    public WorkQueueService() {
        super("WorkQueueService");
    }

    /** Queues the work for the service class; IntentService keeps one queue a class, so the job id only names it. */
    public static void enqueueWork(Context context, Class<? extends WorkQueueService> service, int jobId, Intent work) {
        context.startService(new Intent(work).setClass(context, service));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        onHandleWork(intent);
    }

    public abstract void onHandleWork(Intent intent);
}
