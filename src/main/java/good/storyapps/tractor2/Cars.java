/*
 * Car-picking screen that also shows a panel promoting another app. onCreate sends the user to
 * Preloader when MainParams.a_preload is 0; otherwise it samples connectivity once and opens the
 * shared preferences file. onStart then reads two preference keys to decide whether the panel
 * stays visible, and ads_game writes the first of them once the store page has been opened.
 * choose_car stores the chosen number in the static car field and opens Flight, which reads it on
 * creation.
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

public class Cars  extends Activity {
    /**
     * Read by Flight when it is created; keeps its last value between visits and starts at 1.
     */
    public static int car = 1;
    public static final String LEVELS_ = "levels_params"; //преференсы для сохранения уровней
    public static SharedPreferences lSettings;
    /**
     * Set once the store page for the other app has been opened; onStart either upgrades it to
     * ADS_NEW_END or removes it.
     */
    public static final String ADS_NEW = "adsnew_open";
    /**
     * Once present, the panel is hidden on every start; nothing in this class removes it.
     */
    public static final String ADS_NEW_END = "adsnewend_open";
    InternetConnect int_connect;
    /**
     * Sampled only in onCreate, so a connection gained or lost later is not seen by ads_game.
     */
    Boolean if_internet_ok = false;
    SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planes);

        // The restart branch leaves the instance fields int_connect and editor null.
        if( MainParams.a_preload==0) {
            //требуется перезапуска программы
            Intent go_back = new Intent(this, Preloader.class);
            startActivity(go_back);
        }else {


            int_connect = new InternetConnect(getApplicationContext());
            if_internet_ok = int_connect.isConnectingToInternet();

            lSettings = getSharedPreferences(LEVELS_, MODE_PRIVATE);
            editor = lSettings.edit();

            // Flight sets the same flag to 1 in its onCreate.
            MainParams.if_car = 0;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Any NullPointerException here, for instance from editor left null by the restart branch
        // of onCreate, sends the user to Preloader instead.
        try {
            if (lSettings.contains(ADS_NEW_END)) {
                final LinearLayout adsHolder = findViewById(getResources().getIdentifier("ads", "id", getPackageName()));
                adsHolder.setVisibility(View.GONE);

            } else if (lSettings.contains(ADS_NEW)) {
                // ADS_NEW with the package installed becomes the permanent ADS_NEW_END; without
                // the package the flag is dropped, so the panel shows again and can be offered
                // again.
                if (isPackageInstalled(this, "good.storyapps.car_simulator2")) {

                    editor.putString(ADS_NEW_END, "0");

                    final LinearLayout adsHolder = findViewById(getResources().getIdentifier("ads", "id", getPackageName()));
                    adsHolder.setVisibility(View.GONE);

                } else {
                    editor.remove(ADS_NEW);
                }

                // One apply covers whichever change the branch above made to the editor; apply
                // writes asynchronously.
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

                // The store URI is opened only when onCreate saw a connection; ADS_NEW is written
                // only if an activity accepted the intent.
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
     * getPackageInfo throws NameNotFoundException for a package absent from the device, which
     * becomes false; flags 0 asks for no extra details.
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

    public void choose_car(View v) {

        // An id other than the four car buttons leaves car at its previous value, and Flight still
        // opens.
        switch (v.getId()) {
            case R.id.car1:
                car = 1;
                break;
            case R.id.car2:
                car = 2;
                break;
            case R.id.car3:
                car = 3;
                break;
            case R.id.car4:
                car = 4;
                break;
        }

        start();
    }

    public void start() {
        Intent go_start = new Intent(this, Flight.class);
        startActivity(go_start);
    }

    /**
     * Opens a new Preloader rather than finishing this screen; onBackPressed does the same and
     * skips super, so Back never closes this screen directly.
     */
    public void back(View v) {
        Intent go_start = new Intent(this, Preloader.class);
        startActivity(go_start);
    }

    @Override
    public void onBackPressed() {
        Intent go_start = new Intent(this, Preloader.class);
        startActivity(go_start);
    }
}
