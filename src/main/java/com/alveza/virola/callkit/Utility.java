/*
 * Helpers shared by the call screens: conversion between call ids and virola-scheme addresses,
 * natively loaded SVG images, three-state button backgrounds derived from one image, and
 * hour-minute-second formatting.
 */
package com.alveza.virola.callkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Utility {
    // Scheme of the addresses built from call ids
    static final String VIROLA_SCHEME = "virola";

    public static Uri addressFromCallId(UUID callId) {
        // Builds virola:<id> from the id's standard string form; callIdFromAddress reads that part
        // back, so the two round-trip.
        return Uri.fromParts(VIROLA_SCHEME, callId.toString(), null);
    }

    public static UUID callIdFromAddress(Uri uri) {
        // A scheme-specific part that is not a UUID string makes UUID.fromString throw
        // IllegalArgumentException.
        return UUID.fromString(uri.getSchemeSpecificPart());
    }

    public native static UUID callIdFromHexString(String callIdString);

    public native static Bitmap loadSvgBitmap(String asset, int width, int height);

    public static Drawable loadSvgDrawable(Resources resources, String asset, int width, int height) {
        Bitmap bitmap = loadSvgBitmap(asset, width, height);
        return new BitmapDrawable(resources, bitmap);
    }

    public static Drawable createButtonBackground(Resources resources, String asset, int width, int height) {
        Drawable normalBackground = loadSvgDrawable(resources, asset, width, height);
        Drawable pressedBackground = createPressedButtonBackground(normalBackground);
        Drawable disabledBackground = createDisabledButtonBackground(normalBackground);

        // StateListDrawable uses the first entry whose states match, so order matters: pressed is
        // checked before enabled, and the empty state list matches anything, catching the disabled
        // case last.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        background.addState(new int[]{android.R.attr.state_enabled}, normalBackground);
        background.addState(new int[0], disabledBackground);
        return background;
    }

    // Darkened copy of the background
    private static Drawable createPressedButtonBackground(Drawable background) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Multiplies red, green and blue by half and keeps alpha, so a channel of 200 becomes 100.
        colorMatrix.setScale(0.5f, 0.5f, 0.5f, 1.0f);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

        // The mutated constant-state copy has its own state, so the filter does not tint the
        // normal background it was copied from.
        Drawable pressedBackground = background.getConstantState().newDrawable().mutate();
        pressedBackground.setColorFilter(colorFilter);
        return pressedBackground;
    }

    // Darkened grayscale copy of the background
    private static Drawable createDisabledButtonBackground(Drawable background) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setScale(0.4f, 0.4f, 0.4f, 1.0f);
        // setColorFilter below replaces the grayscale filter, so the grayscale goes into this one.
        ColorMatrix grayscaleMatrix = new ColorMatrix();
        grayscaleMatrix.setSaturation(0.0f);
        // preConcat applies the grayscale first, then the 0.4 scale: a pure green pixel at 255
        // becomes about 182 in each channel, then about 73.
        colorMatrix.preConcat(grayscaleMatrix);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

        // The grayscale helper supplies a separate mutated copy, so the filter set here does not
        // touch the normal background.
        Drawable disabledBackground = createGrayscaleButtonBackground(background);
        disabledBackground.setColorFilter(colorFilter);
        return disabledBackground;
    }

    private static Drawable createGrayscaleButtonBackground(Drawable background) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

        Drawable grayscaleBackground = background.getConstantState().newDrawable().mutate();
        grayscaleBackground.setColorFilter(colorFilter);
        return grayscaleBackground;
    }

    public static String formatDuration(long durationInMillis) {
        // Hours are not wrapped, so 3,725,000 ms gives 01:02:05 and 90,061,000 ms gives 25:01:01.
        long hours = TimeUnit.MILLISECONDS.toHours(durationInMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMillis) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
