package com.liulishuo.block.llsframe.activity;

import rx.subscriptions.CompositeSubscription;

/**
 * An activity that ends the subscriptions it started when it is destroyed.
 */
public abstract class SubscriptionBaseFragmentActivity extends BaseFragmentActivity {

    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
