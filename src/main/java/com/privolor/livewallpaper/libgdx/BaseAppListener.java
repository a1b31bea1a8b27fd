package com.privolor.livewallpaper.libgdx;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.privolor.keyboard.theme.utils.FabricLogger;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.helper.VfxResources;

import app.effects.Effect;
import app.effects.EffectPresets;
import app.effects.VfxSelection;

import java.io.File;

import org.json.JSONObject;

/**
 * Base of the wallpaper renderers. It keeps the wallpaper's folder, settings and a viewport for the
 * subclass's scene, and draws over that scene the effects picked in the preview: a background
 * particle effect and particles spawned by touches. For the water ripple touch effect the scene
 * drawn between beginRender and endRender goes into a frame buffer, which BufferedAppListener then
 * draws through its wave shader.
 */
public abstract class BaseAppListener implements WallpaperListener, AndroidWallpaperListener {
    private static final String TAG = "BaseAppListener";

    protected final String path;
    protected final JSONObject settings;
    protected final Context context;
    protected Viewport viewport;

    private SpriteBatch batch;
    private BufferedAppListener buffered;
    private FrameBuffer frameBuffer;
    private boolean frameBufferBound;
    private int width;
    private int height;

    // set from any thread, loaded on the GL thread at the next frame
    private volatile Effect requestedBackground;
    private volatile Effect requestedTouch;

    private ParticleEffect background;
    private Effect touchEffect = Effect.NONE;
    private ParticleEffect touchTemplate;
    private ParticleEffectPool touchPool;
    final Array<TouchParticle> touchParticles = new Array<>();
    private TouchParticle following;
    private float lastSpawnX;
    private float lastSpawnY;

    /**
     * Starts with the effects saved for the wallpaper in its folder.
     */
    public BaseAppListener(String path, JSONObject settings, Context context) {
        this.path = path;
        this.settings = settings;
        this.context = context;
        VfxSelection selection = VfxSelection.load(path);
        requestedBackground = EffectPresets.fromName(selection.background);
        requestedTouch = EffectPresets.fromName(selection.touch);
    }

    /**
     * The renderer for the installed wallpaper packageName, by the type its descriptor names; null
     * when it is not installed or no renderer draws its type.
     */
    public static BaseAppListener forWallpaper(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        LiveWallpaper wallpaper = LiveWallpaper.fromFolder(AppDiskManagerBase.getWallpaperDir(context, packageName));
        if (wallpaper == null) {
            return null;
        }
        if (wallpaper.isTypeVideo()) {
            return new VideoAppListener(wallpaper.getPath(), wallpaper.getSettings(), context);
        }
        if (wallpaper.isTypeParallax()) {
            return new ParallaxScene(wallpaper.getPath(), wallpaper.getSettings(), context);
        }
        return null;
    }

    /**
     * Effect.NONE removes the background effect.
     */
    public void showBackgroundEffect(Effect effect) {
        requestedBackground = effect;
    }

    /**
     * Effect.NONE removes the touch effect; a shader-based one turns the water ripple on.
     */
    public void showTouchEffect(Effect effect) {
        requestedTouch = effect;
    }

    /**
     * Home-screen scrolling, for the water ripple.
     */
    public void setOffset(float xOffset, float yOffset) {
        buffered.setOffset(xOffset, yOffset);
    }

    @Override
    public void create() {
        viewport = new FitViewport(1300, 1000);
        batch = new SpriteBatch();
        buffered = new BufferedAppListener(path);
        buffered.create();
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        buffered.resize(width, height);
        if (frameBuffer != null) {
            // made again at the new size when next needed
            frameBuffer.dispose();
            frameBuffer = null;
        }
        if (background != null) {
            background.setPosition(width / 2f, height / 2f);
        }
    }

    /**
     * The scene drawn from here to endRender goes into the frame buffer while the water ripple is on.
     */
    protected void beginRender() {
        if (buffered.isReady()) {
            if (frameBuffer == null) {
                frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, true);
                buffered.setFrameBuffer(frameBuffer);
            }
            frameBuffer.begin();
            frameBufferBound = true;
        }
    }

    protected void endRender() {
        if (frameBufferBound) {
            frameBuffer.end();
        }
    }

    /**
     * Called by the subclass after it has drawn its scene.
     */
    @Override
    public void render() {
        loadRequestedEffects();
        if (frameBufferBound) {
            frameBufferBound = false;
            buffered.render();
        }
        drawEffects(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public synchronized void dispose() {
        clearTouchParticles();
        if (background != null) {
            background.dispose();
        }
        if (frameBuffer != null) {
            frameBuffer.dispose();
        }
        buffered.dispose();
        batch.dispose();
    }

    @Override
    public void previewStateChange(boolean isPreview) {
    }

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void iconDropped(int x, int y) {
    }

    /**
     * Spawns touch particles. Any thread: the particles are drawn on the GL thread.
     */
    public synchronized void onTouch(MotionEvent event) {
        if (touchPool == null) {
            return;
        }
        float x = event.getX();
        float y = height - event.getY();
        boolean followsFinger = touchEffect.mode.lifetime <= 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                following = spawn(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (followsFinger) {
                    if (following != null) {
                        following.effect.setPosition(x, y);
                    }
                } else if (Vector2.dst(x, y, lastSpawnX, lastSpawnY) >= touchEffect.mode.minDistance) {
                    spawn(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (followsFinger && following != null) {
                    following.effect.allowCompletion();
                }
                following = null;
                break;
            default:
                break;
        }
    }

    private TouchParticle spawn(float x, float y) {
        TouchParticle particle = new TouchParticle(touchPool.obtain());
        particle.effect.setPosition(x, y);
        particle.effect.start();
        touchParticles.add(particle);
        lastSpawnX = x;
        lastSpawnY = y;
        return particle;
    }

    private void loadRequestedEffects() {
        Effect effect = requestedBackground;
        if (effect != null) {
            requestedBackground = null;
            if (background != null) {
                background.dispose();
            }
            background = loadParticles(effect);
            if (background != null) {
                background.setPosition(width / 2f, height / 2f);
                background.start();
            }
        }
        effect = requestedTouch;
        if (effect != null) {
            requestedTouch = null;
            synchronized (this) {
                clearTouchParticles();
                touchEffect = effect;
                touchTemplate = loadParticles(effect);
                touchPool = touchTemplate == null ? null : new ParticleEffectPool(touchTemplate, 4, 64);
            }
            if (effect.shaderBased) {
                buffered.createScene();
            } else {
                buffered.setReady(false);
            }
        }
    }

    private ParticleEffect loadParticles(Effect effect) {
        if (effect.isNone() || effect.shaderBased) {
            return null;
        }
        File root = VfxResources.getRoot(context);
        try {
            ParticleEffect particles = new ParticleEffect();
            particles.load(Gdx.files.absolute(new File(root, effect.path).getPath()),
                    Gdx.files.absolute(new File(root, effect.folder).getPath()));
            return particles;
        } catch (RuntimeException e) {
            // not downloaded, or a broken file: the wallpaper goes on without the effect
            Log.e(TAG, "loadParticles " + effect.path, e);
            FabricLogger.logException(e);
            return null;
        }
    }

    private void clearTouchParticles() {
        for (TouchParticle particle : touchParticles) {
            particle.effect.free();
        }
        touchParticles.clear();
        following = null;
        if (touchTemplate != null) {
            touchTemplate.dispose();
        }
        touchTemplate = null;
        touchPool = null;
    }

    /**
     * The background effect starts over when it ends. A touch particle emits for its mode's
     * lifetime (repeating effects restart within it) or, in the default mode, until the finger
     * lifts, and is dropped once complete.
     */
    private synchronized void drawEffects(float delta) {
        batch.begin();
        if (background != null) {
            background.draw(batch, delta);
            if (background.isComplete()) {
                background.reset();
            }
        }
        float lifetime = touchEffect.mode.lifetime;
        for (int i = touchParticles.size - 1; i >= 0; i--) {
            TouchParticle particle = touchParticles.get(i);
            particle.age += delta;
            if (lifetime > 0 && particle.age >= lifetime) {
                particle.effect.allowCompletion();
            }
            particle.effect.draw(batch, delta);
            if (particle.effect.isComplete()) {
                if (touchEffect.repeating && particle.age < lifetime) {
                    particle.effect.reset();
                } else {
                    if (particle == following) {
                        following = null;
                    }
                    particle.effect.free();
                    touchParticles.removeIndex(i);
                }
            }
        }
        batch.end();
    }

    static final class TouchParticle {
        final ParticleEffectPool.PooledEffect effect;
        float age;

        TouchParticle(ParticleEffectPool.PooledEffect effect) {
            this.effect = effect;
        }
    }
}
