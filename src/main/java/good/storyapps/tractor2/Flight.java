/*
 * Driving screen: it shows the car picked in Cars, animates a two-frame background on a Handler
 * and loops an engine sound in a static MediaPlayer. Buttons routed to func_car play a horn,
 * switch between normal and fast mode, which changes both the frame delay and the engine sound,
 * and cycle the weather overlay. onPause cancels the loop and stops the engine, and onResume
 * restarts both, rebuilding the player with the sound that matches speed. The screen runs only
 * after Preloader has set MainParams.a_preload; otherwise it sends the user there.
 */
package good.storyapps.tractor2;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

/**
 * Driving screen. It reads Cars.car once, on creation.
 */
public class Flight extends Activity {
    /**
     * Never changed: the loop carries the current frame in its own parameter, so every restart
     * from onResume begins at frame 1.
     */
    int frame=1;
    /**
     * Weather step 1 to 4, matching the overlay; starts at 1 because set_car_weather shows day.
     */
    int weather=1;
    /**
     * Milliseconds between background frames: 300 in normal mode, 100 in fast mode. At 300 a full
     * two-frame cycle lasts 600 ms, at 100 it lasts 200 ms.
     */
    int frameDelay=300;
    /**
     * Scratch slot for the drawable id looked up last; each use overwrites it.
     */
    int imgID = 0;
    /**
     * 0 is normal mode, 1 is fast; onResume uses it to pick the engine sound.
     */
    int speed = 0;
    /**
     * Static, so the player outlives this screen instance; start_func releases whatever an earlier
     * instance left here.
     */
    public static MediaPlayer engine;
    public static MediaPlayer honk;
    /**
     * Runs the background frame loop; its callbacks are removed in onPause.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight);

        // Set before the a_preload check, so it is 1 even when the restart branch runs.
        MainParams.if_car = 1;

        if( MainParams.a_preload ==0) {
            //требуется перезапуска программы
            Intent go_back = new Intent(this, Preloader.class);
            startActivity(go_back);
        }else {
            start_func();
        }
    }

    private void start_func(){
        set_car_weather(Cars.car);
        // Passes the field frame, which is 1, as the first frame to show.
        start(frame);

        // The player left by an earlier driving screen is already stopped.
        if (engine!=null) {
            engine.release();
        }
        // Loops car_normal because speed starts at 0.
        engine = MediaPlayer.create(this, R.raw.car_normal);
        engine.setVolume(100,100);
        engine.setLooping(true);
        engine.start();
    }

    /**
     * Car N shows drawable carN. Values outside 1–4 leave the car image as it is in the layout.
     */
    private void set_car_weather(int car){
        switch(car){
            case 1:
                imgID = getResources().getIdentifier("car1", "drawable", getPackageName());
                ImageView iView1 = findViewById(getResources().getIdentifier("whatcar", "id", getPackageName()));
                iView1.setImageResource(imgID);

                break;
            case 2:
                imgID = getResources().getIdentifier("car2", "drawable", getPackageName());
                ImageView iView2 = findViewById(getResources().getIdentifier("whatcar", "id", getPackageName()));
                iView2.setImageResource(imgID);
                break;
            case 3:
                imgID = getResources().getIdentifier("car3", "drawable", getPackageName());
                ImageView iView3 = findViewById(getResources().getIdentifier("whatcar", "id", getPackageName()));
                iView3.setImageResource(imgID);
                break;
            case 4:
                imgID = getResources().getIdentifier("car4", "drawable", getPackageName());
                ImageView iView4 = findViewById(getResources().getIdentifier("whatcar", "id", getPackageName()));
                iView4.setImageResource(imgID);
                break;
        }

        // The overlay is reset to day so it agrees with weather starting at 1.
        imgID = getResources().getIdentifier("day", "drawable", getPackageName());
        ImageView iViewW3 = findViewById(getResources().getIdentifier("weather", "id", getPackageName()));
        iViewW3.setImageResource(imgID);
    }

    /**
     * Each tick swaps frames 1 and 2 and posts the next tick, so the background animates by
     * itself. frameDelay is read when each tick is posted, so a speed change takes effect from the
     * next frame.
     */
    private void start(final int frame){

        // The Runnable captures the parameter frame, not the field; a value other than 1 or 2
        // would end the loop, since nothing is reposted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (frame) {
                    case 1:
                        imgID = getResources().getIdentifier("bg1_1", "drawable", getPackageName());
                        ImageView iView = findViewById(getResources().getIdentifier("main_bg", "id", getPackageName()));
                        iView.setImageResource(imgID);
                        start(2);
                        break;
                    case 2:
                        imgID = getResources().getIdentifier("bg1_2", "drawable", getPackageName());
                        ImageView iView2 = findViewById(getResources().getIdentifier("main_bg", "id", getPackageName()));
                        iView2.setImageResource(imgID);
                        start(1);
                        break;
                }
            }
        }, frameDelay);
    }

    public void func_car(View v){
        switch (v.getId()) {
            //сигнал
            case R.id.func2: {

                // A new player is created on every honk and released when it has played.
                honk = MediaPlayer.create(this, R.raw.honk);
                honk.setVolume(100,100);
                honk.setOnCompletionListener(MediaPlayer::release);
                honk.start();
            }break;
            //скорость
            case R.id.func3: {
                // Toggles speed. The old loop is stopped and released before engine is reassigned;
                // otherwise both engine sounds would play together.
                if (speed==0) {
                    // Fast mode: frameDelay 100 applies from the tick after the one already
                    // posted.
                    speed=1;
                    frameDelay=100;
                    if (engine!=null) {
                        engine.stop();
                        engine.release();
                    }
                    engine = MediaPlayer.create(this, R.raw.car_speed);
                    engine.setVolume(100,100);
                    engine.setLooping(true);
                    engine.start();
                }else{
                    speed=0;
                    frameDelay=300;
                    if (engine!=null) {
                        engine.stop();
                        engine.release();
                    }
                    engine = MediaPlayer.create(this, R.raw.car_normal);
                    engine.setVolume(100,100);
                    engine.setLooping(true);
                    engine.start();
                }

            }break;
            //погода
            case R.id.func4: {

                // Each tap moves one step, day, night, smoke, o_night and back to day, changing
                // the weather value and the drawable together.
                switch(weather){

                    case 1: {
                        weather = 2;
                        imgID = getResources().getIdentifier("night", "drawable", getPackageName());
                        ImageView iViewW = findViewById(getResources().getIdentifier("weather", "id", getPackageName()));
                        iViewW.setImageResource(imgID);
                    }break;
                    case 2: {
                        weather = 3;
                        imgID = getResources().getIdentifier("smoke", "drawable", getPackageName());
                        ImageView iViewW2 = findViewById(getResources().getIdentifier("weather", "id", getPackageName()));
                        iViewW2.setImageResource(imgID);
                    }break;
                    case 3: {
                        weather = 4;
                        imgID = getResources().getIdentifier("o_night", "drawable", getPackageName());
                        ImageView iViewW3 = findViewById(getResources().getIdentifier("weather", "id", getPackageName()));
                        iViewW3.setImageResource(imgID);
                    }break;
                    case 4: {
                        weather = 1;
                        imgID = getResources().getIdentifier("day", "drawable", getPackageName());
                        ImageView iViewW3 = findViewById(getResources().getIdentifier("weather", "id", getPackageName()));
                        iViewW3.setImageResource(imgID);
                    }break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A null token removes every pending callback and message of this handler, which ends the
        // frame loop.
        handler.removeCallbacksAndMessages(null);
        // engine may be null if onCreate took the restart branch.
        if (engine!=null) {
            // Only stopped, not released; a stopped MediaPlayer must be prepared again before it
            // can start, which is why onResume builds a new one.
            engine.stop();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Frame loop and engine start again after onPause; on a new screen both are already running.
        handler.removeCallbacksAndMessages(null);
        start(frame);
        // A player that is still playing is left alone, so the first onResume after onCreate keeps
        // the sound started there; isPlaying is false after the stop in onPause.
        if (engine!=null && !engine.isPlaying()) {
            engine.release();
            // Choosing the sound from speed keeps fast mode across a pause.
            engine = MediaPlayer.create(this, speed==0 ? R.raw.car_normal : R.raw.car_speed);
            engine.setVolume(100,100);
            engine.setLooping(true);
            engine.start();
        }
    }

    /**
     * Stops the engine and opens a new Cars screen without finishing this one; the stopped player
     * stays in engine until the next start_func or onResume releases it.
     */
    public void back(View v){

        if (engine!=null) {
            engine.stop();
        }
        Intent go_start = new Intent(this, Cars.class);
        startActivity(go_start);
    }
}
