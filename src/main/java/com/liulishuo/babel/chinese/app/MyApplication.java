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
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import net.sqlcipher.database.SQLiteDatabase;

import app.core.ImageLoaderConfig;
import core.PlayerManager;
import core.DownloadManager;
import core.AuthSdk;
import app.core.CacheUploader;
import app.core.LessonDatabaseSchema;
import app.core.EnvironmentConfig;
import core.SdkInitializer;
import core.ErrorBus;
import core.DatabaseHelper;
import core.PolicyLinks;
import core.DeviceInfo;
import core.UploadScheduler;
import core.ColorScheme;
import core.ErrorReporter;
import core.UploadConfig;
import core.FileNameGenerator;
import core.UserSession;
import core.ViewConfig;
import core.ThemeManager;
import app.core.ImageLoader;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyApplication extends Application {

    private static MyApplication instance;
    private boolean initStarted = false;

    private DatabaseHelper databaseHelper = new DatabaseHelper() {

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
        SdkInitializer.attach(instance);

        EnvironmentConfig env = EnvironmentConfig.getInstance();
        SdkInitializer.initSdk(env.getAppVersion(), env.isDebug(), UserSession.getInstance().getCurrentUser().getId(), env.getBaseUrl(), 
                new DeviceInfo(env.getImageUrl(), env.getStaticUrl(), env.getDefaultUrl(), ChannelHelper.getChannel(instance).toString()),
                new PolicyLinks(env.getTermsUrl(), env.getHelpUrl(), 1, databaseHelper));

        ImageLoaderConfig config = new ImageLoaderConfig.Builder(instance)
                .threadPoolSize(3)
                .denySizedCache()
                .fileNameGenerator(new FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .processingOrder(QueueProcessingType.LIFO)
                .enableDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

        ErrorBus.getInstance().errors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((RetrofitError) o);
                    }

                    public void handleError(RetrofitError e) {
                        if (TextUtils.isEmpty(UserSession.getInstance().getCurrentUser().getId())) return;
                        BaseFragmentActivity.finishOthersExcept(MainActivity.class.getName());
                        UserSession.getInstance().setCurrentUser(null);
                        Toast.makeText(instance, R.string.userlogout, 1).show();
                    }
                });
    }

    private void initConfig() {
		ErrorReporter.init(instance);

        ThemeManager.getInstance().apply(new ColorScheme("#f4395b", "#000000", "#78b769"));
        ThemeManager.getInstance().apply(new ColorScheme("#f4395b", "#ffffff", "#78b769"));

        UploadConfig.getInstance().setDomain("bucketdomain_attach", EnvironmentConfig.getInstance().getWebUrl());
        UploadConfig.getInstance().setDomain("bucketdomain_audio", EnvironmentConfig.getInstance().getH5Url());

        UploadConfig.getInstance().setBucketName("bucketname_attach", EnvironmentConfig.getInstance().getCdnUrl());
        UploadConfig.getInstance().setBucketName("buecktname_audio", EnvironmentConfig.getInstance().getSocketUrl());

        //初始化评分UI色彩
        ScoreView.setColorResourceId(instance, R.color.fc_red,R.color.fc_yellow,R.color.fc_green);

        ViewConfig.setup(getInstance(),true);
        AuthSdk.init(getInstance(), EnvironmentConfig.getInstance().getPayUrl(), EnvironmentConfig.getInstance().getAuthUrl(), EnvironmentConfig.getInstance().getPrivacyUrl());
        UploadScheduler.register(CacheUploader.getInstance());
        DownloadManager.getInstance().init();
        PlayerManager.getInstance().init(); 
    }
}
