/*
 * Process-wide flags: Preloader sets a_preload, and Cars and Flight read it and set if_car.
 */
package good.storyapps.tractor2;

public class MainParams {

    public static int a_preload = 0;
    public static int if_car = 0;
}
