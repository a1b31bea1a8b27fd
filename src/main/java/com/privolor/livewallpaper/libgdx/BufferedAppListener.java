/*
 * Drives an optional wave scene that renders into a frame buffer supplied from outside. On create
 * it reads the effect selection from the stored path and schedules scene creation only when the
 * touch effect matches the water shader preset. Render runs only once the scene, the frame buffer
 * and the ready flag are all set.
 */
package com.privolor.livewallpaper.libgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import app.effects.EffectPresets;
import app.effects.VfxSelection;

public class BufferedAppListener implements WallpaperListener {

	private WaveScene scene;
	private FrameBuffer frameBuffer;
	private boolean resizePending;
	private int width;
	private int height;
	private boolean ready;

    private String path;
	
	public BufferedAppListener(String path) {
		this.path = path;
	}
	
	private void checkAndStart() {
		VfxSelection vfxSelection = VfxSelection.load(path);
        boolean waveEffect = vfxSelection.hasTouch() &&
        		EffectPresets.waterShaderTouch.name.equals(vfxSelection.touch);
        if (waveEffect)
        	createScene(); // the scene is created on the GL thread
	}
	
	public void setOffset(float xOffset, float yOffset) {
	    if (scene != null) {
	    	scene.setOffset(xOffset, yOffset);
	    }
	}
	
	public boolean isReady() {
		return ready;
	}

	@Override
	public void create() {
		checkAndStart();
	}

	@Override
	public void dispose() {
		if (scene != null) scene.dispose();
	}

	@Override
	public void pause() {

	}

	@Override
	public void render() {
	    if (scene != null && frameBuffer != null && ready) {
		    scene.update(Gdx.graphics.getDeltaTime());
	        scene.render(frameBuffer);
	    }
	}

	@Override
	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		// A size that arrives before the GL-thread runnable has built the scene is stored here and
		// replayed by createScene.
		if (scene == null) resizePending = true;
		else scene.resize(width, height);
	}

	@Override
	public void resume() {

	}

	public void setFrameBuffer(FrameBuffer frameBuffer) {
		this.frameBuffer = frameBuffer;

	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void createScene() {
		// postRunnable defers the work to the rendering thread, so the scene appears on a later
		// frame. The null check keeps repeated calls from replacing an existing scene.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (scene == null) {
					scene = new WaveScene();
					if (resizePending) {
						// apply the size received before the scene existed
						scene.resize(width, height);
					}
				}
				// Set even when the scene already existed; render still waits for setFrameBuffer.
				ready = true;
			}
		});
	}

}
