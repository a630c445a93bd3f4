/*
 * Turns raw sensor angles into one callback per change between portrait and landscape. The state
 * starts as portrait and flips only when an angle falls inside the other orientation's band.
 * startWatch creates the sensor listener once and enables it, and stopWatch disables it. destroy
 * also drops the listener, so the next startWatch builds a new one.
 */
package com.rallevel.player.utils;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 屏幕方向监听：横竖屏之间转动时回调
 */
public class OrientationWatchDog {

    private final Context context;
    private OrientationEventListener orientationEventListener;
    private OnOrientationListener orientationListener;
    /**
     * This is not reset by stopWatch or destroy, so watching resumes from the last orientation
     * seen.
     */
    private Orientation lastOrientation = Orientation.Port;

    private enum Orientation {
        Port, Land
    }

    public OrientationWatchDog(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startWatch() {
        if (orientationEventListener == null) {
            orientationEventListener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    // Landscape bands are 60–120 and 240–300 degrees; portrait bands are below 30,
                    // above 330 and 150–210. An angle in a gap, such as 45, changes nothing, so
                    // small wobbles near a boundary do not toggle the state. Both callbacks are
                    // always passed true.
                    boolean isLand = (orientation > 60 && orientation < 120) || (orientation > 240 && orientation < 300);
                    boolean isPort = orientation < 30 || orientation > 330 || (orientation > 150 && orientation < 210);
                    if (isLand && lastOrientation == Orientation.Port) {
                        lastOrientation = Orientation.Land;
                        if (orientationListener != null) {
                            orientationListener.changedToLandScape(true);
                        }
                    } else if (isPort && lastOrientation == Orientation.Land) {
                        lastOrientation = Orientation.Port;
                        if (orientationListener != null) {
                            orientationListener.changedToPortrait(true);
                        }
                    }
                }
            };
        }
        orientationEventListener.enable();
    }

    public void stopWatch() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    public void destroy() {
        stopWatch();
        orientationEventListener = null;
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        this.orientationListener = listener;
    }

    public interface OnOrientationListener {
        void changedToLandScape(boolean fromPort);

        void changedToPortrait(boolean fromLand);
    }
}
