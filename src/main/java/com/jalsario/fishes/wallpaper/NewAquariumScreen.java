/*
 * Runs one aquarium wallpaper scene with libGDX. The constructor parses the scene's XML
 * description, then builds lights, the camera, decals and 2D particle effects from it, and queues
 * the fish models for asynchronous loading. On each render call it advances animations and tweens,
 * asks the native flocking interface for one 4x4 transform per fish, pans the camera to follow the
 * wallpaper's touch offset, and then draws fish models, decals and particle effects in that order.
 * Fish and the native interface exist only once the asset manager finishes, so render null-checks
 * nativeFishInterface until then. A requested scene switch is carried out inside render by
 * building a replacement screen and disposing this one from a posted runnable.
 */
package com.jalsario.fishes.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.decals.GroupStrategy;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.StreamUtils;
import com.gdxuser.util.DecalSprite;
import com.model.FishesScene;
import com.model.MyAnimatedDecal;
import com.model.MyDecalInfo;
import com.model.MyFishData;
import com.model.MyLight;
import com.model.MyParticleSystemInfo;
import com.model.SceneInfo;
import com.jalsario.fishes.jni.NativeFishInterface;
import com.jalsario.planets.animation.AnimationManager;
import com.jalsario.planets.wallpaper.AquariumScreen;
import com.jalsario.planets.wallpaper.AquariumWallpaper;
import com.jalsario.planets.wallpaper.FishGame;
import com.jalsario.planets.wallpaper.animation.AnimationFactory;
import com.jalsario.planets.wallpaper.animation.NewSpriteAccessor;
import com.jalsario.planets.wallpaper.entity.Fish;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Provides the AquariumScreen hooks that the wallpaper calls: scene loading, file lookup, camera
 * panning and the screen/scene coordinate conversions.
 */
public class NewAquariumScreen extends AquariumScreen {

	private float screenOffsetX;

	/**
	 * Stays null until doneLoading builds real fish. It also stays null when doneLoading takes the
	 * placeholder-fish path, which is why every per-frame native call in render is guarded by a
	 * null check.
	 */
	private NativeFishInterface nativeFishInterface;

    //AQUARIUM SCENE
    public static final String ASSETS_DATA_FOLDER_PATH = "data/";
    private static final String SCENE_XML_FILENAME = "scene.xml";
    /**
     * The scene atlas is read from data/<scene name>/<scene name>.atlas in createScene, where the
     * name is the one stored in the parsed XML.
     */
    private static final String TEXTURE_ATLAS_EXTENSION = ".atlas";

    private static final String CLOWN_FISH_TEXTURE = NewAquariumScreen.ASSETS_DATA_FOLDER_PATH + "clownfish.jpg";
    /**
     * Fish models use the key data/<fish name>.g3db both when loadAssets queues them and when
     * doneLoading fetches them, so the two lookups must build identical strings.
     */
    private static final String MODEL_EXTENSION_G3DB = ".g3db";

    private static final Matrix4 MATRIX4 = new Matrix4();
    /**
     * Application singleton that supplies the user settings, the fish lists and the fish count
     * read during setup.
     */
    private AquariumApplication application;

    public Model boxModel;
    public Model planeModel;
    public ModelInstance planeInstance;

    private Environment environment;
    public PerspectiveCamera cam;
    public ModelBatch modelBatch;

    private SpriteBatch spriteBatch;
    public AssetManager assets;
    private AndroidFiles androidFiles;

    /**
     * Set by loadAssets and cleared by doneLoading. Render polls the AssetManager only while this
     * is true.
     */
    public boolean loading;

    /**
     * Index i in this list matches row i of the matrices that the native update fills, and update
     * relies on that shared order.
     */
    public ArrayList<Fish> fishes = new ArrayList<Fish>();

    public ArrayList<DecalSprite> plants = new ArrayList<DecalSprite>();
    public ArrayList<DecalSprite> fixedDecals = new ArrayList<DecalSprite>();
    /**
     * Drives the decal and ray tweens registered in createScene. Render advances it once per frame
     * with the frame delta.
     */
    public TweenManager tweenManager = new TweenManager();
    private DecalBatch decalBatch;

    public static final float FISH_SPEED_TO_ANIMATION_RATIO = 5f;
    /**
     * Starts at 0, so the first updateAnimationManager call sees a very large gap. The 0.1 s cap
     * there keeps that first step bounded.
     */
    private long lastUpdateTime;

    private AquariumWallpaper aquariumWallpaper;
    // END OF AQUARIUM SCREEN


    //CAMERA / SCREEN PARAMS
    public static final int HUMAN_FIELD_OF_VIEW = 67;

    public static float CAMERA_MOVEMENT_FACTOR = 0.5f; // 1f is when camera can show all the room for current orientation; when lowering to 0, camera will be still

    /**
     * Pan limits: the plain fields are in scene units, and the Screen fields hold the same limits
     * converted to screen pixels. All four are recomputed by initCameraParameters.
     */
    private float cameraMinScreenX;
    private float cameraMaxScreenX;
    private float cameraMinX;
    private float cameraMaxX;
    /**
     * Width in scene units that the camera can pan across. When it is 0, screenToSceneCoordinates
     * returns 0 for every touch, which pins the camera at x 0.
     */
    private double cameraDx;

    private int screenWidth;
    private int screenHeight;
    /**
     * Width divided by height in floating point, for example 1080 / 1920 = 0.5625 in portrait.
     */
    private float screenAspectRatio;
    // END OF CAMERA SCREEN PARAMS

    private ParticleEffect originalBubblesEffect3d;

    private SceneInfo sceneInfo;
    private String currentSceneName;

    //SCENE-RELATED
    private FishesScene currentSceneData;
    private TextureAtlas atlas;
    private static final Vector3 VECTOR3 = new Vector3(0, 0, 1);
    /**
     * These start as empty arrays, so the render and dispose loops over them also work before
     * createScene fills them.
     */
    Decal[] staticDecals = new Decal[0];
    Decal[] animatedDecals = new Decal[0];
    Decal[] rays = new Decal[0];
    /**
     * Holds one controller per fish. Render updates each of them every frame.
     */
    List<AnimationController> animationList = new ArrayList<AnimationController>();
    private ParticleEffect bubblesEffect3d;
    private ParticleSystem particleSystem3d;
    private BillboardParticleBatch particleBatch;

    private boolean showRays = true;
    /**
     * Each flag starts as true and is overwritten by configure in the constructor.
     */
    private boolean showBubbles = true;
    private boolean showPlankton = true;
    private boolean showFishes = true;

    /**
     * Filled in the same order as the scene's particle system list. Render walks both in step with
     * one shared index.
     */
    public com.badlogic.gdx.graphics.g2d.ParticleEffect[] particleEffectsBubbles;
    private com.badlogic.gdx.graphics.g2d.ParticleEffect[] particleEffectsPlankton;
    // END OF SCENE-RELATED

    private float totalTime = 0;
	private int totalFrames = 0;

    private FishGame game;
    /**
     * Set by changeScene and consumed at the start of the next render. A non-null value means a
     * switch is pending.
     */
    private SceneInfo sceneToChangeTo;

    private Random random = new Random(new Date().getTime());

    /**
     * The order of the steps matters. loadSceneData must run before createLights, createScene and
     * createParticles, which all read currentSceneData. The camera must exist before the decal
     * strategy and initCameraParameters use it, and initScreenParameters must run first so that
     * the aspect ratio is set.
     */
    public NewAquariumScreen(AquariumWallpaper aquariumWallpaper, SceneInfo sceneInfo, final FishGame game) {
        this.aquariumWallpaper = aquariumWallpaper;
        this.sceneInfo = sceneInfo;
        currentSceneName = sceneInfo.getName();
        this.game = game;
        application = (AquariumApplication) AquariumApplication.getInstance();
        // Registers this instance with the application singleton as the active screen.
        application.setCurrentScreen(this);

        configure();

        // Raised to four before createScene creates any tweens, because the tween engine sizes
        // each tween's value buffers from this limit.
        Tween.setCombinedAttributesLimit(4);

        loadSceneData();

        environment = new Environment();
        createLights();

        cam = new PerspectiveCamera(HUMAN_FIELD_OF_VIEW, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The camera sits at z 7 with libGDX's default view direction down -z.
        // initCameraParameters measures its distance to the back plane at z 1 from here.
        cam.position.set(0f, 0f, 7f);
        cam.near = 0.1f;
        cam.far = 300f;
        cam.update();

        modelBatch = new ModelBatch();
        spriteBatch = new SpriteBatch();
        assets = new AssetManager();
        androidFiles = new AndroidFiles(application.getAssets(), application);
        loadAssets();

        // CameraGroupStrategy sorts blended decals with this comparator, so transparent decals are
        // drawn back to front.
        GroupStrategy strategy = new CameraGroupStrategy(cam, new ZStrategyComparator());

        decalBatch = new DecalBatch(strategy);

        // Must be registered before createScene, where AnimationFactory builds tweens that target
        // Decal objects.
        Tween.registerAccessor(Decal.class, new NewSpriteAccessor());

        createScene();

        initScreenParameters();
        initCameraParameters();

        createParticles();

        // Starts from the wallpaper's current total touch offset, so a new screen picks up the
        // existing pan position.
        screenOffsetX = aquariumWallpaper.getTotalTouchOffsetScreenX();
    }

    @Override
    public void configure() {
        showBubbles = application.isBubblesEnabled();
        showPlankton = application.isPlanktonEnabled();
        showRays = application.isRaysEnabled();
        showFishes = application.isFishesEnabled();
    }

    private void createParticles() {
        if (currentSceneData.getParticleSystems() != null) {
            particleEffectsBubbles = new com.badlogic.gdx.graphics.g2d.ParticleEffect[currentSceneData.getParticleSystems().length];
            for (int i = 0; i < currentSceneData.getParticleSystems().length; i++) {
                MyParticleSystemInfo particleSystem = currentSceneData.getParticleSystems()[i];

                com.badlogic.gdx.graphics.g2d.ParticleEffect particleEffect = new com.badlogic.gdx.graphics.g2d.ParticleEffect();
                particleEffect.load(getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName() + "/" + particleSystem.getFile()), getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName()));
                particleEffect.setPosition(300, -50);
                particleEffectsBubbles[i] = particleEffect;
            }
        } else {
            particleEffectsBubbles = new com.badlogic.gdx.graphics.g2d.ParticleEffect[0];
        }
        if (currentSceneData.getPlankton() != null) {
            particleEffectsPlankton = new com.badlogic.gdx.graphics.g2d.ParticleEffect[currentSceneData.getPlankton().length];
            for (int i = 0; i < currentSceneData.getPlankton().length; i++) {
                MyParticleSystemInfo particleSystem = currentSceneData.getPlankton()[i];

                com.badlogic.gdx.graphics.g2d.ParticleEffect particleEffect = new com.badlogic.gdx.graphics.g2d.ParticleEffect();
                particleEffect.load(getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName() + "/" + particleSystem.getFile()), getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName()));
                particleEffect.setPosition(300, -50);
                particleEffectsPlankton[i] = particleEffect;
            }
        } else {
            particleEffectsPlankton = new com.badlogic.gdx.graphics.g2d.ParticleEffect[0];
        }
    }

    /**
     * Queues every fish listed by getFishData, not only the selected ones. doneLoading fetches the
     * selected fish, and possibly the first available fish, with assets.get, which throws for any
     * key that was never queued.
     */
    private void loadAssets () {

        for(MyFishData fishData : application.getFishData()) {
            assets.load(ASSETS_DATA_FOLDER_PATH + fishData.getName() + MODEL_EXTENSION_G3DB, Model.class);
        }
        // Models are loaded asynchronously; doneLoading() runs once they are ready
        loading = true;
    }

    /**
     * Adds one point light per MyLight entry, using its colour, position and intensity. An empty
     * list leaves the environment with no lights.
     */
    private void createLights() {
        for (MyLight light : currentSceneData.getLights()) {
            environment.add(new PointLight().
                    set(light.getRed(), light.getGreen(), light.getBlue(), light.getX(), light.getY(), light.getZ(),
                            light.getIntensity()));
        }
    }

    @Override
    protected void loadSceneData() {
        // Clearing all permissions first and then allowing only nulls, primitives, arrays and the
        // listed classes makes XStream refuse any other type named in the XML.
        XStream xstream = new XStream();
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypes(new Class[] {
                String.class,
                ArrayList.class,
                FishesScene.class,
                MyLight.class,
                MyParticleSystemInfo.class,
                MyDecalInfo.class,
                MyAnimatedDecal.class
        });
        // Unknown elements are skipped instead of failing the parse, so the XML may carry fields
        // that these classes lack.
        xstream.ignoreUnknownElements();

        // The aliases map XML tag names onto classes. Several list tags map onto ArrayList.
        xstream.alias("scene", FishesScene.class);
        xstream.alias("lights", ArrayList.class);
        xstream.alias("light", MyLight.class);
        xstream.alias("particleSystems", ArrayList.class);
        xstream.alias("plankton", ArrayList.class);
        xstream.alias("particleSystem", MyParticleSystemInfo.class);
        xstream.alias("staticDecals", ArrayList.class);
        xstream.alias("decal", MyDecalInfo.class);
        xstream.alias("animatedDecals", ArrayList.class);
        xstream.alias("rays", ArrayList.class);
        xstream.alias("animatedDecal", MyAnimatedDecal.class);

        // The fields listed below are read from XML attributes rather than child elements, for
        // example <light x="0" y="2" z="3" red="1" green="1" blue="1" intensity="10"/>.
        xstream.useAttributeFor(MyLight.class, "x");
        xstream.useAttributeFor(MyLight.class, "y");
        xstream.useAttributeFor(MyLight.class, "z");
        xstream.useAttributeFor(MyLight.class, "red");
        xstream.useAttributeFor(MyLight.class, "green");
        xstream.useAttributeFor(MyLight.class, "blue");
        xstream.useAttributeFor(MyLight.class, "intensity");

        xstream.useAttributeFor(MyParticleSystemInfo.class, "file");
        xstream.useAttributeFor(MyParticleSystemInfo.class, "x");
        xstream.useAttributeFor(MyParticleSystemInfo.class, "y");
        xstream.useAttributeFor(MyParticleSystemInfo.class, "z");
        xstream.useAttributeFor(MyParticleSystemInfo.class, "scale");

        xstream.useAttributeFor(MyDecalInfo.class, "name");
        xstream.useAttributeFor(MyDecalInfo.class, "width");
        xstream.useAttributeFor(MyDecalInfo.class, "height");
        xstream.useAttributeFor(MyDecalInfo.class, "x");
        xstream.useAttributeFor(MyDecalInfo.class, "y");
        xstream.useAttributeFor(MyDecalInfo.class, "z");
        xstream.useAttributeFor(MyDecalInfo.class, "repeat");
        xstream.useAttributeFor(MyDecalInfo.class, "transparent");

        xstream.useAttributeFor(MyAnimatedDecal.class, "name");
        xstream.useAttributeFor(MyAnimatedDecal.class, "width");
        xstream.useAttributeFor(MyAnimatedDecal.class, "height");
        xstream.useAttributeFor(MyAnimatedDecal.class, "x");
        xstream.useAttributeFor(MyAnimatedDecal.class, "y");
        xstream.useAttributeFor(MyAnimatedDecal.class, "z");
        xstream.useAttributeFor(MyAnimatedDecal.class, "animationType");
        xstream.useAttributeFor(MyAnimatedDecal.class, "animationValueFrom");
        xstream.useAttributeFor(MyAnimatedDecal.class, "animationValueTo");
        xstream.useAttributeFor(MyAnimatedDecal.class, "durationFrom");
        xstream.useAttributeFor(MyAnimatedDecal.class, "durationTo");

        xstream.useAttributeFor(FishesScene.class, "name");

        // On devices without high resolution the XML comes from the <scene>_lowres folder. For
        // example, scene reef reads data/reef_lowres/scene.xml, while later asset paths use the
        // name attribute from inside that XML.
        String sceneToLoad = currentSceneName;
        if (!application.isHighRes()) {
            sceneToLoad  += "_lowres";
        }

        InputStream sceneStream = getHandle(ASSETS_DATA_FOLDER_PATH + sceneToLoad + "/" + SCENE_XML_FILENAME).read();
        // The stream is closed in finally, so it is released even when parsing throws.
        try {
            currentSceneData = (FishesScene) xstream.fromXML(sceneStream);
        } finally {
            StreamUtils.closeQuietly(sceneStream);
        }
    }

    @Override
    protected FileHandle getHandle(String path) {
        FileHandle handle;
        if (sceneInfo.isDownloadable()) {
            handle = Gdx.files.local(path);
        } else {
            handle =  Gdx.files.internal(path);
        }
        return handle;
    }

    /**
     * Builds every decal from regions of one texture atlas. Static decals come from a list and
     * take their transparency from the XML. Animated decals and rays come from arrays, are always
     * created as transparent, and each get a tween from AnimationFactory. Rays are drawn only
     * while showRays is set.
     */
    private void createScene() {
        atlas = new TextureAtlas(getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName() + "/"
                + currentSceneData.getName() + TEXTURE_ATLAS_EXTENSION));

        //Create static decals
        staticDecals = new Decal[currentSceneData.getStaticDecals().size()];
        for (int i = 0; i < currentSceneData.getStaticDecals().size(); i++) {
             MyDecalInfo decalData = currentSceneData.getStaticDecals().get(i);

            TextureRegion textureRegion = atlas.findRegion(decalData.getName());
            Decal decal = Decal.newDecal(textureRegion, decalData.isTransparent());
            decal.setDimensions(decalData.getWidth(), decalData.getHeight());
            decal.setPosition(decalData.getX(), decalData.getY(), decalData.getZ());

            // Wrap mode belongs to the atlas page texture, so repeating one region also affects
            // every other region packed on the same page.
            if (decalData.isRepeat()) {
                decal.getTextureRegion().getTexture().setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            }

            staticDecals[i] = decal;
        }

        //Create animated decals
        animatedDecals = new Decal[currentSceneData.getAnimatedDecals().length];
        for (int i = 0; i < currentSceneData.getAnimatedDecals().length; i++) {
             MyAnimatedDecal animatedDecal = currentSceneData.getAnimatedDecals()[i];

            TextureRegion textureRegion = atlas.findRegion(animatedDecal.getName());
            Decal decal = Decal.newDecal(textureRegion, true);
            decal.setDimensions(animatedDecal.getWidth(), animatedDecal.getHeight());
            decal.setPosition(animatedDecal.getX(), animatedDecal.getY(), animatedDecal.getZ());
            AnimationFactory.createAndRegisterTweenNew(tweenManager, decal, animatedDecal);
            animatedDecals[i] = decal;
        }

        //Create rays
        rays = new Decal[currentSceneData.getRays().length];
        for (int i = 0; i < currentSceneData.getRays().length; i++) {
             MyAnimatedDecal animatedDecal = currentSceneData.getRays()[i];

            TextureRegion textureRegion = atlas.findRegion(animatedDecal.getName());
            Decal decal = Decal.newDecal(textureRegion, true);
            decal.setDimensions(animatedDecal.getWidth(), animatedDecal.getHeight());
            decal.setPosition(animatedDecal.getX(), animatedDecal.getY(), animatedDecal.getZ());
            AnimationFactory.createAndRegisterTweenNew(tweenManager, decal, animatedDecal);
            rays[i] = decal;
        }
    }

    /**
     * Measures the physical display through the wallpaper's WindowManager, not the GL surface
     * size.
     */
    private void initScreenParameters() {
        WindowManager wm =(WindowManager)aquariumWallpaper.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point displaySize = getDisplaySize(display);

        screenWidth = displaySize.x;
        screenHeight = displaySize.y;
        screenAspectRatio = screenWidth / (float) screenHeight;
    }

    /**
     * Works out how far the camera may pan across a 16-unit-wide plane at z 1. libGDX's
     * fieldOfView is vertical, so with 67° and a distance of 6 the visible height is 2 × 6 ×
     * tan(33.5°) ≈ 7.94. Multiplied by an aspect ratio of 0.5625, that gives a visible width of
     * about 4.47.
     */
    private void initCameraParameters() {
        float planeMinX = -8;
        float planeMaxX = 8;
        float planeDx = planeMaxX - planeMinX;
        float cameraNeutralX = 0f;
        float planeZ = 1f;

        double fovRadians = Math.toRadians(cam.fieldOfView);

        float distanceZ = Math.abs(planeZ - cam.position.z); // 6

        double cameraViewportDx = 2 * distanceZ * Math.tan(fovRadians / 2) * screenAspectRatio;

        // This is the pan range left over on the 16-wide plane, e.g. 16 - 4.47 ≈ 11.53. Above an
        // aspect of about 2.0 the viewport is wider than the plane: nothing is left to pan, and
        // the camera stays at the neutral x.
        double neededForwardPanDx = Math.max(0, planeDx - cameraViewportDx);

        cameraDx = neededForwardPanDx;

        // The limits are symmetric around x 0. For a pan width of 11.53 they are about ±5.77,
        // which on a 1080-pixel screen convert to screen offsets -1620 and 2700.
        cameraMinX = (float) (cameraNeutralX - 0.5f * neededForwardPanDx);
        cameraMinScreenX = sceneToScreenCoordinates(cameraMinX);

        cameraMaxX = (float) (cameraNeutralX + 0.5f * neededForwardPanDx);
        cameraMaxScreenX = sceneToScreenCoordinates(cameraMaxX);
    }

    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(point);
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Uses its own wall clock instead of the render delta. The step is capped at 0.1 s, so a 2500
     * ms gap after a pause advances the AnimationManager by only 0.1.
     */
    private void updateAnimationManager() {
        long time = SystemClock.elapsedRealtime();
        float delta = Math.min(0.1f, (time - lastUpdateTime) / 1000f);
        lastUpdateTime = time;
        AnimationManager.getInstance().update(delta);
    }

    @Override
    public float moveCamera(float touchPosX) {
        float cameraX = screenToSceneCoordinates(touchPosX);

        if (cameraX < cameraMinX) {
            cameraX = cameraMinX;
        }
        if (cameraX > cameraMaxX) {
            cameraX = cameraMaxX;
        }

        cam.position.x = cameraX;
        cam.update();

        return cameraX;
    }

    @Override
    public float screenToSceneCoordinates(float screenX) {
        // Computes (screenX - width/2) × cameraDx / (2 × width) × factor, where width/2 uses
        // integer division. With width 1080, cameraDx 11.53 and factor 0.5, screenX 2700 gives
        // 2160 × 11.53 / 2160 × 0.5 ≈ 5.77.
        return (float) ((screenX - screenWidth / 2) * cameraDx / screenWidth / 2) * CAMERA_MOVEMENT_FACTOR;
    }

    @Override
    public float sceneToScreenCoordinates(float cameraX) {
        // Exact inverse of screenToSceneCoordinates. It divides by cameraDx, so when cameraDx is 0
        // the result is infinite or NaN.
        return  (float) ((cameraX) / CAMERA_MOVEMENT_FACTOR * 2 * screenWidth / cameraDx + screenWidth / 2);
    }

    @Override
    public float getCameraMinScreenX() {
        return cameraMinScreenX;
    }

    @Override
    public float getCameraMaxScreenX() {
        return cameraMaxScreenX;
    }

    @Override
    public float getCameraMinX() {
        return cameraMinX;
    }

    @Override
    public void setCameraMinX(float cameraMinX) {
        this.cameraMinX = cameraMinX;
    }

    @Override
    public float getCameraMaxX() {
        return cameraMaxX;
    }

    @Override
    public void setCameraMaxX(float cameraMaxX) {
        this.cameraMaxX = cameraMaxX;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Runs once, on the frame the AssetManager reports that loading is complete. If no fish are
     * selected or fish are turned off, it adds a single copy of the first available fish, scaled
     * to 0.0004 (a hundredth of the normal 0.04), and creates no native interface. Otherwise it
     * sets up the native flock and adds one fish per configured count.
     */
    private void doneLoading () {
        ArrayList<Model> models = new ArrayList<Model>();

        for(MyFishData fishData : application.getFishesSelectedForScene()) {
            Model fishModel = assets.get(ASSETS_DATA_FOLDER_PATH + fishData.getName() + MODEL_EXTENSION_G3DB, Model.class);
            models.add(fishModel);
        }

        if ((models.size() == 0) || (! application.isFishesEnabled())) {
            // A single, practically invisible fish is shown instead
            Model fishModel = assets.get(ASSETS_DATA_FOLDER_PATH + application.getAvailableFishData().get(0).getName() + MODEL_EXTENSION_G3DB, Model.class);

            // The random start position has y in [-2.5, 2.0) and x in [-6, 6).
            float fishPositionY = (((float) Math.random()) * 4.5f) - 2.5f;
            float fishPositionX = (((float) Math.random())) * 12 - 6;

            Fish fish = new Fish(fishModel, application.getAvailableFishData().get(0));
            final BoundingBox bbox = new BoundingBox();
            fish.calculateBoundingBox(bbox);

            fish.transform.setToTranslation(fishPositionX, fishPositionY, 2f + 0.1f);

            fish.transform.scl(0.0004f);

            AnimationController controller = new AnimationController(fish);
            animationList.add(controller);
            controller.setAnimation(fish.animations.get(0).id, -1, 2f, new AnimationController.AnimationListener() {
                @Override
                public void onEnd(AnimationController.AnimationDesc animation) {
                }

                @Override
                public void onLoop(AnimationController.AnimationDesc animation) {
                }
            });

            // use this to control the animation later.
            fish.animationController = controller;
            fishes.add(fish);

            loading = false;

            return;
        }

        // The native calls are made in the order init, initRoom, initCamera, then addBoid for each
        // fish, then doneInit.
        nativeFishInterface = new NativeFishInterface();

        nativeFishInterface.init();
        nativeFishInterface.initRoom(-10, -4, 1, 10, 4, 4);

        // The literals repeat the camera position set in the constructor (0, 0, 7) and libGDX's
        // default direction (0, 0, -1) and up vector (0, 1, 0). If the camera setup changes, these
        // values must change with it.
        nativeFishInterface.initCamera(0, 0f, 7, 0, 0, -1, 0, 1, 0, cam.viewportWidth, cam.viewportHeight, cam.fieldOfView, cam.near, cam.far);
        for (int i = 0; i < application.getNumberOfFish(); i++) {
            // (size + i) % size equals i % size, so the models are cycled. With 3 models and 7
            // fish the indices are 0, 1, 2, 0, 1, 2, 0. The model and its fish data share that
            // index.
            Model fishModel = models.get((models.size() + i) % models.size());

            MyFishData myFishData = application.getFishesSelectedForScene().get((models.size() + i) % models.size());

            float fishPositionY = (((float) Math.random()) * 4.5f) - 2.5f;
            float fishPositionX = (((float) Math.random())) * 12 - 6;

            Fish fish = new Fish(fishModel, myFishData);

            // Bounds are measured before the transform is set, so they are in the model's own
            // units.
            BoundingBox bounds = fish.calculateBoundingBox(new BoundingBox());
            // Each fish starts on its own depth. Fish 5, for example, starts at z 2.5.
            float fishPositionZ = 2 + i * 0.1f;
            fish.transform.setToTranslation(fishPositionX, fishPositionY, fishPositionZ);

            float SCALE_FACTOR = 0.04f;

            fish.transform.scl(SCALE_FACTOR * myFishData.getScale());

            AnimationController controller = new AnimationController(fish);
            animationList.add(controller);
            controller.setAnimation(fish.animations.get(0).id, -1, 2f, new AnimationController.AnimationListener() {
                @Override
                public void onEnd(AnimationController.AnimationDesc animation) {
                }

                @Override
                public void onLoop(AnimationController.AnimationDesc animation) {
                }
            });

            // use this to control the animation later.
            fish.animationController = controller;
            fishes.add(fish);

            // Three times the largest extent, later scaled like the model. Extents of 10, 4 and 2
            // at fish scale 1 give 30 × 0.04 = 1.2.
            float diagonal = Math.max(bounds.getWidth(), bounds.getHeight());
            diagonal = Math.max(diagonal, bounds.getDepth()) * 3;

            nativeFishInterface.addBoid(1, 0.3f, 0.75f, fishPositionX, fishPositionY, fishPositionZ, SCALE_FACTOR * myFishData.getScale(), SCALE_FACTOR * diagonal * myFishData.getScale());
        }

        nativeFishInterface.doneInit();
        // Cleared only after every fish and boid has been added, which stops render from calling
        // doneLoading again.
        loading = false;

    }

    @Override
    public void resize(int width, int height) {
        cam.viewportWidth = width;
        cam.viewportHeight = height;
        cam.update();

        initScreenParameters();
        initCameraParameters();
    }

    @Override
    public void changeScene(SceneInfo scene) {
        sceneToChangeTo = scene;
    }

    @Override
    public void render(float deltaTime) {
        // The new screen is built and handed to the game, but the rest of this frame still renders
        // this instance, which is disposed before the next frame. sceneToChangeTo is cleared only
        // after the constructor returns, so if the constructor throws, the change is retried next
        // frame.
        if (sceneToChangeTo != null) {
            NewAquariumScreen newAquariumScreen = new NewAquariumScreen(aquariumWallpaper, sceneToChangeTo, game);
            sceneToChangeTo = null;
            game.setScreen(newAquariumScreen);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    NewAquariumScreen.this.dispose();
                }
            });
        }

        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend mode for premultiplied-alpha colours.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

        updateAnimationManager();

        for (AnimationController animationController : animationList) {
            animationController.update(deltaTime);
        }

        // A fresh array sized to the current fish count is allocated each frame. Before loading
        // finishes there are no fish, so it has zero rows.
        float[][] fishMatrices = new float[fishes.size()][16];

        if (nativeFishInterface != null) {
            nativeFishInterface.update(fishMatrices, deltaTime);
        }

        // setTouchHandled clears the pending flag, so each tap is forwarded to the native side
        // only once. The tap is sent together with the current camera x.
        if (aquariumWallpaper != null && nativeFishInterface != null && aquariumWallpaper.getTouchDetected()) {
            aquariumWallpaper.setTouchHandled();
            nativeFishInterface.handleTap(cam.position.x, aquariumWallpaper.getLastTouchPosX(), aquariumWallpaper.getLastTouchPosY(), false);
        }

        // Applies this frame's matrices before the camera moves.
        update(fishMatrices);

        moveCamera(aquariumWallpaper.getTotalTouchOffsetScreenX());

        float touchOffsetX = aquariumWallpaper.getTotalTouchOffsetScreenX();

        if (nativeFishInterface != null) {
            // The native side receives the camera x after clamping, so its next update uses the
            // same position the camera actually has.
            nativeFishInterface.updateCameraPositionX(cam.position.x);
        }

        // Tweens advance with the render delta, unlike the AnimationManager, which keeps its own
        // clock.
        tweenManager.update(deltaTime);

        if (showBubbles) {
            for (com.badlogic.gdx.graphics.g2d.ParticleEffect particleEffect : particleEffectsBubbles) {
                particleEffect.update(deltaTime);
            }
        }
        if (showPlankton) {
            for (com.badlogic.gdx.graphics.g2d.ParticleEffect particleEffect : particleEffectsPlankton) {
                particleEffect.update(deltaTime);
            }
        }

        screenOffsetX = touchOffsetX;

        // assets.update returns true once everything queued has loaded. The && stops polling after
        // loading is cleared. Because doneLoading runs before drawing, the new fish appear in the
        // same frame.
        if (loading && assets.update())
            doneLoading();

        // The viewport is reset to the full back buffer every frame.
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // render
        modelBatch.begin(cam);
        for (final ModelInstance fishModel : fishes) {
            modelBatch.render(fishModel, environment);
        }
        modelBatch.end();

        for (Decal decal : staticDecals) {
            decalBatch.add(decal);
        }

        for (Decal decal : animatedDecals) {
            decalBatch.add(decal);
        }

        if (showRays) {
            for (Decal decal : rays) {
                decalBatch.add(decal);
            }
        }

        // Flushing draws every queued decal, with the blended ones sorted by ZStrategyComparator.
        decalBatch.flush();

        // i indexes particleEffectsBubbles in step with the loop over the scene's list, which
        // depends on createParticles having built them in the same order.
        int i = 0;
        if (showBubbles && currentSceneData.getParticleSystems() != null) {
            for (MyParticleSystemInfo particleSystem : currentSceneData.getParticleSystems()) {
                spriteBatch.setProjectionMatrix(cam.projection);
                // Using the camera view as the sprite transform, then translating and scaling,
                // places each 2D effect in 3D space. With scale 0.01, the emitter at local (300,
                // -50) lands 3 units right of and 0.5 below the system's (x, y, z).
                spriteBatch.setTransformMatrix(cam.view);
                spriteBatch.getTransformMatrix().translate(particleSystem.getX(), particleSystem.getY(), particleSystem.getZ());
                spriteBatch.getTransformMatrix().scale(particleSystem.getScale(), particleSystem.getScale(), particleSystem.getScale());

                spriteBatch.begin();
                particleEffectsBubbles[i].draw(spriteBatch);
                spriteBatch.end();
                // After each draw the batch is left with an identity transform.
                spriteBatch.getTransformMatrix().idt();

                i++;
            }
        }

        i = 0;
        if (showPlankton && currentSceneData.getPlankton() != null) {
            for (MyParticleSystemInfo particleSystem : currentSceneData.getPlankton()) {
                spriteBatch.setProjectionMatrix(cam.projection);
                spriteBatch.setTransformMatrix(cam.view);
                spriteBatch.getTransformMatrix().translate(particleSystem.getX(), particleSystem.getY(), particleSystem.getZ());
                spriteBatch.getTransformMatrix().scale(particleSystem.getScale(), particleSystem.getScale(), particleSystem.getScale());

                spriteBatch.begin();
                particleEffectsPlankton[i].draw(spriteBatch);
                spriteBatch.end();
                spriteBatch.getTransformMatrix().idt();

                i++;
            }
        }
    }

    private Vector3[] pointsArray;
    private CatmullRomSpline<Vector3> catmull;

    private void renderSpline() {
        pointsArray = new Vector3[8];
        pointsArray[0] = new Vector3(-3,-2,2);
        pointsArray[1] = new Vector3(-2.5f,-1.8f,2);
        pointsArray[2] = new Vector3(-2.7f,-1f,2);
        pointsArray[3] = new Vector3(-2f,-0.8f,2);
        pointsArray[4] = new Vector3(-1.3f,-1f,2);
        pointsArray[5] = new Vector3(0,-0.5f,2);
        pointsArray[6] = new Vector3(1,0.5f,2);
        pointsArray[7] = new Vector3(3,1,2);

        catmull = new CatmullRomSpline<Vector3>(pointsArray, true);

        int nCount = 100;

        Vector3 point1 = new Vector3();
        Vector3 point2 = new Vector3();

        ShapeRenderer shapeRenderer = new ShapeRenderer();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(1,0,0,1);

        for (int i=0;i<nCount-1;i++){
            catmull.valueAt(point1, i/((float)nCount-1));
            catmull.valueAt(point2, (i+1)/((float)nCount-1));
            shapeRenderer.line(point1, point2);
        }
        shapeRenderer.end();
    }

    @Override
    public void update(float[][] fishCurrentFormation) {
        for(int i = 0; i < fishes.size(); i++){
            Fish fish = fishes.get(i);
            fish.update(fishCurrentFormation[i]);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        if (bubblesEffect3d != null) {
            bubblesEffect3d.dispose();
        }
        modelBatch.dispose();
        spriteBatch.dispose();
        decalBatch.dispose();
        for (com.badlogic.gdx.graphics.g2d.ParticleEffect particleEffect : particleEffectsBubbles) {
            particleEffect.dispose();
        }
        for (com.badlogic.gdx.graphics.g2d.ParticleEffect particleEffect : particleEffectsPlankton) {
            particleEffect.dispose();
        }
        atlas.dispose();
        fishes.clear();
        assets.dispose();
    }

    public Model fishModel;

    @Override
    public void show() {
    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isShowRays() {
        return showRays;
    }

    @Override
    public void setShowRays(boolean showRays) {
        this.showRays = showRays;
    }

    @Override
    public boolean isShowBubbles() {
        return showBubbles;
    }

    @Override
    public void setShowBubbles(boolean showBubbles) {
        this.showBubbles = showBubbles;
    }

    @Override
    public boolean isShowPlankton() {
        return showPlankton;
    }

    @Override
    public void setShowPlankton(boolean showPlankton) {
        this.showPlankton = showPlankton;
    }

    /**
     * Orders decals by their distance from the camera to the point (0, 0, decal z). Only depth
     * decides the order, because the camera's x offset adds the same amount for every decal. A
     * negative result puts the farther decal first. With the camera at z 7, a decal at z 1
     * (distance 6) sorts before one at z 3 (distance 4).
     */
    private class ZStrategyComparator implements Comparator<Decal> {
        @Override
        public int compare(Decal o1, Decal o2) {
            float z1 = cam.position.dst(0, 0, o1.getPosition().z);
            float z2 = cam.position.dst(0, 0, o2.getPosition().z);

            return (int) Math.signum(z2 - z1);
        }
    }
}
