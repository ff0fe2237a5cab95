/*
 * Reads the default display's pixel height, width and density once, at construction, and registers
 * the instance with the Settings singleton so other code can read the values from there.
 * getSizeFont derives a text size from the height through dp2px.
 */
package tech.jalrenex.mg.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import tech.jalrenex.mg.core.data.Settings;

public class DisplayInfo {
    private int screen_height = 0;
    private int screen_width = 0;
    private float mDensity;
    private DisplayMetrics displayMetrics;

    public DisplayInfo(Context context){
        getDisplayHeightWidth(context);
    }

    /**
     * If either side reads as zero, the metrics are read again through the Activity's window
     * manager; that retry casts the context, so it then must be an Activity. The instance is
     * registered in Settings on every run.
     */
    void getDisplayHeightWidth(Context context){
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        screen_height = displayMetrics.heightPixels;
        screen_width = displayMetrics.widthPixels;
        mDensity = displayMetrics.density;

        if (screen_height == 0 || screen_width == 0) {
            getDisplayHeightWidth2(context);
        }

        Settings.getInstance().setDisplayInfo(this);
    }

    private void getDisplayHeightWidth2(Context context) {
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        screen_width = displayMetrics.widthPixels;
        screen_height = displayMetrics.heightPixels;
    }

    public int getDisplayHeight(){
        return screen_height;
    }
    public int getDisplayWidth(){
        return screen_width;
    }

    /**
     * Divides the argument by the density: 90 at density 3 gives 30.
     */
    public float dp2px(int px) {
        return px / mDensity;
    }

    /**
     * The height is divided by 25 in integers before dp2px: a height of 1920 at density 3 gives
     * 76, then about 25.33.
     */
    public float getSizeFont() {
        return dp2px(this.screen_height / 25);
    }

}
