package com.privolor.livewallpaper.libgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Water ripples over a captured frame: the frame buffer's picture is drawn through a shader that
 * bends it around the drops. A drop falls where the screen is touched (read from Gdx.input), and
 * again each time a dragging finger has moved DROP_SPACING pixels; each spreads for RIPPLE_SECONDS.
 * Drops keep their place on the home-screen page they fell on.
 */
public class WaveScene {
    private static final int DROPS = 8;
    private static final float RIPPLE_SECONDS = 3f;
    private static final float DROP_SPACING = 60f;

    private static final String VERTEX = "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "  v_texCoords = a_texCoord0;\n"
            + "  gl_Position = u_projTrans * a_position;\n"
            + "}\n";
    private static final String FRAGMENT = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "uniform vec3 u_drops[" + DROPS + "];\n"
            + "uniform float u_time;\n"
            + "uniform vec2 u_offset;\n"
            + "void main() {\n"
            + "  vec2 uv = v_texCoords;\n"
            + "  for (int i = 0; i < " + DROPS + "; i++) {\n"
            + "    float age = u_time - u_drops[i].z;\n"
            + "    if (age < " + RIPPLE_SECONDS + ") {\n"
            + "      vec2 dir = uv - (u_drops[i].xy - u_offset);\n"
            + "      float dist = length(dir);\n"
            + "      float wave = sin(dist * 80.0 - age * 10.0) * 0.006 * (1.0 - age / " + RIPPLE_SECONDS + ")"
            + " / (1.0 + dist * 30.0);\n"
            + "      uv += dir / max(dist, 0.0001) * wave;\n"
            + "    }\n"
            + "  }\n"
            + "  gl_FragColor = texture2D(u_texture, uv);\n"
            + "}\n";

    private final ShaderProgram shader;
    private final SpriteBatch batch;
    /**
     * x and y of each drop (0..1, plus the page offset when it fell) and the time it fell.
     */
    private final float[] drops = new float[DROPS * 3];
    private int nextDrop;
    private float time;
    private float offsetX;
    private float offsetY;
    private final Vector2 lastDrop = new Vector2();
    private int width;
    private int height;

    public WaveScene() {
        shader = new ShaderProgram(VERTEX, FRAGMENT);
        if (!shader.isCompiled()) {
            throw new GdxRuntimeException("wave shader: " + shader.getLog());
        }
        batch = new SpriteBatch(1, shader);
        for (int i = 0; i < DROPS; i++) {
            drops[i * 3 + 2] = -RIPPLE_SECONDS;
        }
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void setOffset(float xOffset, float yOffset) {
        offsetX = xOffset;
        offsetY = yOffset;
    }

    public void update(float delta) {
        time += delta;
        if (Gdx.input.justTouched()
                || (Gdx.input.isTouched() && lastDrop.dst(Gdx.input.getX(), Gdx.input.getY()) >= DROP_SPACING)) {
            lastDrop.set(Gdx.input.getX(), Gdx.input.getY());
            drops[nextDrop * 3] = lastDrop.x / width + offsetX;
            drops[nextDrop * 3 + 1] = 1 - lastDrop.y / height + offsetY;
            drops[nextDrop * 3 + 2] = time;
            nextDrop = (nextDrop + 1) % DROPS;
        }
    }

    public void render(FrameBuffer frameBuffer) {
        batch.begin();
        shader.setUniformf("u_time", time);
        shader.setUniformf("u_offset", offsetX, offsetY);
        shader.setUniform3fv("u_drops", drops, 0, drops.length);
        // a frame buffer's texture has its origin at the bottom left
        batch.draw(frameBuffer.getColorBufferTexture(), 0, 0, width, height, 0, 0, 1, 1);
        batch.end();
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
    }

    public void dispose() {
        batch.dispose();
        shader.dispose();
    }
}
