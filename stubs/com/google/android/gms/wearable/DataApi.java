// Stand-in for Play Services' DataApi (play-services-wearable is not served here): the data
// layer kept on this device. putDataItem stores the item and tells every listener;
// addListener adds a listener and deleteDataItems deletes items. Results are complete at once.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    private final Map<String, DataItem> items = new LinkedHashMap<String, DataItem>();
    private final List<DataListener> listeners = new CopyOnWriteArrayList<DataListener>();

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(request.getUri(), request.getDataMap());
        synchronized (items) {
            items.put(item.getUri().toString(), item);
        }
        // The client argument is ignored, and listeners run here, on the caller's thread, before
        // putDataItem returns, whereas Play Services delivers events asynchronously.
        notifyListeners(DataEvent.TYPE_CHANGED, item);
        return new Done<DataItemResult>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
        return new Done<Status>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
        return new Done<Status>(Status.RESULT_SUCCESS);
    }

    /** Removes the items whose uri path starts with the path of uri. */
    public PendingResult<Status> deleteDataItems(GoogleApiClient client, Uri uri) {
        // This matches on path prefix and ignores the host, while the two-argument Play Services
        // call deletes only the item with exactly this uri and answers with a
        // DeleteDataItemsResult.
        List<DataItem> removed = new ArrayList<DataItem>();
        synchronized (items) {
            for (Iterator<DataItem> it = items.values().iterator(); it.hasNext(); ) {
                DataItem item = it.next();
                String path = item.getUri().getPath();
                if (path != null && path.startsWith(uri.getPath())) {
                    removed.add(item);
                    it.remove();
                }
            }
        }
        for (DataItem item : removed)
            notifyListeners(DataEvent.TYPE_DELETED, item);
        return new Done<Status>(Status.RESULT_SUCCESS);
    }

    private void notifyListeners(int type, DataItem item) {
        for (DataListener listener : listeners)
            listener.onDataChanged(new DataEventBuffer(new DataEvent(type, item)));
    }

    /** A result that is already there. */
    static final class Done<R extends Result> extends PendingResult<R> {
        private final R result;

        Done(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            // The callback runs at once on this thread, whereas Play Services calls it later on
            // the client's looper thread.
            callback.onResult(result);
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            callback.onResult(result);
        }
    }
}
