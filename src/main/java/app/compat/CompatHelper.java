/*
 * Static one-line wrappers that forward to framework and AndroidX methods and keep no state of
 * their own. The WindowInsets helpers are used together: a builder comes from newInsetsBuilder, or
 * from newInsetsBuilderFrom to start with an existing object's values, and then the apply methods
 * set one inset type each on that same builder.
 */
package app.compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.media.AudioAttributes;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.selbevex.fb.R;

public abstract class CompatHelper {

    public static void saveStyleableAttributes(
        CoordinatorLayout layout,
        Context context,
        int[] styleable,
        AttributeSet attrs,
        TypedArray typedArray)
    {
        // Records the attribute data for view inspection, using coordinatorLayoutStyle as the
        // default style attribute and 0 for no default style resource.
        layout.saveAttributeDataForStyleable(
            context,
            styleable,
            attrs,
            typedArray,
            R.attr.coordinatorLayoutStyle,
            0);
    }

    public static void disableStatusBarContrast(Window window)
    {
        // Passing false stops the system from drawing a contrast scrim behind a transparent status
        // bar.
        window.setStatusBarContrastEnforced(false);
    }

    public static void muteHapticChannels(AudioAttributes.Builder builder)
    {
        // Only attributes built from this builder afterwards carry the muted haptic channels.
        builder.setHapticChannelsMuted(true);
    }

    public static WindowInsets.Builder newInsetsBuilder()
    {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets insets)
    {
        // The builder starts from every value of insets, so only the setters called later change
        // the result.
        return new WindowInsets.Builder(insets);
    }

    /**
     * setSystemWindowInsets is deprecated in the framework, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets insets)
    {
        builder.setSystemWindowInsets(insets);
    }

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets)
    {
        builder.setStableInsets(insets);
    }

    public static void applySystemGestureInsets(WindowInsets.Builder builder, Insets insets)
    {
        builder.setSystemGestureInsets(insets);
    }

    public static void applyMandatoryGestureInsets(WindowInsets.Builder builder, Insets insets)
    {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void applyTappableElementInsets(WindowInsets.Builder builder, Insets insets)
    {
        builder.setTappableElementInsets(insets);
    }
}
