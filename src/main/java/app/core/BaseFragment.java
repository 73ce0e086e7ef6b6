/*
 * Adds an RxJava subscription group to the tracking fragment. Subclasses add their subscriptions
 * to it, and onDestroy unsubscribes all of them after the parent's cleanup.
 */
package app.core;

import android.app.Activity;

import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends TrackingFragment {

    public CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseFragmentActivity) activity;
        TAG = this.getClass().getName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.subscriptions.unsubscribe();
    }

}
