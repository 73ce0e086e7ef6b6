/*
 * Application subclass that keeps a static handle to itself, installs MultiDex before anything
 * else loads, and offers a one-time asynchronous setup. initAsync runs initServices on the main
 * thread and, once that emits, runs initConfig on a new thread. AppInitializer, the image loader
 * and the auth-error listener are therefore in place before the theme, storage settings and upload
 * setup. The initStarted flag is set as soon as initAsync is called, not when the work runs, so
 * any later call just returns a single null.
 */
package com.liulishuo.babel.chinese.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.activity.MainActivity;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.uicontrol.widget.ScoreView;
import com.liulishuo.block.umeng.ChannelHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import android.database.sqlite.SQLiteDatabase;

import app.core.AppInitializer;
import app.core.AuthErrorHandler;
import app.core.CacheUploader;
import app.core.ColorScheme;
import app.core.ConnectionConfig;
import app.core.DatabaseConfig;
import app.core.EnvironmentConfig;
import app.core.LessonDatabaseSchema;
import app.core.OssClientProvider;
import app.core.SettingsCache;
import app.core.SqlSchemaCallback;
import app.core.ThemeManager;
import app.core.UploadScheduler;
import app.core.UserSession;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so it is null before the Application has been created.
     */
    private static MyApplication instance;
    private boolean initStarted = false;

    /**
     * Passed to DatabaseConfig with schema version 1; creating the tables is left to
     * LessonDatabaseSchema.
     */
    private SqlSchemaCallback databaseHelper = new SqlSchemaCallback() {

        @Override
        public void onCreate(SQLiteDatabase db) {
            LessonDatabaseSchema.getInstance().onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };

	public static MyApplication getInstance(){
		return instance;
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Has to run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

    public boolean isInitStarted() {
        return initStarted;
    }

    public Observable<Object> initAsync() {
        if (initStarted) {
            return Observable.just(null);
        }
        initStarted = true;

        // services on the main thread first, then the remaining setup on a background thread
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                initServices();
                subscriber.onNext(null);
            }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .flatMap(new Func1<Object, Observable<?>>() {
            @Override
            public Observable<?> call(Object o) {
                return Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        initConfig();
                        subscriber.onNext(null);
                    }
                })
                .subscribeOn(Schedulers.newThread());
            }
        });
    }

    private void initServices() {
        // The context is set before init, which receives the current user id, the install channel
        // inside the connection config, and the database config.
        AppInitializer.setContext(instance);

        EnvironmentConfig env = EnvironmentConfig.getInstance();
        AppInitializer.init(env.getAppName(), env.isDebug(), UserSession.getInstance().getCurrentUser().getId(), env.getBaseUrl(), 
                new ConnectionConfig(env.getUmsConfigUrl(), env.getUmsPassword(), env.getUmsErrorUrl(), ChannelHelper.getChannel(instance).toString()),
                new DatabaseConfig(env.getDatabaseName(), env.getDatabaseDescription(), 1, databaseHelper));

        // Three loader threads, a disk cache of 50 * 1024 * 1024 = 52,428,800 bytes with
        // MD5-hashed file names, and LIFO ordering so the most recently requested image loads
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(instance)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

        // Auth errors are handled on the main thread because the handler closes activities and
        // shows a toast.
        AuthErrorHandler.getInstance().getErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((RetrofitError) o);
                    }

                    public void handleError(RetrofitError e) {
                        // With no logged-in user id the error is ignored; TextUtils.isEmpty treats
                        // null and empty the same way.
                        if (TextUtils.isEmpty(UserSession.getInstance().getCurrentUser().getId())) return;
                        // Otherwise every activity except MainActivity is closed and the session
                        // user is cleared before the logout message appears.
                        BaseFragmentActivity.finishOthersExcept(MainActivity.class.getName());
                        UserSession.getInstance().setCurrentUser(null);
                        Toast.makeText(instance, R.string.userlogout, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void initConfig() {
        ThemeManager.getInstance().apply(new ColorScheme("#f4395b", "#000000", "#78b769"));
        ThemeManager.getInstance().apply(new ColorScheme("#f4395b", "#ffffff", "#78b769"));

        // Bucket domains and names are copied from EnvironmentConfig into SettingsCache under
        // fixed keys, so they can be looked up later.
        SettingsCache.getInstance().putValue("bucketdomain_attach", EnvironmentConfig.getInstance().getAttachBucketDomain());
        SettingsCache.getInstance().putValue("bucketdomain_audio", EnvironmentConfig.getInstance().getAudioBucketDomain());

        SettingsCache.getInstance().putValue("bucketname_attach", EnvironmentConfig.getInstance().getAttachBucketName());
        SettingsCache.getInstance().putValue("bucketname_audio", EnvironmentConfig.getInstance().getAudioBucketName());

        //初始化评分UI色彩
        ScoreView.setColorResourceId(instance, R.color.fc_red,R.color.fc_yellow,R.color.fc_green);

        // The OSS client is set up before the cache uploader is registered with the upload
        // scheduler.
        OssClientProvider.init(getInstance(), EnvironmentConfig.getInstance().getOssAccessKey(), EnvironmentConfig.getInstance().getOssSecretKey(), EnvironmentConfig.getInstance().getOssBucket());
        UploadScheduler.register(CacheUploader.getInstance());
    }
}
