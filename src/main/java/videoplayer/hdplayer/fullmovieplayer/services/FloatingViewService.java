/*
 * Plays one video from a list inside a small floating window that is drawn over other apps.
 * onCreate inflates the layout and adds it as an overlay window. onStartCommand then reads the
 * list and index from the intent, starts playback and begins progressUpdater, which reposts itself
 * on videoView every 100 ms. Single taps go through gestureDetector to SingleTapListener, which
 * toggles the controls and overlay image and schedules hideControlsTask to hide them 5 seconds
 * later. onDestroy removes the window.
 */
package videoplayer.hdplayer.fullmovieplayer.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import core.strings.lookup.StringLookup;
import media.library.data.model.MediaItem;
import videoplayer.hdplayer.fullmovieplayer.R;

import java.util.ArrayList;

public class FloatingViewService extends Service {


    public ArrayList<MediaItem> items;
    public int currentIndex;
    public View controlsView;
    /**
     * Hides the controls and the overlay image together, but only if the controls are showing. It
     * is posted on controlsView so that each tap can cancel and reschedule it.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (controlsView.getVisibility() == View.VISIBLE) {
                    overlayImage.setVisibility(View.GONE);
                    controlsView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public SeekBar seekBar;
    /**
     * Assigned in a field initializer, so it exists before the constructor passes it to
     * gestureDetector.
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = new SingleTapListener();
    public GestureDetector gestureDetector;
    // Refreshes the seek bar and the elapsed time text every 100 ms.
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            String text;
            double current;
            try {
                // Clears any pending run first, so a second call, such as from another start
                // command, does not start a second parallel loop.
                videoView.removeCallbacks(progressUpdater);
                current = videoView.getCurrentPosition();
                // While the position is 0, before playback begins, the seek bar is left unchanged.
                if (current > 0) {
                    seekBar.setMax(videoView.getDuration());
                    seekBar.setProgress((int) current);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here ends the loop, because the repost happens only at the end.
                return;
            }
            try {
                // Example: at 3,725,000 ms, hours is 1 and withinHour is 125,000, giving minutes 2
                // and seconds 5; at 125,000 ms, hours is 0 and the two-field format gives the same
                // minutes and seconds.
                int hours = (int) (current / 3600000);
                try {
                    double hourMillis = 3600000;
                    double withinHour = current % hourMillis;
                    double minuteMillis = 60000;
                    int minutes = (int) (withinHour / minuteMillis);
                    double secondMillis = 1000;
                    int seconds = (int) ((withinHour % minuteMillis) / secondMillis);
                    if (hours > 0) {
                        try {
                            text = String.format(StringLookup.lookup(128), hours, minutes, seconds);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        text = String.format(StringLookup.lookup(129), minutes, seconds);
                    }
                    timeText.setText(text);
                    // Reached only after the text is updated; any exception above stops the
                    // refresh loop for good.
                    videoView.postDelayed(this, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public VideoView videoView;
    public View floatingView;
    public ImageView overlayImage;
    public TextView timeText;
    public WindowManager windowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs before the service has a Context, so the detector is built without one; items stays
     * empty until a start command arrives.
     */
    public FloatingViewService() {
        gestureDetector = new GestureDetector(gestureListener);
        items = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_view, null);
        videoView = floatingView.findViewById(R.id.video_view);
        overlayImage = floatingView.findViewById(R.id.overlay_image);
        controlsView = floatingView.findViewById(R.id.controls_view);
        seekBar = floatingView.findViewById(R.id.seek_bar);
        timeText = floatingView.findViewById(R.id.time_text);
        // Every touch on the floating window goes to the gesture detector, and its result decides
        // whether the touch is consumed.
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
        // The window is sized to its content, and FLAG_NOT_FOCUSABLE leaves key input with the
        // focused app; TYPE_APPLICATION_OVERLAY needs API 26 and the draw-over-other-apps
        // permission.
        windowManager.addView(floatingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_APPLICATION_OVERLAY, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
    }

    public class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // GONE becomes VISIBLE, and any other state becomes GONE. The hide timer restarts on
            // every tap, even one that hides the controls.
            int visibility = View.GONE;
            controlsView.removeCallbacks(hideControlsTask);
            View view = controlsView;
            if (controlsView.getVisibility() == View.GONE) {
                visibility = View.VISIBLE;
            }
            view.setVisibility(visibility);
            overlayImage.setVisibility(visibility);
            controlsView.postDelayed(hideControlsTask, 5000);
            return super.onSingleTapConfirmed(motionEvent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service; with no list to play, the
        // service stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        Bundle extras = intent.getExtras();
        // The extra must hold a list that contains currentIndex, which defaults to 0; otherwise
        // items.get throws.
        this.items = (ArrayList) intent.getSerializableExtra(StringLookup.lookup(133));
        this.currentIndex = intent.getIntExtra(StringLookup.lookup(134), 0);
        MediaItem mediaItem = items.get(currentIndex);
        videoView.setVideoPath(mediaItem.path);
        videoView.start();
        // Called directly to start the loop; the first pass usually sees position 0 and only sets
        // the time text.
        progressUpdater.run();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View view = this.floatingView;
        // floatingView is null only if onCreate never reached the inflation step.
        if (view != null) {
            this.windowManager.removeView(view);
        }
    }

}
