/*
 * Tests the notification, font and list adapter helpers. Notifications are read back from the
 * NotificationManager shadow by id. The font test builds a nested view tree so that views inside
 * child groups are covered too. The adapter tests attach each adapter to a RecyclerView, read rows
 * through row and text, and check the list's count, to show that filtering and updates reach the
 * list as well as the adapter.
 */
package com.Dorvadex.Shared;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dorvadex.Shared.Adapters.TextRecyclerAdapter;
import com.Dorvadex.Shared.Adapters.TextWithIconRecyclerAdapter;
import com.Dorvadex.Shared.Utils.FontUtils;
import com.Dorvadex.Shared.Utils.NotificationHelper;
import com.Dorvadex.Xposed.JitScreenOn.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Notifications, the Noto font on a view tree and the text lists with search. */
@RunWith(RobolectricTestRunner.class)
public class UiTest extends TestSupport {
    private Application _app;

    @Before
    public void getApp() {
        _app = RuntimeEnvironment.getApplication();
    }

    /** The row bound through the RecyclerView stand-in. */
    private View row(RecyclerView.Adapter<?> adapter, int position) {
        // A new list on each call, and a null convert view, so each row is bound from scratch.
        RecyclerView list = new RecyclerView(_app);
        list.setAdapter(adapter);
        return list.getAdapter().getView(position, null, list);
    }

    private String text(RecyclerView.Adapter<?> adapter, int position) {
        // Both adapters put their text in the view with the platform's text1 id.
        return ((TextView) row(adapter, position).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void raisesNotificationWithActionsAndClearsIt() {
        // The same pending intent is both the content intent and the action's target, so
        // assertSame shows it is passed through unchanged.
        PendingIntent open = PendingIntent.getActivity(_app, 0, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action add = new NotificationCompat.Action();
        add.icon = android.R.drawable.ic_input_add;
        add.title = "Add";
        add.actionIntent = open;
        // Id 7 is used both to look the notification up in the shadow and to clear it.
        NotificationHelper.raiseNotification(_app, 7, android.R.drawable.ic_dialog_info, "ticker", "Title", "Text", open,
                new ArrayList<>(Arrays.asList(add)), false, true, false, "", false, null);

        NotificationManager manager = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        // Title and text are read from the notification's extras, where the platform builder
        // stores them.
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertSame(open, notification.contentIntent);
        assertEquals("Add", notification.actions[0].title.toString());
        NotificationHelper.clearNotification(_app, 7);
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void notoTypefaceIsSetOnEveryTextViewOfTree() {
        LinearLayout root = new LinearLayout(_app);
        LinearLayout inner = new LinearLayout(_app);
        TextView text = new TextView(_app);
        Button button = new Button(_app);
        root.addView(text);
        root.addView(inner);
        inner.addView(button);
        // Called on the root only: the text view is a direct child and the button sits one group
        // deeper, so the helper has to walk nested groups.
        FontUtils.setNotoTypeface(_app, root);

        Typeface noto = Typeface.createFromAsset(_app.getAssets(), "fonts/NotoSans-Regular.ttf");
        assertEquals(noto, text.getTypeface());
        assertEquals(noto, button.getTypeface());
    }

    @Test
    public void textAdapterBindsRowsFiltersCaseInsensitivelyAndRemoves() {
        TextRecyclerAdapter adapter = new TextRecyclerAdapter(_app, new ArrayList<>(Arrays.asList("Camera", "Calendar", "Mail")));
        RecyclerView list = new RecyclerView(_app);
        list.setAdapter(adapter);
        assertEquals("Mail", text(adapter, 2));
        // "cAL" keeps only Calendar: Camera begins with "Ca" but contains no "cal", and the match
        // ignores case.
        adapter.onQueryTextChange("cAL");
        assertEquals(1, adapter.getItemCount());
        assertEquals("the list is told of the rows gone", 1, list.getCount());
        assertEquals("Calendar", text(adapter, 0));
        // Removing position 0 of the filtered view removes Calendar from the full list, so
        // clearing the query shows Camera and Mail.
        adapter.remove(0);
        adapter.onQueryTextChange("");
        assertEquals(Arrays.asList("Camera", "Mail"), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
        adapter.onQueryTextChange("MA");
        // The new items are filtered by the query "MA" still in force: of Notes and Maps only Maps
        // matches.
        adapter.updateItems(new ArrayList<>(Arrays.asList("Notes", "Maps")));
        assertEquals("the query still filters", 1, adapter.getItemCount());
        assertEquals("Maps", text(adapter, 0));
        assertEquals(1, list.getCount());
        // a list's row height without an activity: pixels, not the dimension's id
        assertEquals(_app.getResources().getDimensionPixelSize(R.dimen.listPreferredItemHeight), ThemeAttributeResolver.getListPreferredItemHeight(null));
    }

    @Test
    public void iconAdapterBindsIconAndTextAndFiltersOnText() {
        TextWithIconRecyclerAdapter adapter = new TextWithIconRecyclerAdapter(_app);
        RecyclerView list = new RecyclerView(_app);
        list.setAdapter(adapter);
        ArrayList<TextWithIconRecyclerAdapter.TextWithIcon> items = new ArrayList<>();
        for (String name : new String[]{"Camera", "Mail"}) {
            // TextWithIcon is an inner class, so each item is created through the adapter
            // instance.
            TextWithIconRecyclerAdapter.TextWithIcon item = adapter.new TextWithIcon();
            item.setText(name);
            item.setIconResourceId(R.drawable.ic_launcher);
            items.add(item);
        }
        adapter.updateItems(items);
        assertEquals("the list is told of the new rows", 2, list.getCount());
        // "MAI" matches only Mail, so filtering works on the text and not on the icon.
        adapter.onQueryTextChange("MAI");
        assertEquals(1, adapter.getItemCount());
        assertEquals(1, list.getCount());
        View row = row(adapter, 0);
        assertEquals("Mail", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The icon resource set on the item must be loaded into the view with the platform's icon
        // id.
        assertNotNull(((ImageView) row.findViewById(android.R.id.icon)).getDrawable());
    }
}
