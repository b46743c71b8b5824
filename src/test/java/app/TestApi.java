package app;

import android.os.Looper;

import app.util.Prefs;
import app.util.Session;

import java.io.IOException;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stub.ApiStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test harness: the API stand-in on a free port of 127.0.0.1, the app's hosts pointed at it, and
 * requests run at once on the calling thread (io and main-thread schedulers are immediate).
 */
public class TestApi {
    private static ApiStubServer server;

    /** Once per Robolectric sandbox, from TestApp.onCreate, before any test code loads ApiConfig. */
    public static synchronized void startServer() {
        // A second call in the same sandbox keeps the running server.
        if (server != null)
            return;
        try {
            // Port 0 lets the system pick a free port.
            server = ApiStubServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Hosts without a trailing slash, as the code gives its own.
        String host = server.url().substring(0, server.url().length() - 1);
        System.setProperty("api.host", host);
        // Same server, other host name: only the main API host gets the token headers.
        System.setProperty("shop.host", host.replace("127.0.0.1", "localhost"));
        System.setProperty("web.host", host + "/web");
        // ApiConfig reads them once per sandbox: load it now, before another sandbox's server moves them.
        if (!host.equals(app.api.ApiConfig.apiHost))
            throw new IllegalStateException("ApiConfig was loaded before the stand-in started");
    }

    public static synchronized ApiStubServer start() {
        startServer();
        server.reset();
        // The menu replaces the web host with the user's web domain; each test starts from the setting.
        app.api.ApiConfig.baseUrl = server.url() + "web";
        Session.clear();
        Prefs.remove("login_password");
        Prefs.remove("login_password_remember");
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        // The schedulers hook can be registered only once per plugin instance, so the plugins are
        // reset first; AndroidSchedulers.reset then drops the main scheduler it had cached.
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        AndroidSchedulers.reset();
        return server;
    }

    public static ApiStubServer server() {
        return server;
    }

    /** Stores the session that a successful login of this stand-in user stores. */
    public static void login(String mobile, String password) {
        app.model.ApiResponse<app.model.UserInfo> response = app.api.ApiConfig.getApiService()
                .login(mobile, password, "android").toBlocking().first();
        Session.setToken(response.data.token);
        Session.setUser(response.data);
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
