/*
 * Replays the stored DirtyBody rows one by one with PUT or POST, as each row says, and deletes a
 * row once its request returns. refresh runs this on an io thread, while ProgressManager calls
 * sendAll directly before reading progress back.
 */
package app.core;

import com.liulishuo.block.cms.api.APIService;
import com.liulishuo.block.cms.model.DirtyBody;
import com.liulishuo.block.cms.model.HttpMethod;
import com.liulishuo.block.llsframe.api.APIManager;

import java.util.List;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Sends the changes kept offline (the DirtyBody queue, oldest first) to the server, each by its
 * method and url; what the server accepted leaves the queue, the rest waits for the next refresh.
 */
public class SyncManager {

    private static SyncManager instance = null;

    private SyncManager() {
    }

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void refresh() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                sendAll();
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
            }
        });
    }

    /**
     * Synchronized, so a refresh and a progress fetch never run through the queue at the same time
     * and send a row twice.
     */
    synchronized void sendAll() {
        APIService service = APIManager.Instance.getService(APIService.class);
        // Ordered by increasedid, so changes reach the server in the order they were queued.
        List<DirtyBody> bodies = DatabaseHelper.getInstance().query(DirtyBodyDao.getInstance(), null, null, "increasedid", null);
        for (DirtyBody body : bodies) {
            try {
                // The body is sent as the UTF-8 bytes of its string form, labelled as JSON.
                TypedInput input = new TypedByteArray("application/json; charset=UTF-8", body.getBody().toString().getBytes("UTF-8"));
                if (body.getHttpMethod() == HttpMethod.PUT) {
                    service.putBody(body.getHttpUrl(), input);
                } else {
                    service.postBody(body.getHttpUrl(), input);
                }
                // Reached only when the call did not throw, so a failed send leaves the row queued
                // for the next attempt.
                DirtyBodyDao.getInstance().delete(body);
            } catch (Exception e) {
                // A failing row is logged and skipped, and the later rows are still sent.
                e.printStackTrace();
            }
        }
    }
}
