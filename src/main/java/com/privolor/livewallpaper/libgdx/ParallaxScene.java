/*
 * Renders a parallax live-wallpaper scene with libGDX. The scene is either a stack of flat
 * textured quads at different depths or a set of loaded 3D models, seen through a perspective
 * camera that orbits a configured center point. The constructor parses the JSON config into layer
 * lists and camera limits. create builds the batch, camera and asset manager and queues loads;
 * render polls the loader until it finishes, then buildLayers makes the instances. Gyroscope,
 * accelerometer or touch input moves a target rotation, and each frame easeBackToCenter walks the
 * current rotation toward it, or back to zero after two idle seconds, through addYaw/addPitch and
 * applyCamera.
 */
package com.privolor.livewallpaper.libgdx;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import androidx.exifinterface.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import com.privolor.keyboard.theme.utils.FabricLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the superclass for path, viewport, beginRender/endRender and the input callbacks it
 * forwards to.
 */
public class ParallaxScene extends BaseAppListener implements SensorEventListener {


    /**
     * Built in create with a sorter that does nothing, so renderables are drawn in the order they
     * are submitted.
     */
    private ModelBatch modelBatch;
    private AssetManager assetManager;
    /**
     * Null until create; addYaw, addPitch and applyCamera do nothing while it is null.
     */
    private PerspectiveCamera camera;
    private Environment environment;
    /**
     * Set by pause and resume; while true, render still polls loading but draws nothing.
     */
    private boolean paused;
    /**
     * True only when the config type is "parallax3d"; it picks model layers or image layers in
     * every later step.
     */
    private boolean is3d;
    /**
     * True from resetAndLoad until buildLayers runs, once assetManager.update reports the queue is
     * done.
     */
    private boolean loading;

    /**
     * Taken from the system display metrics in resize and resume; it swaps the sensor axes.
     */
    private boolean landscape;


    private ArrayList<ImageLayer> imageLayers;
    private ArrayList<ModelLayer> modelLayers;

    /**
     * Both this and lightTarget must be parsed to get a directional light; otherwise create uses
     * full ambient light.
     */
    private Vector3 lightPosition;
    private Vector3 lightTarget;

    /**
     * Stored as the negated config "oz", so oz 1000 puts the camera at z = -1000; rotationCenterZ
     * is the negated "cor".
     */
    private float cameraZ;
    private float rotationCenterZ;

    /**
     * Vertical field of view in degrees, used as is up to aspect 1.3 and narrowed by resize for
     * wider screens.
     */
    private float viewAngle;
    /**
     * Degree limits for rotationX (about the vertical axis) and rotationY (about the horizontal
     * axis) and for their targets.
     */
    private float maxRotationX;
    private float maxRotationY;

    /**
     * Device tilt in degrees that maps to the full scene rotation: with maxRotationX 10 and
     * maxGyroX 30, a 3 degree tilt moves the target by 1 degree.
     */
    private float maxGyroX;
    private float maxGyroY;

    // current rotation
    private float rotationX;
    private float rotationY;
    // target the current rotation eases toward
    private float targetRotationX;
    private float targetRotationY;

    /**
     * Previous pointer position, so each move event measures only its own distance.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Wall-clock milliseconds of the last input or easing step; easeBackToCenter starts
     * recentering 2000 ms after it.
     */
    private long lastInputTime;

    /**
     * Low-pass filter state; it starts at zero, so the first readings ramp in slowly.
     */
    private float[] smoothedGravity = new float[3];
    /**
     * Angles at the last applied accelerometer update; later deltas are measured against these.
     */
    private double lastYaw = 0;
    private double lastRoll = 0;

    private SensorManager sensorManager;
    /**
     * Gyroscope if present, else accelerometer, else null; null lets touch drive the rotation.
     */
    private Sensor sensor;


    public ParallaxScene(String path, final JSONObject jInfo, final Context context) {
        super(path, jInfo, context);

        // Runs before the GL objects exist; create later reads the fields it fills.
        parseConfig(jInfo);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        else if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    // Gyroscope

    private long lastGyroTimestamp;

    /**
     * Turns one angular-velocity sample into the rotation over the time since the previous sample,
     * reads pitch and roll from it, and adds them, scaled, to the target rotation.
     */
    private void onGyroscope(SensorEvent event) {
        // The first event only stores its timestamp, since there is no interval yet.
        if (lastGyroTimestamp != 0) {
            // Timestamps are in nanoseconds: a gap of 5,000,000 ns gives dT = 0.005 s.
            final float dT = (event.timestamp - lastGyroTimestamp) * (1.0f / 1000000000.0f);
            // Axis of the rotation sample, not normalized yet.
            float axisX = event.values[0];
            float axisY = event.values[1];
            float axisZ = event.values[2];
            // Calculate the angular speed of the sample
            float omegaMagnitude = (float) Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
            // Normalize the rotation vector if it's big enough to get the axis
            if (omegaMagnitude > 0) {
                axisX /= omegaMagnitude;
                axisY /= omegaMagnitude;
                axisZ /= omegaMagnitude;
            }
            // Integrate around this axis with the angular speed by the time step
            // in order to get a delta rotation from this sample over the time step
            // We will convert this axis-angle representation of the delta rotation
            // into a quaternion before turning it into the rotation matrix.
            double thetaOverTwo = omegaMagnitude * dT / 2.0f;
            float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
            float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);
            float deltaX = sinThetaOverTwo * axisX;
            float deltaY = sinThetaOverTwo * axisY;
            float deltaZ = sinThetaOverTwo * axisZ;
            float[] quaternion = new float[4];
            quaternion[0] = deltaX;
            quaternion[1] = deltaY;
            quaternion[2] = deltaZ;
            quaternion[3] = cosThetaOverTwo;

            float[] rotationMatrix = new float[9];
            // A four-element vector is read as a quaternion with the scalar part at index 3.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, quaternion);

            float[] orientation = new float[3];
            // getOrientation yields azimuth, pitch and roll in radians; only pitch [1] and roll
            // [2] are used below.
            SensorManager.getOrientation(rotationMatrix, orientation);

            double x = Math.toDegrees(orientation[1]);
            double y = Math.toDegrees(orientation[2]);

            // swap axes for landscape
            if (landscape) {
                // In landscape, roll becomes x and negated pitch becomes y.
                double t = y;
                y = -x;
                x = t;
            }

            // Changes under 0.001 degree on both axes are dropped as noise.
            if ((Math.abs(y) > 0.001f) || (Math.abs(x) > 0.001f)) {
                // Example: maxRotationX 10, maxGyroX 30 and y = 0.6 degrees move the target by
                // -0.2 degrees.
                targetRotationX -= y * maxRotationX / maxGyroX;
                targetRotationY += x * maxRotationY / maxGyroY;

                // Keeps the targets inside the same limits that addYaw and addPitch enforce.
                if (Math.abs(targetRotationX) > maxRotationX)
                    targetRotationX = (targetRotationX > 0 ? +1 : -1) * maxRotationX;
                if (Math.abs(targetRotationY) > maxRotationY)
                    targetRotationY = (targetRotationY > 0 ? +1 : -1) * maxRotationY;
            }
        }
        lastGyroTimestamp = event.timestamp;
        // Every sample, even one under the threshold, resets the idle timer.
        lastInputTime = System.currentTimeMillis();
    }


    /**
     * Called once per frame. After 2000 ms without input it moves both rotations toward zero at
     * maxRotation degrees per second and keeps the targets equal to them, so new input starts from
     * where the view is. Otherwise it steps toward the targets a hundred times faster and lands
     * exactly on them instead of overshooting.
     */
    private void easeBackToCenter(float deltaTime) {
        if ((System.currentTimeMillis() - lastInputTime) > 2000) {
            // Example: maxRotationX 10 and deltaTime 0.016 give a step of 0.16; from rotationX 0.1
            // the else branch adds -0.1 and stops at exactly zero.
            float step = 1 * maxRotationX * deltaTime;
            if (Math.abs(rotationX) - step > 0) {
                addYaw(((rotationX > 0 ? -1 : 1)) * step);
            } else {
                addYaw(-rotationX);
            }
            targetRotationX = rotationX;
            step = 1 * maxRotationY * deltaTime;
            if (Math.abs(rotationY) - step > 0) {
                addPitch((rotationY > 0 ? -1 : 1) * step);
            } else {
                addPitch(-rotationY);
            }
            targetRotationY = rotationY;

        } else {
            // walk to target
            if (rotationX != targetRotationX) {
                // At 100 times the recentering speed: maxRotationX 10 at 0.016 s is 16 degrees a
                // frame, so any target in range is reached within two frames.
                float step = (targetRotationX > rotationX ? 1 : -1) * 100 * maxRotationX * deltaTime;
                // A positive product means the step would pass the target, so only the remaining
                // difference is added.
                if ((rotationX + step - targetRotationX) * (targetRotationX > rotationX ? 1 : -1) > 0) {
                    addYaw((targetRotationX - rotationX));
                } else {
                    addYaw(step);
                }
                // Movement counts as input, so the idle timer starts only once the target has been
                // reached.
                lastInputTime = System.currentTimeMillis();
            }

            if (rotationY != targetRotationY) {
                float step = (targetRotationY > rotationY ? 1 : -1) * 100 * maxRotationY * deltaTime;
                if ((rotationY + step - targetRotationY) * (targetRotationY > rotationY ? 1 : -1) > 0) {
                    addPitch((targetRotationY - rotationY));
                } else {
                    addPitch(step);
                }
                lastInputTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Rebuilds the camera from rotationX and rotationY each time, so repeated calls do not stack
     * up. The matrix is a rotation about the point (0, 0, rotationCenterZ), the same pivot and
     * rotations applied to the camera below, so steady image layers move with the camera.
     */
    private  synchronized void applyCamera() {
        if (camera != null) {
            Matrix4 cameraMatrix = new Matrix4();
            cameraMatrix.idt();
            cameraMatrix.translate(0, 0, rotationCenterZ);
            cameraMatrix.rotate(1, 0, 0, rotationY);
            cameraMatrix.rotate(0, 1, 0, rotationX);
            // Translating in, rotating and translating back turns about the center instead of the
            // origin.
            cameraMatrix.translate(0, 0, -rotationCenterZ);

            for(ImageLayer layer : imageLayers) {
                if (layer.steady && layer.instance != null) {
                    // Resets the layer's base transform first; mulLeft then applies the rotation
                    // in world space on top of it.
                    updateTransform(layer);
                    layer.instance.transform.mulLeft(cameraMatrix);
                }
            }

            // Starts from the unrotated pose, then orbits the center by yaw about world Y and by
            // pitch about world X.
            camera.position.set(0f, 0, cameraZ);
            camera.lookAt(0, 0, rotationCenterZ);
            camera.rotateAround(new Vector3(0, 0, rotationCenterZ), new Vector3(0, 1, 0), rotationX);
            camera.rotateAround(new Vector3(0, 0, rotationCenterZ), new Vector3(1, 0, 0), rotationY);
            camera.update();
        }
    }

    /**
     * Runs once after the asset manager finishes. Model layers get an instance with blending and a
     * looping first animation. Each image layer becomes a quad the size of its texture in pixels,
     * oriented by its EXIF tag. Image-layer failures are caught per layer, so one bad file does
     * not stop the others.
     */
    private void buildLayers() {
        if (is3d) {
            for(final ModelLayer layer : modelLayers) {
                layer.instance = new ModelInstance(assetManager.get(layer.fileName, Model.class));
                for (Material mat: layer.instance.materials) {
                    // Alpha test at 0 plus blending so transparent parts of layers show what lies
                    // behind them.
                    mat.set(FloatAttribute.createAlphaTest(0), new BlendingAttribute());
                }
                layer.animation = new AnimationController(layer.instance);
                if (layer.instance.animations.size > 0)
                    layer.animation.setAnimation(layer.instance.animations.get(0).id, -1);
            }
        } else {
            for(final ImageLayer layer : imageLayers) {
                try {
                    layer.texture = assetManager.get(layer.fileName, Texture.class);
                    // Half extents centre the quad on the origin: a 1080x1920 texture gives
                    // corners at ±540, ±960.
                    float halfWidth = layer.texture.getWidth() / 2.0f;
                    float halfHeight = layer.texture.getHeight() / 2.0f;
                    Material mat = new Material(TextureAttribute.createDiffuse(layer.texture));
                    mat.set(FloatAttribute.createAlphaTest(0), new BlendingAttribute());
                    final ModelBuilder modelBuilder = new ModelBuilder();
                    // No normals, because image layers are rendered without an environment and so
                    // need no lighting.
                    long flags = VertexAttributes.Usage.Position | VertexAttributes.Usage.TextureCoordinates;
                    Model model = modelBuilder.createRect(
                            -halfWidth, -halfHeight, 0f, // bottom left
                            halfWidth, -halfHeight, 0f,
                            halfWidth, halfHeight, 0f,
                            -halfWidth, halfHeight, 0f,
                            0f, 0f, +1f,


                            mat, flags);
                    layer.instance = new ModelInstance(model);

                    // Identity unless an EXIF orientation case below changes it; a read failure
                    // keeps the identity.
                    layer.exifMatrix = new Matrix4();
                    try {
                        // Reads the tag from the same absolute path the asset resolver builds.
                        ExifInterface exif = new ExifInterface(path + "/" + layer.fileName);
                        int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                        // Each case folds a rotation about Z and/or a mirror on Y into exifMatrix;
                        // updateTransform applies it before scale and offset.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                layer.exifMatrix.rotate(0, 0, 1, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                layer.exifMatrix.rotate(0, 0, 1, -90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                layer.exifMatrix.rotate(0, 0, 1, 90);
                                break;
                            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                                layer.exifMatrix.scale(1, -1, 1);
                                break;
                            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                                layer.exifMatrix.rotate(0, 0, 1, 180);
                                layer.exifMatrix.scale(1, -1, 1);
                                break;
                            case ExifInterface.ORIENTATION_TRANSPOSE:
                                layer.exifMatrix.rotate(0, 0, 1, -90);
                                layer.exifMatrix.scale(1, -1, 1);
                                break;
                            case ExifInterface.ORIENTATION_TRANSVERSE:
                                layer.exifMatrix.rotate(0, 0, 1, 90);
                                layer.exifMatrix.scale(1, -1, 1);
                                break;
                            case ExifInterface.ORIENTATION_NORMAL:
                            case ExifInterface.ORIENTATION_UNDEFINED:
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("SceneParallax", "doneLoading - exifMatrix", e);
                    }
                    // Must follow the exifMatrix setup, since the transform multiplies by it.
                    updateTransform(layer);
                } catch (Exception e) {
                    Log.e("SceneParallax", "doneLoading", e);
                    FabricLogger.logException(e);
                }
            }
        }
        // Cleared even when some layers failed, so the build is not retried every frame.
        loading = false;
    }

    /**
     * Unregistering first means that calling this from both create and resume never registers the
     * listener twice.
     */
    private void registerSensor() {
        if (sensor != null) {
            sensorManager.unregisterListener(this);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    /**
     * Clears both layer lists and refills them. Any JSON error, such as a missing required key,
     * aborts the rest of the parse and leaves the later fields unchanged. "type" and "config" are
     * required, and inside "camera" and "gyro" every listed key is.
     */
    public synchronized void parseConfig(final JSONObject jInfo) {

        imageLayers = new ArrayList<>();
        modelLayers = new ArrayList<>();

        try {
            JSONObject jConf;

            String sType = jInfo.getString("type");
            // Any other type value is treated as an image-layer scene.
            is3d = sType.equals("parallax3d");
            jConf = jInfo.getJSONObject("config");

            if (is3d) {
                // model

                if (jConf.has("model")) {
                    JSONObject jModel = jConf.getJSONObject("model");
                    if (jModel.has("filenames")) {
                        JSONArray fileNames = jModel.getJSONArray("filenames");
                        for (int i = 0; i < fileNames.length(); i++) {
                            ModelLayer layer = new ModelLayer();
                            // Each filename becomes one model layer, drawn in list order.
                            layer.fileName = fileNames.getString(i);
                            modelLayers.add(layer);
                        }
                    }
                }

                // light

                if (jConf.has("light")) {
                    JSONObject jLight = jConf.getJSONObject("light");
                    if (jLight.has("pos")) {
                        JSONArray pos = jLight.getJSONArray("pos");
                        // With fewer than three values the vector stays null, which leads to
                        // ambient-only lighting.
                        if (pos.length() >= 3)
                            lightPosition = new Vector3((float) pos.getDouble(0),(float) pos.getDouble(1),(float) pos.getDouble(2));
                    }

                    if (jLight.has("target")) {
                        JSONArray target = jLight.getJSONArray("target");
                        if (target.length() >= 3)
                            lightTarget = new Vector3((float) target.getDouble(0),(float) target.getDouble(1),(float) target.getDouble(2));
                    }
                }

            } else {
                // layers

                if (jConf.has("layers")) {
                    JSONArray layers = jConf.getJSONArray("layers");
                    for (int i = 0; i < layers.length(); i++) {
                        JSONObject jLayer = layers.getJSONObject(i);
                        ImageLayer layer = new ImageLayer();
                        // "filename" is required; without it the exception also skips any
                        // remaining layers and the camera and gyro blocks.
                        layer.fileName = jLayer.getString("filename");

                        // Distance behind the origin; updateTransform places the quad at z =
                        // -depth.
                        layer.depth = 0.0f;
                        if (jLayer.has("oz"))
                            layer.depth = (float) jLayer.getDouble("oz");

                        // steady layers follow the camera rotation
                        layer.steady = false;
                        if (jLayer.has("steady"))
                            layer.steady = jLayer.getInt("steady") != 0;

                        layer.scale = 1.0f;
                        if (jLayer.has("scale"))
                            layer.scale = (float) jLayer.getDouble("scale");

                        // center is set to 0,0

                        layer.offset = new Vector2();
                        if (jLayer.has("offset")) {
                            JSONArray coords = jLayer.getJSONArray("offset");
                            // With fewer than two values the offset stays at 0,0.
                            if (coords.length() >= 2) {
                                layer.offset.x = (float) coords.getDouble(0);
                                layer.offset.y = (float) coords.getDouble(1);
                            }
                        }

                        imageLayers.add(layer);
                    }

                    // farthest layers first
                    Collections.sort(imageLayers, new Comparator<ImageLayer>() {
                        @Override
                        public int compare(ImageLayer lhs, ImageLayer rhs) {
                            return Float.compare(rhs.depth, lhs.depth);
                        }
                    });
                }
            }

            // camera
            if (jConf.has("camera")) {
                JSONObject jCam = jConf.getJSONObject("camera");
                // Negated, so config distances are positive and scene z values negative.
                cameraZ = -(float) jCam.getDouble("oz");
                rotationCenterZ = -(float) jCam.getDouble("cor");
                viewAngle = (float) jCam.getDouble("angleview");
                maxRotationX = (float) jCam.getDouble("maxrotationangle_x");
                maxRotationY = (float) jCam.getDouble("maxrotationangle_y");
            }


            // max gyro angles
            if (jConf.has("gyro")) {
                JSONObject jGyro = jConf.getJSONObject("gyro");
                maxGyroX = (float) jGyro.getDouble("maxgyronangle_x");
                maxGyroY =(float) jGyro.getDouble("maxgyronangle_y");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Home-screen scroll offsets are ignored; the view moves only through sensors and touch.
     */
    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }

    @Override
    public void create() {
        // Order matters here: the camera and assetManager must exist before resetAndLoad uses
        // them.
        super.create();
        Log.d("SceneParallax", "gdx  w " + Gdx.graphics.getWidth() + " h " + Gdx.graphics.getHeight());

        if (is3d) {
            environment = new Environment();
            // If either light vector is missing, the scene gets full white ambient light and no
            // directional light.
            if ((lightPosition == null) || (lightTarget == null)) {
                environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1, 1, 1, 1));
            } else {
                environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.5f, 0.5f, 0.5f, 1f));
                // The x and y direction come from target minus position, and z from position minus
                // target.
                environment.add(new DirectionalLight().set(1, 1, 1, lightTarget.x - lightPosition.x, lightTarget.y - lightPosition.y, lightPosition.z - lightTarget.z));
            }
        }

        // keep the configured layer order
        modelBatch = new ModelBatch(new RenderableSorter() {
            @Override
            public void sort(Camera camera, Array<Renderable> renderables) {

            }

        });
        camera = new PerspectiveCamera();

        // The superclass viewport now projects through this perspective camera.
        viewport.setCamera(camera);

        assetManager = new AssetManager(new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                // Names not already containing path are resolved under it as absolute file
                // paths.
                if (!fileName.contains(path)) fileName = path + "/" + fileName;
                return Gdx.files.absolute(fileName);
            }
        });

        assetManager.setErrorListener(new AssetErrorListener() {
            @Override
            public void error(AssetDescriptor asset, Throwable throwable) {
                // Load errors are only logged here.
                Log.d("SceneParallax", "assets error: " + asset.toString() );
            }
        });

        resetAndLoad();

        registerSensor();
    }

    /**
     * Requires create to have run, since it uses camera and assetManager. It puts the camera at
     * its unrotated pose, zeroes rotations and targets, and queues every layer file.
     */
    public synchronized void resetAndLoad() {
        camera.position.set(0, 0, cameraZ);
        camera.lookAt(0, 0, rotationCenterZ);
        // A near plane of 1 and a far plane of 100000 leave room for deep layer stacks.
        camera.near = 1;
        camera.far = 100000;
        camera.update();

        rotationX = 0;
        rotationY = 0;
        targetRotationX = 0;
        targetRotationY = 0;

        if (is3d) {
            for (ModelLayer layer : modelLayers) {
                assetManager.load(layer.fileName, Model.class);
            }
        } else {
            for (ImageLayer layer : imageLayers) {
                assetManager.load(layer.fileName, Texture.class);
            }
        }
        // render polls assetManager.update while this is set, then calls buildLayers.
        loading = true;
    }


    /**
     * Matrix order means a vertex gets exifMatrix first, then the scale (z kept at 1 so depth is
     * untouched), then the offset and depth. Example: offset (20,-10), depth 300, scale 1.5 and
     * identity EXIF move corner (540,960) to (830,1430,-300).
     */
    private synchronized void updateTransform(final ImageLayer layer) {
        if (layer.instance != null) {
            layer.instance.transform.idt();
            layer.instance.transform.translate(layer.offset.x, layer.offset.y, -layer.depth);
            layer.instance.transform.scale(layer.scale, layer.scale, 1.0f);
            layer.instance.transform.mul(layer.exifMatrix);
        }
    }

    @Override
    public void pause() {
        super.pause();
        Log.d("SceneParallax", "PAUSE");
        paused = true;
        // Stops sensor events while hidden; resume registers them again.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void dispose() {
        if (modelBatch != null)
            modelBatch.dispose();
        // each image layer's quad model owns its mesh
        if (imageLayers != null)
            for (ImageLayer layer : imageLayers)
                if (layer.instance != null)
                    layer.instance.model.dispose();
        if (assetManager != null)
            assetManager.dispose();
        sensorManager.unregisterListener(this);
        super.dispose();
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        super.previewStateChange(isPreview);
    }

    @Override
    public void resize(int width, int height) {
        // Sizes the world to a 1300 by 1000 design box. Wider than 1.3, the width stays 1300, the
        // height shrinks and the vertical FOV is narrowed so the horizontal view angle stays as
        // for 1.3. Example: 1920x1080 (ratio 1.778) with viewAngle 60 gives fH 731.25 and a FOV of
        // about 45.8. Portrait 1080x1920 (0.5625) keeps height 1000 and gives width 562.5.
        super.resize(width, height);

        Log.d("SceneParallax", "gdx  resize w " + width + " h " + height);
        // 1300 x 1000 minimum

        float fAngle = viewAngle;
        float fW = 1300.0f;
        float fH = 1000.0f;
        float ratio = width / (float) height;
        if (ratio > 1.3f) {
            fAngle = (float) Math.toDegrees( 2 * Math.atan( Math.tan( Math.toRadians(viewAngle / 2))/ (ratio /  1.3f) ) );
            fH = fW / ratio;
        } else {
            fW = fH  * ratio;
        }

        viewport.setWorldSize((int)fW, (int)fH);
        viewport.update(width, height);

        camera.fieldOfView = fAngle;
        camera.viewportWidth = fW;
        camera.viewportHeight = fH;
        camera.update();


        // Orientation comes from the system display metrics, not from the width and height passed
        // in.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        final int deviceWidth = metrics.widthPixels;
        final int deviceHeight = metrics.heightPixels;
        landscape = (deviceWidth > deviceHeight);
    }

    @Override
    public void resume() {
        super.resume();
        Log.d("SceneParallax", "RESUME");
        paused = false;

        // Recomputed because the device may have turned while paused.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        final int deviceWidth = metrics.widthPixels;
        final int deviceHeight = metrics.heightPixels;
        landscape = (deviceWidth > deviceHeight);

        registerSensor();
    }

    /**
     * Polls loading even when paused, so layers can be built while hidden. Easing runs before the
     * clear and draw so the camera is current for this frame. Model layers advance their animation
     * and are lit by the environment; image layers are drawn unlit.
     */
    @Override
    public synchronized void render() {
        if (loading && assetManager.update()) {
            buildLayers();
        }
        if (!paused) {
            final float deltaTime = Gdx.graphics.getDeltaTime();
            beginRender();
            viewport.apply();

            easeBackToCenter(deltaTime);

            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

            if (is3d) {
                modelBatch.begin(camera);
                for (ModelLayer layer : modelLayers) {
                    if (layer.animation != null)
                        layer.animation.update(deltaTime);
                    if (layer.instance != null) {
                        modelBatch.render(layer.instance, environment);
                    }
                }
                modelBatch.end();
            } else {
                modelBatch.begin(camera);
                for (ImageLayer layer : imageLayers) {
                    if (layer.instance != null)
                        modelBatch.render(layer.instance);
                }
                modelBatch.end();
            }
            endRender();
        }
        super.render();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
       // Dispatches by the sensor type that registerSensor chose.
       if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
            onGyroscope(event);
        else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            onAccelerometer(event);
    }

    /**
     * Derives two tilt angles from the smoothed gravity vector and moves the target by how far
     * they changed since the last applied update.
     */
    private void onAccelerometer(final SensorEvent event) {

        // low-pass filter for gravity
        smoothedGravity[0] = 0.95f * smoothedGravity[0] + (1.0f - 0.95f) * event.values[0];
        smoothedGravity[1] = 0.95f * smoothedGravity[1] + (1.0f - 0.95f) * event.values[1];
        smoothedGravity[2] = 0.95f * smoothedGravity[2] + (1.0f - 0.95f) * event.values[2];

        double x = smoothedGravity[0];
        double y = smoothedGravity[1];
        double z = smoothedGravity[2];

        double yaw = 0;
        double roll = 0;

        double g = Math.sqrt(x*x+y*y+z*z);


        if (g != 0)
        {
            // Normalized so the angles depend only on direction, not on magnitude.
            x /= g;
            y /= g;
            z /= g;
        }

        if (z != 0)
            yaw = Math.atan2(x, z) * 180 / Math.PI;

        g = Math.sqrt(x*x+z*z);
        // Elevation of y above the x-z plane; a phone lying flat gives 0.
        if (g != 0)
            roll = Math.atan2(y, g) * 180 / Math.PI;


        double dYaw = yaw - lastYaw;
        double dRoll = roll - lastRoll;
        // With the device nearly upright, x and z are tiny and yaw is unstable, so its change is
        // ignored.
        if (y > 0.99)
            dYaw = 0;

        // Jumps past ±180 come from atan2 wrapping around and are discarded.
        if (dYaw > 180) dYaw = 0;
        if (dYaw < -180) dYaw = 0;

        if (dRoll > 180) dRoll = 0;
        if (dRoll < -180) dRoll = 0;

        double dX;
        double dY;
        if (landscape) {
            dX = -dRoll;
            dY = dYaw;
        } else {
            dX = dYaw;
            dY = dRoll;
        }

        // Only changes over 1 degree apply, and the reference angles move only then, so slow drift
        // builds up until it passes the threshold instead of being lost.
        if ((Math.abs(dX) > 1.0) || (Math.abs(dY) > 1.0)) {
            targetRotationX += dX * maxRotationX / maxGyroX;
            targetRotationY -= dY * maxRotationY / maxGyroY;

            if (Math.abs(targetRotationX) > maxRotationX)
                targetRotationX = (targetRotationX > 0 ? +1 : -1) * maxRotationX;
            if (Math.abs(targetRotationY) > maxRotationY)
                targetRotationY = (targetRotationY > 0 ? +1 : -1) * maxRotationY;

            lastYaw = yaw;
            lastRoll = roll;
        }

        lastInputTime = System.currentTimeMillis();
    }

    /**
     * Clamps rotationY to ±maxRotationY and reapplies the camera; does nothing before create.
     */
    private synchronized void addPitch(float y) {
        if (camera != null) {
            rotationY += y;
            if (Math.abs(rotationY) > maxRotationY) {
                rotationY = (rotationY > 0 ? +1 : -1) * maxRotationY;
            }
            applyCamera();
        }
    }

    /**
     * Same as addPitch for rotationX about the vertical axis.
     */
    private synchronized void addYaw(float x) {
        if (camera != null) {
            rotationX += x;
            if (Math.abs(rotationX) > maxRotationX) {
                rotationX = (rotationX > 0 ? +1 : -1) * maxRotationX;
            }
            applyCamera();
        }
    }


    @Override
    public synchronized void onTouch(final MotionEvent event) {
        // touch drives the rotation only when there is no motion sensor
        if (sensor == null) {
            if ((event.getActionMasked() == MotionEvent.ACTION_DOWN) || (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Fractions of the screen: a 540 px drag on a 1080 px wide screen is 0.5, which
                // with maxRotationX 10 yaws by -2.5 degrees.
                float dX = (event.getX() - lastTouchX) / Gdx.graphics.getWidth();
                float dY = (event.getY() - lastTouchY) / Gdx.graphics.getHeight();

                addYaw(-dX * maxRotationX / 2);
                addPitch(-dY * maxRotationY / 2);
                lastInputTime = System.currentTimeMillis();

                // keep the target in step with the touch-driven rotation
                targetRotationX = rotationX;
                targetRotationY = rotationY;

                // Moves the reference point so the next move measures only new travel.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            }
        }
        // Always forwarded, whether or not touch drove the rotation.
        super.onTouch(event);
    }

    /**
     * Per model file; instance and animation stay null until buildLayers, and render skips null
     * ones.
     */
    class ModelLayer {
        String fileName;
        ModelInstance instance;
        AnimationController animation;
    }

    /**
     * Config values come from parseConfig; texture, instance and exifMatrix are set in
     * buildLayers, and the texture belongs to the asset manager.
     */
    class ImageLayer {
        String fileName;
        ModelInstance instance;
        Texture texture;
        float scale;
        /**
         * Larger values put the quad further along negative z, and drawing order follows this
         * value.
         */
        float depth;
        Vector2 offset;
        boolean steady;
        Matrix4 exifMatrix;
    }
}
