package com.cyterix.baseui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

/**
 * A TextView whose typeface can be loaded from an asset path. Typefaces are kept per path, so
 * rebinding rows does not read the font file again.
 */
public class MTextView extends AppCompatTextView {

    /**
     * Static, so it is shared by every instance for the life of the process; entries are never
     * removed.
     */
    private static final HashMap<String, Typeface> TYPEFACES = new HashMap<>();

    private String fontAssetPath;

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getFontAssetPath() {
        return fontAssetPath;
    }

    /** A null path, or one with no font in the assets, keeps the current typeface. */
    public void setFontAssetPath(String fontAssetPath) {
        // The path is stored even when it is null or fails to load, so the getter returns the path
        // last asked for, not the font in use.
        this.fontAssetPath = fontAssetPath;
        if (fontAssetPath == null) {
            return;
        }
        Typeface typeface = TYPEFACES.get(fontAssetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(), fontAssetPath);
            } catch (RuntimeException e) {
                // A failed load is not cached, so the next call with this path tries the asset
                // again.
                return;
            }
            TYPEFACES.put(fontAssetPath, typeface);
        }
        setTypeface(typeface);
    }
}
