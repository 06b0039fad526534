/*
 * Tests the pieces the call screens are built from, without any call: Utility's call-id addresses,
 * duration text and button backgrounds, OnOffButton's two backgrounds, and the generated view
 * bindings. NATIVE graphics mode makes drawables really render into bitmaps, so the button
 * background test can read pixel colours.
 */
package com.alveza.virola.callkit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.alveza.virola.AppTest;
import com.alveza.virola.callkit.databinding.ActivityActiveCallBinding;
import com.alveza.virola.callkit.databinding.ActivityIncomingCallBinding;
import com.alveza.virola.callkit.databinding.ActivityOutgoingCallBinding;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

/** What the call screens rest on: Utility, OnOffButton and the view bindings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenPartsTest extends AppTest {
    @Test
    public void callIdsGoThroughAddressesAndBack() {
        UUID callId = UUID.randomUUID();
        assertEquals(callId, Utility.callIdFromAddress(Utility.addressFromCallId(callId)));
        // A tel: URI with plain digits is not a call-id address and must throw.
        assertThrows(IllegalArgumentException.class, () -> Utility.callIdFromAddress(Uri.parse("tel:12345")));
    }

    @Test
    public void durationsShowHoursMinutesAndSeconds() {
        // Milliseconds are cut to whole seconds, so 999 gives zero. 3,725,000 ms is 3725 s, which
        // is 1 h 2 min 5 s. 90,061,000 ms is 25 h 1 min 1 s, so hours do not wrap at 24.
        assertEquals("00:00:00", Utility.formatDuration(999));
        assertEquals("01:02:05", Utility.formatDuration(3_725_000));
        assertEquals("25:01:01", Utility.formatDuration(90_061_000));
    }

    private static int centreLeftPixel(Drawable drawable) {
        // Renders the drawable at 70 by 70 and samples the middle row near the left edge, at x 8
        // and y 35.
        Bitmap bitmap = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 70, 70);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(8, 35);
    }

    @Test
    public void buttonBackgroundsArePressedEnabledAndDisabledInThatOrder() {
        StateListDrawable background = (StateListDrawable) Utility.createButtonBackground(
                context.getResources(), "end-call-button.svg", 70, 70);

        // Order matters because a state list uses the first matching set: pressed must precede
        // enabled, and the empty set comes last to catch the disabled state.
        assertEquals(3, background.getStateCount());
        assertArrayEquals(new int[] {android.R.attr.state_pressed}, background.getStateSet(0));
        assertArrayEquals(new int[] {android.R.attr.state_enabled}, background.getStateSet(1));
        assertArrayEquals(new int[0], background.getStateSet(2));
        int enabled = centreLeftPixel(background.getStateDrawable(1));
        int pressed = centreLeftPixel(background.getStateDrawable(0));
        int disabled = centreLeftPixel(background.getStateDrawable(2));
        assertEquals(Color.rgb(0xC6, 0x28, 0x28), enabled);
        // Pressed is about half the enabled red and green, within 1; disabled is a grey with equal
        // channels near 30, within 3.
        assertEquals(Color.red(enabled) / 2, Color.red(pressed), 1);
        assertEquals(Color.green(enabled) / 2, Color.green(pressed), 1);
        assertEquals(Color.red(disabled), Color.green(disabled));
        assertEquals(Color.red(disabled), Color.blue(disabled));
        assertEquals(30, Color.red(disabled), 3);
    }

    @Test
    public void onOffButtonShowsTheBackgroundOfItsMode() {
        Drawable on = new ColorDrawable(Color.GREEN);
        Drawable off = new ColorDrawable(Color.RED);
        OnOffButton button = new OnOffButton(context);
        Drawable initial = button.getBackground();
        button.setOffModeButtonBackground(off);
        // A new button is in on mode, so setting only the off background changes nothing shown
        // until setOnMode(false).
        assertSame(initial, button.getBackground());
        button.setOnModeButtonBackground(on);
        assertSame(on, button.getBackground());
        button.setOnMode(false);
        assertSame(off, button.getBackground());
        button.setOnMode(true);
        assertSame(on, button.getBackground());

        OnOffButton onOnly = new OnOffButton(context);
        onOnly.setOnModeButtonBackground(on);
        onOnly.setOnMode(false);
        // With no off background set, switching off keeps the on background.
        assertSame(on, onOnly.getBackground());
    }

    @Test
    public void bindingsBindEveryViewOfTheirLayouts() throws IllegalAccessException {
        LayoutInflater inflater = LayoutInflater.from(context);
        List<ViewBinding> bindings = List.of(ActivityIncomingCallBinding.inflate(inflater),
                ActivityOutgoingCallBinding.inflate(inflater), ActivityActiveCallBinding.inflate(inflater));
        for (ViewBinding binding : bindings) {
            int views = 0;
            // Each public instance field must be the view found under the root by the id named
            // after the field; the field count must equal the root's direct child count.
            for (Field field : binding.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                    assertNotNull(field.getName(), field.get(binding));
                    assertSame(field.getName(), binding.getRoot().findViewById(id), field.get(binding));
                    views++;
                }
            }
            assertEquals(views, ((ViewGroup) binding.getRoot()).getChildCount());
        }
    }

    @Test
    public void aBindingNamesTheFirstViewItsLayoutLacks() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View incoming = ActivityIncomingCallBinding.inflate(inflater).getRoot();
        View active = ActivityActiveCallBinding.inflate(inflater).getRoot();

        // Binding a layout that lacks a required view throws NullPointerException naming the first
        // missing id in the binding's own check order.
        assertEquals("Missing required view with ID: com.alveza.virola:id/callTimeLabel",
                assertThrows(NullPointerException.class, () -> ActivityActiveCallBinding.bind(incoming)).getMessage());
        assertEquals("Missing required view with ID: com.alveza.virola:id/acceptCallButton",
                assertThrows(NullPointerException.class, () -> ActivityIncomingCallBinding.bind(active)).getMessage());
        assertEquals("Missing required view with ID: com.alveza.virola:id/callStatusLabel",
                assertThrows(NullPointerException.class, () -> ActivityOutgoingCallBinding.bind(active)).getMessage());
    }
}
