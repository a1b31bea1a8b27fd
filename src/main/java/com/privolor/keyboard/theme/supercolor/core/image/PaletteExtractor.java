package com.privolor.keyboard.theme.supercolor.core.image;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Collections;

/**
 * Extracts a bitmap's colour palette, on the thread that subscribes. A bitmap that yields no colours gives a
 * palette of the default colour alone.
 */
public class PaletteExtractor {

    public static SingleSource<Palette> extractPalette(Bitmap bitmap, int defaultColor) {
        return Single.fromCallable(() -> {
            Palette palette = Palette.from(bitmap).generate();
            if (palette.getSwatches().isEmpty()) {
                return Palette.from(Collections.singletonList(new Palette.Swatch(defaultColor, 1)));
            }
            return palette;
        });
    }
}
