/*
 * Robolectric tests for FloatingViewService, run against its floating window, video view and
 * controls. start builds the two-item play list, sends it with an optional index, then creates and
 * starts the service. idle moves the main looper's clock forward, so posted and delayed work in
 * the service runs before each check.
 */
package videoplayer.hdplayer.fullmovieplayer.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import core.strings.lookup.StringLookup;
import java.time.Duration;
import java.util.ArrayList;
import media.library.data.model.MediaItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest {

    ServiceController<FloatingViewService> start(Integer index) {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (String path : new String[] {"/a.mp4", "/b.mp4"}) {
            MediaItem item = new MediaItem();
            item.path = path;
            items.add(item);
        }
        // The keys come from StringLookup: 133 is "items" and 134 is "index".
        Intent intent = new Intent().putExtra(StringLookup.lookup(133), items);
        if (index != null) intent.putExtra(StringLookup.lookup(134), index);
        // Flags are 0 and the start id is 1.
        return Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1);
    }

    void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startPlaysChosenItemInFloatingWindow() {
        FloatingViewService service = start(1).get();
        assertTrue(service.floatingView.isAttachedToWindow());
        assertEquals("/b.mp4", shadowOf(service.videoView).getVideoPath());
        // When no index extra is sent, the first item's path is expected.
        assertEquals("/a.mp4", shadowOf(start(null).get().videoView).getVideoPath());
        // A start command with a null intent and start id 2 is expected to make the service stop
        // itself.
        service.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void progressShowsElapsedTime() {
        FloatingViewService service = start(0).get();
        // The duration must be set first so that seeking to 3725000 ms stays within range.
        shadowOf(service.videoView).setDuration(4000000);
        service.videoView.seekTo(3725000);
        idle(100);
        // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s.
        assertEquals("1:02:05", service.timeText.getText().toString());
        assertEquals(3725000, service.seekBar.getProgress());
        service.videoView.seekTo(125000);
        idle(100);
        // 125000 ms is 2 min 5 s; under an hour, no hour field is expected.
        assertEquals("02:05", service.timeText.getText().toString());
    }

    void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // The down and the up share one time and point (1, 1), so the pair reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(400);
    }

    @Test
    public void tapTogglesControlsThenHidesThem() {
        FloatingViewService service = start(0).get();
        tap(service.floatingView);
        assertEquals(View.GONE, service.controlsView.getVisibility());
        assertEquals(View.GONE, service.overlayImage.getVisibility());
        tap(service.floatingView);
        assertEquals(View.VISIBLE, service.controlsView.getVisibility());
        assertEquals(View.VISIBLE, service.overlayImage.getVisibility());
        // Expects the shown controls to hide again within 5000 ms of looper time.
        idle(5000);
        assertEquals(View.GONE, service.controlsView.getVisibility());
    }

    @Test
    public void closeRemovesFloatingWindow() {
        ServiceController<FloatingViewService> controller = start(0);
        controller.destroy();
        // Runs tasks that are already due, so a posted window removal happens before the check.
        idle(0);
        assertFalse(controller.get().floatingView.isAttachedToWindow());
    }
}
