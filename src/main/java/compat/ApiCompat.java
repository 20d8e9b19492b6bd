/*
 * Wraps single Android platform calls in static methods so callers reach newer APIs through one
 * class: window insets builders, thumbnail loading, custom typeface fallback chains and
 * CoordinatorLayout attribute saving. Each wrapper passes its arguments on unchanged and returns
 * the platform result, so behaviour and thrown exceptions are those of the underlying API. The
 * ignore and skip methods have empty bodies.
 */
package compat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Size;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.IOException;

public abstract class ApiCompat {
    public static void ignore() {}

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    /**
     * Passes a null cancellation signal, so the load cannot be cancelled through this wrapper; an
     * IOException from the resolver goes straight to the caller.
     */
    public static Bitmap loadThumbnail(ContentResolver contentResolver, Uri uri, Size size) throws IOException {
        return contentResolver.loadThumbnail(uri, size, null);
    }

    /**
     * Starts a fallback chain with fontFamily first; addCustomFallback and setSystemFallback below
     * then extend the returned builder before the typeface is built.
     */
    public static Typeface.CustomFallbackBuilder createCustomFallbackBuilder(FontFamily fontFamily) {
        return new Typeface.CustomFallbackBuilder(fontFamily);
    }

    public static FontFamily.Builder createFontFamilyBuilder(Font font) {
        return new FontFamily.Builder(font);
    }

    public static void skip() {}

    public static void addCustomFallback(Typeface.CustomFallbackBuilder builder, FontFamily fontFamily) {
        builder.addCustomFallback(fontFamily);
    }

    public static void setSystemFallback(Typeface.CustomFallbackBuilder builder, String familyName) {
        builder.setSystemFallback(familyName);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    /**
     * Passes 0 as the default style resource, so only the style attribute named in the comment
     * below supplies defaults.
     */
    public static void saveAttributeDataForStyleable(CoordinatorLayout coordinatorLayout, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray) {
        // 2130968894 is the default style attribute resource
        coordinatorLayout.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, 2130968894, 0);
    }
}
