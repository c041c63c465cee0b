/*
 * Drives the app's screens in Robolectric by clicking their views, then checks the intents,
 * drawables, media players, toasts and preferences that result. Each test starts a screen with
 * start, or with follow to replay the intent a screen just fired, so the path from menu to car
 * picker to driving screen runs as a user would take it. Static fields on the screens persist
 * between tests, so reset restores them before each one. Main-looper time is advanced by hand to
 * step the background frame loop and media playback.
 */
package good.storyapps.tractor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The three screens driven as the app joins them: clicks on the layouts' own buttons and the intents they start. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Package the banner advertises; banner tests install and remove it and expect store links to
     * it.
     */
    private static final String PROMOTED = "good.storyapps.car_simulator2";
    /**
     * Both screens carry the same ad banner and get identical checks.
     */
    private static final List<Class<? extends Activity>> BANNER_SCREENS = Arrays.asList(Preloader.class, Cars.class);
    private Application app;

    @Before
    public void reset() {
        // Statics outlive a single test in the same JVM; with a_preload at 0, Cars and Flight send
        // the user to Preloader unless a test sets it to 1.
        MainParams.a_preload = 0;
        MainParams.if_car = 0;
        Cars.car = 1;
        Cars.lSettings = null;
        Preloader.lSettings = null;
        Flight.engine = null;
        Flight.honk = null;
        app = RuntimeEnvironment.getApplication();
        // Every media source reports a 1000 ms duration and no preparation delay, so honkPlays can
        // idle past the clip's end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // setup runs create, start and resume and makes the view visible, so click handlers and
        // banner checks act on a live screen.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts the screen that the activity asked for, with the intent it gave. */
    private static Activity follow(Activity from) throws Exception {
        // Takes the intent off the started-activity queue, so a later nextScreen or follow sees
        // the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the same intent on keeps any extras the caller added.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String nextScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so this fails on a button with
        // no handler.
        assertTrue(a.findViewById(id).performClick());
    }

    private static int banner(Activity a) {
        return a.findViewById(R.id.ads).getVisibility();
    }

    private static int image(Activity a, int id) {
        // The resource id the drawable was loaded from, so tests can compare it with R.drawable
        // values.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The background frame shown after the frame loop ran for ms more. */
    private static int frame(Activity flight, long ms) {
        // Runs each main-looper task due within ms; looper time accumulates, so successive calls
        // measure total time since the screen started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return image(flight, R.id.main_bg);
    }

    private static void assertEngine(int sound) {
        assertEquals(sound, shadowOf(Flight.engine).getSourceResId());
        assertTrue(Flight.engine.isLooping());
        assertTrue(Flight.engine.isPlaying());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(Preloader.LEVELS_, Context.MODE_PRIVATE);
    }

    private Flight flight() {
        // Flight redirects to Preloader unless a_preload is 1.
        MainParams.a_preload = 1;
        return start(Flight.class);
    }

    @Test
    public void launchShowsStartMenu() {
        Preloader menu = start(Preloader.class);
        // Opening the menu marks preload as done.
        assertEquals(1, MainParams.a_preload);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.more_games).getVisibility());
        assertEquals(View.VISIBLE, banner(menu));
    }

    @Test
    public void bannerRulesAtScreenStart() {
        MainParams.a_preload = 1;
        for (Class<? extends Activity> screen : BANNER_SCREENS) {
            // Three starting states per screen: a stored ADS_NEW_END hides the banner; ADS_NEW
            // without the promoted app shows it and drops the key; ADS_NEW with the app installed
            // hides it and records ADS_NEW_END.
            prefs().edit().clear().putString(Preloader.ADS_NEW_END, "0").commit();
            assertEquals(View.GONE, banner(start(screen)));

            prefs().edit().clear().putString(Preloader.ADS_NEW, "0").commit();
            assertEquals(View.VISIBLE, banner(start(screen)));
            assertFalse(prefs().contains(Preloader.ADS_NEW));

            prefs().edit().putString(Preloader.ADS_NEW, "0").commit();
            shadowOf(app.getPackageManager()).installPackage(packageInfo());
            assertEquals(View.GONE, banner(start(screen)));
            assertTrue(prefs().contains(Preloader.ADS_NEW_END));
            // Uninstall so the next screen in the loop starts without the promoted app.
            shadowOf(app.getPackageManager()).removePackage(PROMOTED);
        }
    }

    private static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PROMOTED;
        return info;
    }

    @Test
    public void bannerAnswers() {
        MainParams.a_preload = 1;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so it can be restored after the offline case.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        for (Class<? extends Activity> screen : BANNER_SCREENS) {
            prefs().edit().clear().commit();
            Activity a = start(screen);
            // ads_no hides the banner in place.
            click(a, R.id.ads_no);
            assertEquals(View.GONE, banner(a));

            a = start(screen);
            click(a, R.id.ads_yes);
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // With a network and a resolvable intent, ads_yes opens the store page of the promoted
            // package, stores ADS_NEW and shows the loading toast.
            assertEquals("market://details?id=" + PROMOTED, store.getDataString());
            assertTrue(prefs().contains(Preloader.ADS_NEW));
            assertEquals(app.getString(R.string.loading), ShadowToast.getTextOfLatestToast());

            prefs().edit().clear().commit();
            // With activity checking on, startActivity throws when nothing resolves the intent, so
            // this click takes the failure path: banner hidden, faulte toast, no ADS_NEW stored.
            shadowOf(app).checkActivities(true);
            a = start(screen);
            click(a, R.id.ads_yes);
            shadowOf(app).checkActivities(false);
            assertEquals(View.GONE, banner(a));
            assertEquals(app.getString(R.string.faulte), ShadowToast.getTextOfLatestToast());
            assertFalse(prefs().contains(Preloader.ADS_NEW));

            // No active network: the click should hide the banner and show no_internet; the
            // network is put back so the next screen in the loop has it.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            a = start(screen);
            click(a, R.id.ads_yes);
            shadowOf(connectivity).setActiveNetworkInfo(network);
            assertEquals(View.GONE, banner(a));
            assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void startOpensCars() {
        Preloader menu = start(Preloader.class);
        click(menu, R.id.start);
        assertEquals(Cars.class.getName(), nextScreen(menu));
    }

    @Test
    public void moreGamesSearchesTheStore() {
        Preloader menu = start(Preloader.class);
        click(menu, R.id.more_games);
        Intent more = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://search?q=pub:GoodStoryApps", more.getDataString());

        // Same failure path for the search link: no resolvable activity gives the faulte toast.
        shadowOf(app).checkActivities(true);
        click(menu, R.id.more_games);
        shadowOf(app).checkActivities(false);
        assertEquals(app.getString(R.string.faulte), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnMenuGoesHome() {
        Preloader menu = start(Preloader.class);
        menu.onBackPressed();
        Intent home = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        // Back on the menu starts the home screen, not the previous activity.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void choosingACarDrivesIt() throws Exception {
        Preloader menu = start(Preloader.class);
        click(menu, R.id.start);
        Activity cars = follow(menu);
        click(cars, R.id.car2);
        // The chosen car is kept in a static that Flight shows once opened.
        assertEquals(2, Cars.car);
        Activity flight = follow(cars);

        assertEquals(R.drawable.car2, image(flight, R.id.whatcar));
        assertEquals(R.drawable.day, image(flight, R.id.weather));
        assertEngine(R.raw.car_normal);
        // Cumulative looper time 300, 450, 600, 750, 900 ms: at normal speed bg1_1 holds through
        // 450, bg1_2 through 750 and bg1_1 returns at 900, one frame every 300 ms.
        assertEquals(R.drawable.bg1_1, frame(flight, 300));
        assertEquals(R.drawable.bg1_1, frame(flight, 150));
        assertEquals(R.drawable.bg1_2, frame(flight, 150));
        assertEquals(R.drawable.bg1_2, frame(flight, 150));
        assertEquals(R.drawable.bg1_1, frame(flight, 150));
    }

    @Test
    public void screensWithoutPreloadRestartIt() {
        // a_preload is still 0 from reset, so each screen at once starts Preloader.
        assertEquals(Preloader.class.getName(), nextScreen(start(Cars.class)));
        assertEquals(Preloader.class.getName(), nextScreen(start(Flight.class)));
    }

    @Test
    public void backOnCarsOpensMenu() {
        MainParams.a_preload = 1;
        Cars cars = start(Cars.class);
        // Both the on-screen back button and the system back lead to the menu.
        click(cars, R.id.back);
        assertEquals(Preloader.class.getName(), nextScreen(cars));
        cars.onBackPressed();
        assertEquals(Preloader.class.getName(), nextScreen(cars));
    }

    @Test
    public void honkPlays() {
        Flight flight = flight();
        click(flight, R.id.func2);
        assertEquals(R.raw.honk, shadowOf(Flight.honk).getSourceResId());
        assertTrue(Flight.honk.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // END means the player was released once the 1000 ms clip finished.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(Flight.honk).getState());
    }

    @Test
    public void speedToggles() {
        Flight flight = flight();
        MediaPlayer normal = Flight.engine;
        click(flight, R.id.func3);
        // func3 releases the normal engine before the speed engine starts.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(normal).getState());
        assertEngine(R.raw.car_speed);
        // At speed, frames flip faster: bg1_1 at 350, bg1_2 at 400, bg1_1 again at 500 ms of total
        // time.
        assertEquals(R.drawable.bg1_1, frame(flight, 300));
        assertEquals(R.drawable.bg1_1, frame(flight, 50));
        assertEquals(R.drawable.bg1_2, frame(flight, 50));
        assertEquals(R.drawable.bg1_1, frame(flight, 100));

        MediaPlayer fast = Flight.engine;
        click(flight, R.id.func3);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fast).getState());
        assertEngine(R.raw.car_normal);
        // Back at normal speed from 500 ms: bg1_2 at 600 and 750, bg1_1 at 900, the 300 ms pace
        // again.
        assertEquals(R.drawable.bg1_2, frame(flight, 100));
        assertEquals(R.drawable.bg1_2, frame(flight, 150));
        assertEquals(R.drawable.bg1_1, frame(flight, 150));
    }

    @Test
    public void weatherCycles() {
        Flight flight = flight();
        // Four clicks from the day start cycle through night, smoke and o_night back to day.
        for (int weather : new int[] {R.drawable.night, R.drawable.smoke, R.drawable.o_night, R.drawable.day}) {
            click(flight, R.id.func4);
            assertEquals(weather, image(flight, R.id.weather));
        }
    }

    @Test
    public void leavingFlightStopsEngine() {
        Flight flight = flight();
        click(flight, R.id.back);
        MediaPlayer first = Flight.engine;
        // back stops the engine without releasing it: STOPPED, not END.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(first).getState());
        assertEquals(Cars.class.getName(), nextScreen(flight));

        // A fresh Flight, set up then paused: starting it releases the previous static engine, and
        // pausing stops the new one.
        ActivityController<Flight> again = Robolectric.buildActivity(Flight.class).setup().pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(Flight.engine).getState());
        // While paused the frame loop does not advance, so 750 ms leaves bg1_1; after resume
        // another 750 ms brings bg1_2.
        assertEquals(R.drawable.bg1_1, frame(again.get(), 750));
        again.resume();
        assertEquals(R.drawable.bg1_2, frame(again.get(), 750));
    }
}
