/*
 * Entry menu that marks the app as started and offers the same promotion panel as Cars. onCreate
 * sets MainParams.a_preload to 1, which Cars and Flight check before doing any work, samples
 * connectivity once and opens the preferences file. onStart and ads_game keep the panel state in
 * the keys ADS_NEW and ADS_NEW_END exactly as Cars does, using this class's own static lSettings.
 * start opens the car picker, more_games opens a store search, and Back sends the user to the home
 * screen.
 */
package good.storyapps.tractor2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Preloader extends Activity {

    public static final String LEVELS_ = "levels_params"; //преференсы для сохранения уровней
    /**
     * A separate static from Cars.lSettings, but opened on the same file name, so both see the
     * same keys.
     */
    public static SharedPreferences lSettings;
    public static final String ADS_NEW = "adsnew_open";
    public static final String ADS_NEW_END = "adsnewend_open";
    InternetConnect int_connect;
    Boolean if_internet_ok = false;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_menu);


        // Set first, so Cars and Flight opened from here skip their restart branch.
        MainParams.a_preload = 1;

        int_connect = new InternetConnect(getApplicationContext());
        if_internet_ok = int_connect.isConnectingToInternet();

        lSettings = getSharedPreferences(LEVELS_, MODE_PRIVATE);
        editor = lSettings.edit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onCreate here always sets lSettings and editor, so the catch only handles a null from
        // elsewhere, such as findViewById finding no ads view; it then starts another Preloader on
        // top of this one.
        try {
            if (lSettings.contains(ADS_NEW_END)) {
                final LinearLayout adsHolder = findViewById(getResources().getIdentifier("ads", "id", getPackageName()));
                adsHolder.setVisibility(View.GONE);

            } else if (lSettings.contains(ADS_NEW)) {
                // An installed target package turns the opened-store flag into the permanent
                // ADS_NEW_END; a missing one clears ADS_NEW so the panel appears again on the next
                // start.
                if (isPackageInstalled(this, "good.storyapps.car_simulator2")) {

                    editor.putString(ADS_NEW_END, "0");

                    final LinearLayout adsHolder = findViewById(getResources().getIdentifier("ads", "id", getPackageName()));
                    adsHolder.setVisibility(View.GONE);

                } else {
                    editor.remove(ADS_NEW);
                }

                editor.apply();
            }
        } catch (NullPointerException e) {
            //требуется перезапуска программы
            Intent pre_menu = new Intent(this, Preloader.class);
            startActivity(pre_menu);
        }
    }

    public void ads_game(View v){
        switch (v.getId()) {
            case R.id.ads_no: {
                final LinearLayout adsHolder = findViewById(getResources().getIdentifier("ads", "id", getPackageName()));
                adsHolder.setVisibility(View.GONE);
            }break;
            case R.id.ads_yes: {

                // if_internet_ok comes from onCreate only. ADS_NEW is recorded after startActivity
                // returns, so when no store app handles the link it stays unset and the panel is
                // just hidden.
                if (if_internet_ok) {
                    Intent go_away = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=good.storyapps.car_simulator2"));
                    try {
                        startActivity(go_away);
                        editor.putString(ADS_NEW, "0");
                        editor.apply();
                        Toast.makeText(this, getResources().getString(R.string.loading), Toast.LENGTH_LONG).show();
                    } catch (ActivityNotFoundException e) {
                        final LinearLayout adsHolder = findViewById(getResources().getIdentifier("ads", "id", getPackageName()));
                        adsHolder.setVisibility(View.GONE);
                        Toast.makeText(this, getResources().getString(R.string.faulte), Toast.LENGTH_LONG).show();
                    }
                }else{
                    final LinearLayout adsHolder = findViewById(getResources().getIdentifier("ads", "id", getPackageName()));
                    adsHolder.setVisibility(View.GONE);
                    Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }break;
        }
    }
    /**
     * Returns false only when getPackageInfo throws NameNotFoundException; the same logic as
     * Cars.isPackageInstalled.
     */
    public static boolean isPackageInstalled(Context context, String packageName){
        PackageManager packMgmr = context.getPackageManager();
        try {
            packMgmr.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            //if the package is not present on the device
            return false;
        }
        return true;
    }

    public void start(View v) {
        Intent go_start = new Intent(this, Cars.class);
        startActivity(go_start);
    }

    public void more_games(View v) {
        // Store search URI; without an app that handles market links, startActivity throws and
        // only a toast is shown.
        Intent go_more = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:GoodStoryApps"));
        try {
            startActivity(go_more);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.faulte), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes to the home screen instead of calling super, so this activity stays in its task
        // instead of being finished.
        Intent intent = new Intent(Intent.ACTION_MAIN);  //Mention action of intent
        intent.addCategory(Intent.CATEGORY_HOME);             //Mention category of intent
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //Mentioning flag for intent.
        startActivity(intent);


    }
}
