/*
 * Image button that keeps an on/off mode, which starts on, and shows one of two backgrounds to
 * match it. The backgrounds may be set before or after the mode. Each setter applies its drawable
 * at once only if it belongs to the current mode. setOnMode swaps the background only when the
 * mode really changes and the matching drawable has been set.
 */
package com.alveza.virola.callkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class OnOffButton extends AppCompatImageButton {
    private boolean isOnMode = true;
    private Drawable onModeButtonBackground;
    private Drawable offModeButtonBackground;

    public OnOffButton(Context context) {
        super(context);
    }

    public OnOffButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnOffButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isOnMode() { return isOnMode; }

    public void setOnMode(boolean onMode) {
        // Example: setOnMode(false) on a new button with no backgrounds flips the mode but leaves
        // the background alone; a later setOffModeButtonBackground call then applies the off
        // drawable.
        if(isOnMode != onMode) {
            isOnMode = onMode;
            Drawable newBackground = isOnMode ? onModeButtonBackground : offModeButtonBackground;
            if(newBackground != null) {
                setBackground(newBackground);
            }
        }
    }

    public void setOnModeButtonBackground(Drawable onModeButtonBackground) {
        this.onModeButtonBackground = onModeButtonBackground;
        if(isOnMode) {
            setBackground(onModeButtonBackground);
        }
    }

    public void setOffModeButtonBackground(Drawable offModeButtonBackground) {
        this.offModeButtonBackground = offModeButtonBackground;
        if(!isOnMode) {
            setBackground(offModeButtonBackground);
        }
    }
}
