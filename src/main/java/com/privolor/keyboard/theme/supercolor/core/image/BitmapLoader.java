package com.privolor.keyboard.theme.supercolor.core.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Loads a drawable resource as a bitmap through Picasso, for Single.create on the main thread (Picasso's targets
 * are called there). The load fails when the resource is not a bitmap.
 */
public class BitmapLoader implements SingleOnSubscribe<Bitmap> {
    private final Picasso picasso;
    private final int resourceId;

    private BitmapLoader(Picasso picasso, int resourceId) {
        this.picasso = picasso;
        this.resourceId = resourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void subscribe(SingleEmitter<Bitmap> emitter) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                emitter.onSuccess(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                emitter.tryOnError(e);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso keeps its targets weakly: the emitter holds this one until the load is over.
        emitter.setCancellable(() -> picasso.cancelRequest(target));
        picasso.load(resourceId).into(target);
    }

    public static class Builder {
        private Picasso picasso;
        private int placeholder;

        public Builder setPicasso(Picasso picasso) {
            this.picasso = picasso;
            return this;
        }

        /**
         * The image to load, shown until a better one is known.
         */
        public Builder setPlaceholder(int drawableId) {
            placeholder = drawableId;
            return this;
        }

        public BitmapLoader build() {
            return new BitmapLoader(picasso, placeholder);
        }
    }
}
