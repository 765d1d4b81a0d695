/*
 * Downloads files for callers that start the service with an Intent naming a url/path pair and a
 * reply action. onStartCommand counts the request in pending, tags it with the current generation
 * and queues it on a single-thread executor, so downloads run one at a time in arrival order. The
 * worker downloads, then under the pending lock replies and lowers that action's count, unless a
 * cancel raised the generation in the meantime. Replies go out as package-restricted global
 * broadcasts, while cancels arrive only through LocalBroadcastManager.
 */
package designer.maker.quote.scopic.other;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import designer.maker.quote.scopic.h.ImageFileUtils;
import designer.maker.quote.scopic.model.KeyValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each queued "in_msg" pair (remote url, local path) in order on one worker thread and
 * answers each on the request's "response" action: 120 done, 121 failed. A local "cancel_flag"
 * broadcast drops the queue and answers 119. The service stops itself when idle.
 */
public class DownloadService extends Service {
    /**
     * A single thread keeps downloads in arrival order; it is created in onCreate and shut down in
     * onDestroy.
     */
    private ExecutorService worker;
    /**
     * Raised by a cancel; queued requests from an earlier generation are dropped unanswered.
     */
    private volatile int generation;
    /**
     * Requests still queued or running, counted per response action.
     */
    private final Map<String, Integer> pending = new HashMap<>();

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other cancel_msg value, including the default 0 when the extra is missing, is
            // ignored.
            if (intent.getIntExtra("cancel_msg", 0) == 119) {
                synchronized (pending) {
                    // The generation is raised before the replies, so a download already running
                    // still finishes, but the check inside the lock discards its result.
                    generation++;
                    for (String action : pending.keySet()) {
                        reply(action, 119);
                    }
                    pending.clear();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, new IntentFilter("cancel_flag"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The intent must not be null; with START_NOT_STICKY the system does not restart the
        // service with a null intent after the process is killed.
        final KeyValue item = intent.getParcelableExtra("in_msg");
        final String action = intent.getStringExtra("response");
        final int requestGeneration;
        // Taking the snapshot and changing the count under the receiver's lock means each request
        // is either counted before a cancel, and answered 119, or belongs to the new generation.
        synchronized (pending) {
            requestGeneration = generation;
            Integer count = pending.get(action);
            pending.put(action, count == null ? 1 : count + 1);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Requests queued before a cancel skip the network work because they were already
                // answered.
                if (requestGeneration == generation) {
                    int result = download(item.getKey(), item.getValue()) ? 120 : 121;
                    synchronized (pending) {
                        // Checked again under the lock because a cancel may have arrived during
                        // the download; in that case the result is dropped.
                        if (requestGeneration == generation) {
                            reply(action, result);
                            Integer count = pending.get(action);
                            // The count is non-null here because a matching generation means
                            // pending has not been cleared since this request was counted.
                            if (count == 1) {
                                pending.remove(action);
                            } else {
                                pending.put(action, count - 1);
                            }
                        }
                    }
                }
                // Stops only when this was the newest request, so a busy queue keeps running.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * The pair's key is the url and its value is the local path.
     */
    private boolean download(String url, String path) {
        File file = new File(path);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(35000);
            connection.setReadTimeout(30000);
            try {
                // Any status other than 200 fails before the target file is opened, so nothing is
                // written to path.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                ImageFileUtils.copyStream(in, out);
                out.close();
                in.close();
                return true;
            } finally {
                // Runs on both return paths and on any exception.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Deletes whatever is at path on any exception, so a failed transfer leaves no partial
            // file; this also removes a file that was already there when the connection itself
            // fails.
            file.delete();
            return false;
        }
    }

    private void reply(String action, int message) {
        // The default category and the package restriction mean only this app's receivers with a
        // matching action get the result code in out_msg.
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra("out_msg", message);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        // shutdownNow interrupts the running download and drops queued ones, which then never get
        // a reply.
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
