/*
 * Sends pushes through IformFirebaseMessagingService.onMessageReceived with a Bundle-backed
 * RemoteMessage, then works NotificationActivity. The helpers find the current pager fragment's
 * list, pick a filter in the filter dialog, and confirm the delete dialog. The first test covers
 * tab contents, the read and unread filters, the detail screen's mark-as-read, a swipe delete and
 * a delete by status, and the second tab. The second checks that FormsActivity's bell, badge and
 * alert dialog follow pushes and the notifications preference.
 */
package com.dalledor.apps.iform.core.mnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.FormsActivity;
import com.dalledor.apps.iform.core.data.ZCNotificationCenter;
import com.dalledor.apps.iform.core.fcm.IformFirebaseMessagingService;
import com.dalledor.apps.iform.core.server.gcm.GcmAlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Push messages reach the notification centre; tabs, read/unread filter, detail, delete by status and by swipe; the bell. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCentreTest {
    /** The centre belongs to a signed-in user: the ES build opens the user's database with the password of the sign-in. */
    @Before
    public void signedIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("username", "alice").commit();
        EMApplication.getInstance().setLastGoodPassword("Alice#2024");
    }

    /**
     * record_id is added only when given; idling the main looper lets work posted by the service
     * finish before the caller asserts.
     */
    private static void push(String alert, String type, String recordId) {
        Bundle b = new Bundle();
        b.putString("alert", alert);
        b.putString("type", type);
        b.putString("server_time", "2024-01-01 10:00:00");
        if (recordId != null) b.putString("record_id", recordId);
        Robolectric.setupService(IformFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(NotificationActivity a) {
        // ViewPager2 tags its fragments "f" plus the item id, which is the position under the
        // default adapter ids, so this finds the current page's list.
        View v = a.getSupportFragmentManager().findFragmentByTag("f" + ((androidx.viewpager2.widget.ViewPager2) a.findViewById(R.id.viewPager)).getCurrentItem()).getView();
        return v.findViewById(R.id.rvTaskList);
    }

    private static void filter(NotificationActivity a, int choice) {
        a.findViewById(R.id.btnFilter).performClick();
        // Idling here lets the filter DialogFragment show before its dialog is looked up.
        ShadowLooper.idleMainLooper();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(FilterNotificationsDialogFragment.class.getName())).getDialog().findViewById(choice).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirmDelete(NotificationActivity a, int choice) {
        // The delete dialog belongs to the child fragment manager of fragment "f0". A choice of 0
        // keeps the dialog's default option, and the confirm box is ticked before the positive
        // button is pressed.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("f0").getChildFragmentManager().findFragmentByTag("delete_record_dialog_fragment");
        AlertDialog d = (AlertDialog) f.getDialog();
        if (choice != 0) ((RadioButton) d.findViewById(choice)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.cb_delete_confirm)).setChecked(true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushReachesOpenCentreFilterDetailAndDelete() {
        push("Welcome", "2", null);
        // One push before the centre opens posts one system notification.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());
        ActivityController<NotificationActivity> centre = Robolectric.buildActivity(NotificationActivity.class).setup();
        NotificationActivity a = centre.get();
        ShadowLooper.idleMainLooper();
        push("Record assigned", "1", "77");
        push("Second task", "1", "78");
        RecyclerView tasks = list(a);
        // The two type "1" pushes fill the first tab's list; the type "2" welcome is not among
        // them.
        assertEquals(2, tasks.getAdapter().getItemCount());

        // No task has been read yet, so the read filter empties the list.
        filter(a, R.id.mnc_dialog_filter_read);
        assertEquals(0, tasks.getAdapter().getItemCount());

        // The first type "2" entry's key opens the detail screen; its status button marks it read
        // and closes the screen.
        long notice = ZCNotificationCenter.Companion.load(2, -1).get(0).getMPrimaryKey();
        NotificationDetailActivity d = Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent(a, NotificationDetailActivity.class).putExtra("mPrimaryKey", notice)).setup().get();
        d.findViewById(R.id.btnMsgStatus).performClick();
        assertTrue(ZCNotificationCenter.Companion.load(notice).isRead());
        assertTrue(d.isFinishing());

        // The unread filter brings back both tasks.
        filter(a, R.id.mnc_dialog_filter_unread);
        assertEquals(2, tasks.getAdapter().getItemCount());

        // swipe the first task left
        tasks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A fixed 480x800 layout gives the first row a position to swipe.
        tasks.layout(0, 0, 480, 800);
        View row = tasks.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        tasks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        // The drag runs from x=400 down to 0 in 20px steps; each event time advances as x falls,
        // and the up event comes 420 ms after the down.
        for (int x = 380; x >= 0; x -= 20) tasks.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        tasks.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 0, y, 0));
        // Two seconds of main-looper time let the swipe finish and the confirm dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Confirming the swipe delete leaves one task.
        confirmDelete(a, 0);
        assertEquals(1, ZCNotificationCenter.Companion.load(1, -1).size());

        a.findViewById(R.id.btnDel).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting by the unread status removes the remaining task, while the notice marked read
        // earlier stays.
        confirmDelete(a, R.id.rb_delete_unread);
        assertEquals(0, ZCNotificationCenter.Companion.load(1, -1).size());
        assertEquals(1, ZCNotificationCenter.Companion.load(2, -1).size());

        // The filter is reset to -1 before the second tab is selected, and that tab must then list
        // the one notice.
        a.setSelectedFilter(-1);
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.btnDownload).getVisibility());
        // The controller runs the activity through pause, stop and destroy.
        centre.pause().stop().destroy();
    }

    @Test
    public void bellFollowsMncPreference() {
        // By default the bell shows and the badge is hidden.
        ActivityController<FormsActivity> c = Robolectric.buildActivity(FormsActivity.class).setup();
        FormsActivity f = c.get();
        assertEquals(View.VISIBLE, f.findViewById(R.id.noti_layout).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.noti_badge).getVisibility());
        push("Hi", "2", null);
        // A push that arrives while FormsActivity is open starts GcmAlertDialog with the alert
        // text.
        Intent alert = shadowOf(f).getNextStartedActivity();
        assertEquals(GcmAlertDialog.class.getName(), alert.getComponent().getClassName());
        assertEquals("Hi", alert.getStringExtra("alert"));
        // Pausing and resuming the activity must bring up the badge for the new push.
        c.pause().resume();
        assertEquals(View.VISIBLE, f.findViewById(R.id.noti_badge).getVisibility());
        f.findViewById(R.id.noti_layout).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        // With the notifications preference set to false, the next resume hides the bell.
        PreferenceManager.getDefaultSharedPreferences(f).edit().putBoolean(f.getString(R.string.prefs_key_mnc_notifications), false).commit();
        c.pause().resume();
        assertEquals(View.GONE, f.findViewById(R.id.noti_layout).getVisibility());
    }
}
