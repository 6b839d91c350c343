/*
 * Runs one race on a track file as a game state. The constructor builds a Box2D world, the track
 * environment, the bike and rider, the HUD and a pause menu, and the owning game polls isDone and
 * getNextGameState to leave. Each update moves the camera with the bike and advances physics in
 * fixed 0.01 s steps, smoothing over the leftover time. It then scans terrain contacts to set
 * wheel grounding and trigger crashes, and reads input last. A desktop gamepad, touch buttons, a
 * lean stick, arrow keys and the accelerometer all feed the bike's throttle, brake and lean, which
 * take effect in the next frame's steps. Render draws the background, lit terrain, bike and rider
 * sprites and the HUD in that order, switching between camera and screen projections.
 */
package com.peltara.mx.gamestates;

import com.peltara.mx.Game;
import com.peltara.mx.bike.Bike;
import com.peltara.mx.environment.Environment;
import com.peltara.mx.input.USBGamePad;
import com.peltara.mx.overlays.PitBoard;
import com.peltara.mx.rider.Rider;
import com.peltara.mx.ui.AnalogStick;
import com.peltara.mx.ui.Button;
import com.peltara.mx.ui.Button2;
import com.peltara.mx.ui.Label;
import com.peltara.mx.ui.Popup;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class Race implements GameState, InputProcessor {
    /**
     * Set during update when a crash condition is found this frame. It is cleared before each
     * frame's contact scan and acted on once through crash().
     */
    boolean shouldCrash = false;
    /**
     * Created only on desktop and null elsewhere; handleInput skips the gamepad branch while it is
     * null.
     */
    USBGamePad usbGamePad = null;
    /**
     * Becomes true only at the end of a constructor run that loaded terrain. Update and render do
     * nothing while it is false.
     */
    boolean isInitialized = false;
    /**
     * Holds a copy of the sprite batch's initial screen-space projection, taken in the
     * constructor, so render can switch between world and screen drawing.
     */
    private Matrix4 identity = new Matrix4();
    boolean isDone = false;
    /**
     * Length of one physics step in seconds: 0.01, so the world advances 100 steps per second of
     * real time whatever the frame rate.
     */
    final float FIXED_TIMESTEP = 1f / 100f;
    /**
     * Box2D solver iteration counts passed to every world.step call.
     */
    int velocityIterations = 30;
    int positionIterations = 30;
    private boolean isPaused = false;
    /**
     * Camera position relative to the bike. The x and y values are added to the bike's smoothed
     * position, while z is absolute, so the camera stays at a fixed depth of 40 in front of the
     * track plane.
     */
    Vector3 cameraOffset = new Vector3(10f, 1f, 40f);
    /**
     * With offset y = 1 and z = 40 this is sqrt(1 + 1600), about 40.01. It sets the far plane and
     * the pick-ray length in touchDown.
     */
    float cameraDistance = (float) Math.sqrt(Math.pow(cameraOffset.y, 2) + Math.pow(cameraOffset.z, 2));
    /**
     * Accelerometer y reading treated as level; handleInput measures tilt against it.
     */
    float accelerometerCenterY = 0f;
    /**
     * Becomes "accelerometer" in loadOptions on screens without multitouch, and the options file
     * may replace it with any lower-case string. A value matching neither "analog stick" nor
     * "accelerometer" enables neither lean input.
     */
    String leanMethod = "analog stick";
    /**
     * When true, handleInput cuts the throttle while only the rear wheel is grounded.
     */
    boolean stopWheelies = true;
    Vector3 dir = new Vector3();
    /**
     * Real time from earlier frames not yet used up by a whole physics step. After update
     * subtracts the whole steps, it stays below FIXED_TIMESTEP.
     */
    float fixedTimestepAccumulator = 0;
    /**
     * Fraction of a step left in the accumulator, from 0 to just under 1, used to blend rendered
     * states between physics steps.
     */
    float fixedTimestepAccumulatorRatio = 0;
    /**
     * RGBA colours and a position handed to the terrain shader in setLighting. The position's w of
     * 1 makes the shader treat it as a point light, because the shader subtracts the vertex
     * position scaled by w.
     */
    float[] light1Ambient = new float[] { 1.5f, 1.5f, 1.5f, 1f };
    float[] light0Position = new float[] { -1000, 1000, 1000, 1f };
    float[] light0Diffuse = new float[] { 0.75f, 0.75f, 0.75f, 1f };
    /**
     * Draws the terrain meshes as the old fixed-function pipeline did: the texture times the
     * per-vertex light (ambient plus diffuse by the normal), clamped to 1, with its defaults: scene
     * ambient 0.2, material ambient 0.2 and diffuse 0.8.
     */
    static final String TERRAIN_VERTEX_SHADER = "attribute vec4 a_position; attribute vec3 a_normal; attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans, u_worldTrans; uniform vec4 u_ambient, u_diffuse, u_lightPosition;\n"
            + "varying vec2 v_texCoord; varying vec4 v_light;\n"
            + "void main() { vec4 p = u_worldTrans * a_position; v_texCoord = a_texCoord0;\n"
            + "  vec3 l = normalize(u_lightPosition.xyz - p.xyz * u_lightPosition.w);\n"
            + "  v_light = vec4(clamp(0.2 * 0.2 + 0.2 * u_ambient.rgb + 0.8 * u_diffuse.rgb * max(dot(a_normal, l), 0.0), 0.0, 1.0), 1.0);\n"
            + "  gl_Position = u_projTrans * p; }";
    /**
     * The fragment stage multiplies the texture sample by the interpolated per-vertex light. The
     * precision line applies only when compiled for GL ES.
     */
    static final String TERRAIN_FRAGMENT_SHADER = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "uniform sampler2D u_texture; varying vec2 v_texCoord; varying vec4 v_light;\n"
            + "void main() { gl_FragColor = texture2D(u_texture, v_texCoord) * v_light; }";
    ShaderProgram terrainShader;
    /**
     * Pointer ids of fingers currently down, added in touchDown and removed in touchUp.
     * handleInput tests each one against the throttle and brake buttons every frame.
     */
    ArrayList<Integer> touches = new ArrayList<Integer>();
    /**
     * Accelerometer margin beyond accelerometerCenterY that the tilt must pass before any lean is
     * produced.
     */
    float deadZone = 0.25f;
    /**
     * Pointer id that currently owns the lean stick, or -1 when no finger holds it. Only that
     * pointer's drags move the stick.
     */
    int riderAnalogStickTouchPointer = -1;
    int bikeAnalogStickTouchPointer = -1;

    protected World world;
    protected PerspectiveCamera camera;
    Environment environment;
    String nextGameState;
    Bike bike;
    Rider rider;
    PitBoard pitBoard;
    SpriteBatch spriteBatch;
    BitmapFont largeFont, mediumFont, smallFont;

    // UI
    Stage ui;
    Texture throttleTexture, brakeTexture;
    TextureAtlas atlas;
    Button throttleButton, brakeButton;
    Label fpsLabel;
    Popup pauseMenuPopup;
    Button2 resumeRaceButton, restartRaceButton, quitRaceButton;
    AnalogStick riderAnalogStick;

    /**
     * If the terrain fails to load, the constructor schedules a return to the track picker and
     * returns early. That leaves bike, rider, UI and isInitialized unset, which is why dispose
     * checks each field for null.
     */
    public Race(String trackFileName) {
        loadOptions();

        // Gravity points down the y axis. Automatic force clearing is off, so forces stay on the
        // bodies across all of a frame's sub-steps until update clears them.
        world = new World(new Vector2(0f, -27.8f), true);
        world.setContinuousPhysics(false);
        world.setAutoClearForces(false);
        // Field of view is 33.75 degrees scaled by the screen's aspect ratio, and the viewport
        // matches the screen size in pixels.
        camera = new PerspectiveCamera(
                33.75f * ((float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight()),
                Gdx.app.getGraphics().getWidth(),
                Gdx.app.getGraphics().getHeight());
        camera.position.set(0, 0, 0);
        // Far plane at twice the camera distance, about 80 units, so the track plane at z = 0 sits
        // midway in the depth range.
        camera.far = cameraDistance * 2f;

        environment = new Environment(trackFileName, world, camera);
        if (!environment.isTerrainLoaded()) {
            nextGameState = "TrackPicker/trackPicker";
            isDone = true;
            Game.toaster.toast("Track is not in correct format.");
            return;
        }
        bike = new Bike(environment.getStartPosition(), world);
        rider = new Rider(world, bike.frame);

        // reset() acts only when bike.isActive, putting bike and rider into their starting state
        // before the camera is aimed.
        reset();

        camera.position.set(
                bike.getSmoothedPosition().x + cameraOffset.x,
                bike.getSmoothedPosition().y + cameraOffset.y,
                cameraOffset.z);
        // Points from the camera to the spot straight behind it on z = 0. Since the camera's z is
        // 40, this normalizes to (0, 0, -1), a view square onto the track plane.
        dir.set(camera.position.x, camera.position.y, 0).sub(camera.position).nor();
        camera.direction.set(dir);
        camera.update();

        pitBoard = new PitBoard();
        // Race and first-lap clocks both start at construction time, in nanoseconds.
        pitBoard.raceStartTime = System.nanoTime();
        pitBoard.currentLapStartTime = pitBoard.raceStartTime;
        spriteBatch = new SpriteBatch();
        terrainShader = new ShaderProgram(TERRAIN_VERTEX_SHADER, TERRAIN_FRAGMENT_SHADER);
        // Copies the batch's default projection, which maps screen pixels, before anything changes
        // it.
        identity.set(spriteBatch.getProjectionMatrix());

        largeFont = new BitmapFont(
                Gdx.files.internal("content/fonts/consolas_32_strong.fnt"),
                Gdx.files.internal("content/fonts/consolas_32_strong.png"), false);
        mediumFont = new BitmapFont(
                Gdx.files.getFileHandle("content/fonts/verdana39.fnt", Files.FileType.Internal),
                Gdx.files.getFileHandle("content/fonts/verdana39.png", Files.FileType.Internal), false);
        smallFont = new BitmapFont(
                Gdx.files.internal("content/fonts/consolas_16.fnt"),
                Gdx.files.internal("content/fonts/consolas_16.png"), false);
        ui = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        throttleTexture = new Texture(Gdx.files.internal("content/ui/throttle.png"), false);
        // The brake texture holds two 128 by 64 frames stacked vertically: the top one for the
        // released lever and the lower one for the pulled lever.
        brakeTexture = new Texture(Gdx.files.internal("content/ui/brakeLever.png"), true);
        atlas = new TextureAtlas();
        atlas.addRegion("lever", new TextureRegion(brakeTexture, 0, 0, 128, 64));
        atlas.addRegion("pulledLever", new TextureRegion(brakeTexture, 0, 64, 128, 64));
        throttleButton = new Button("throttle", throttleTexture);
        // Width is 1.75 cm using the pixels-per-centimetre density, and height keeps the image's
        // aspect. For example, with 60 pixels per cm and a 128 by 64 region, the brake becomes 105
        // by 52.5 pixels.
        throttleButton.setWidth(1.75f * Gdx.graphics.getPpcX());
        throttleButton.setHeight((throttleButton.getWidth() / throttleTexture.getWidth()) * throttleTexture.getHeight());
        // Right-aligned with a 0.1 cm margin from the right and bottom screen edges.
        throttleButton.setX(Gdx.graphics.getWidth() - throttleButton.getWidth() - (Gdx.graphics.getPpcX() * 0.1f));
        throttleButton.setY((Gdx.graphics.getPpcY() * 0.1f));
        brakeButton = new Button("brake", atlas.findRegion("lever"), atlas.findRegion("pulledLever"));
        brakeButton.setWidth(1.75f * Gdx.graphics.getPpcX());
        brakeButton.setHeight((brakeButton.getWidth() / brakeButton.unpressedRegion.getRegionWidth())
                * brakeButton.unpressedRegion.getRegionHeight());
        // Placed directly above the throttle with a 0.25 cm gap. Its x uses the throttle's width,
        // which equals the brake's since both are 1.75 cm wide.
        brakeButton.setX(Gdx.graphics.getWidth() - throttleButton.getWidth() - (Gdx.graphics.getPpcX() * 0.1f));
        brakeButton.setY(throttleButton.getY() + throttleButton.getHeight() + (0.25f * Gdx.graphics.getPpcX()));

        fpsLabel = new Label("fpsLabel", smallFont, "fps: 00");
        fpsLabel.setX(10f);
        fpsLabel.setY(26f);

        // Pause popup with three buttons. Each listener only sets fields, so the actual change of
        // state happens when the owner polls isDone.
        pauseMenuPopup = new Popup("pauseMenuPopup", 300f, 235f, Popup.PopupType.Custom, "", largeFont);
        resumeRaceButton = new Button2("resumeRaceButton", "RESUME", largeFont, 250f, 55f);
        resumeRaceButton.clickListener = new Button2.ClickListener() {
            @Override
            public void clicked(Button2 button) {
            	pauseMenuPopup.close();
            	isPaused = false;
            }
        };
        pauseMenuPopup.addActor(resumeRaceButton);
        
        restartRaceButton = new Button2("restartRaceButton", "RESTART", largeFont, 250f, 55f);
        restartRaceButton.clickListener = new Button2.ClickListener() {
            @Override
            public void clicked(Button2 button) {
            	// Setting the next state to this race's own track name loads the race again from
            	// the start.
            	nextGameState = "Race/" + environment.trackFileName;
                isDone = true;
            }
        };
        pauseMenuPopup.addActor(restartRaceButton);
        
        quitRaceButton = new Button2("quitRaceButton", "QUIT", largeFont, 250f, 55f);
        quitRaceButton.clickListener = new Button2.ClickListener() {
            @Override
            public void clicked(Button2 button) {
            	nextGameState = "MainMenu";
                isDone = true;
            }
        };
        pauseMenuPopup.addActor(quitRaceButton);

        ui.addActor(throttleButton);
        ui.addActor(brakeButton);
        ui.addActor(fpsLabel);
        ui.addActor(pauseMenuPopup);

        // The lean stick is created only for the analog-stick method. Render and the touch
        // handlers check the same string before using it, so it stays null otherwise.
        if (leanMethod.equals("analog stick")) {
            riderAnalogStick = new AnalogStick(
                    new Vector2(0.55f * Gdx.graphics.getPpcX(), 0.55f * Gdx.graphics.getPpcY()),
                    1.5f * Gdx.graphics.getPpcX(),
                    1.5f * Gdx.graphics.getPpcY(),
                    AnalogStick.Direction.horizontal);
        }

        if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
            usbGamePad = new USBGamePad();
        }

        isInitialized = true;
    }

    @Override
    public String getNextGameState() {
        return nextGameState;
    }

    @Override
    public boolean isDone() {
        return isDone;
    }

    @Override
    public void dispose() {
        // Each field may be null when the constructor returned early after a failed track load,
        // hence the checks.
        if (environment != null) {
            environment.dispose();
        }
        if (bike != null) {
            bike.dispose();
        }
        if (rider != null) {
            rider.dispose();
        }
        if (world != null) {
            world.dispose();
        }
        if (mediumFont != null) {
            mediumFont.dispose();
        }
        if (largeFont != null) {
            largeFont.dispose();
        }
        if (smallFont != null) {
            smallFont.dispose();
        }
        if (throttleTexture != null) {
            throttleTexture.dispose();
        }
        if (brakeTexture != null) {
            brakeTexture.dispose();
        }
        if (pitBoard != null) {
            pitBoard.dispose();
        }
        if (ui != null) {
            ui.dispose();
        }
        if (riderAnalogStick != null) {
            riderAnalogStick.dispose();
        }
        if (spriteBatch != null) {
            spriteBatch.dispose();
        }
        if (terrainShader != null) {
            terrainShader.dispose();
        }
    }

    void loadOptions() {
    	try {
	        InputStream optionsFile = null;
	        // Devices without a multitouch screen default to accelerometer lean, before any file
	        // setting is read.
	        if (!Gdx.input.isPeripheralAvailable(Input.Peripheral.MultitouchScreen)) {
	            leanMethod = "accelerometer";
	        }
	        // The options file is gzip-compressed. It is read from an absolute path off Android
	        // and from external storage on Android, and is skipped when absent.
	        if (Gdx.app.getType() != Application.ApplicationType.Android) {
	            if (Gdx.files.absolute("options.config").exists()) {
	                optionsFile = Gdx.files.absolute("options.config").read();
	            }
	        } else {
	            if (Gdx.files.isExternalStorageAvailable() && Gdx.files.external("2DMX/options.config").exists()) {
	                optionsFile = Gdx.files.external("2DMX/options.config").read();
	            }
	        }
	        if (optionsFile != null) {
	        	BufferedReader reader = null;
	        	try {
	        		reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(optionsFile)));
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
	            String line = null;
            	try {
            		// Skips everything up to and including the first line containing OPTIONS. Only
            		// the lines after it are parsed as KEY|value pairs.
            		while((line = reader.readLine()) != null) {
	                    if (line.contains("OPTIONS")) {
	                        break;
	                    }
	                }
	            	while((line = reader.readLine()) != null) {
	                    // Keys match case-insensitively, and the value is everything after the
	                    // first bar. For example, "lean|Accelerometer" sets leanMethod to
	                    // "accelerometer".
	                    if (line.toUpperCase().startsWith("LEAN|")) {
	                        leanMethod = line.substring(line.indexOf("|") + 1).toLowerCase();
	                    } else if (line.toUpperCase().startsWith("STOPWHEELIES|")) {
	                        // Only the value "off", in any case, disables wheelie stopping; any
	                        // other value enables it.
	                        if (line.substring(line.indexOf("|") + 1).toLowerCase().equals("off")) {
	                            stopWheelies = false;
	                        } else {
	                            stopWheelies = true;
	                        }
	                    }
	                }
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            	reader.close();
	        }
    	} catch (NumberFormatException e) {
    		e.printStackTrace();
    	}
    	catch (Exception e) {
            Game.toaster.toast("Error loading options.");
        }
    }

    @Override
    public void update() {
        // Nothing happens until construction has finished. While paused, only input is read, which
        // lets the gamepad unpause.
        if (isInitialized) {
        	if (!isPaused) {
	            // The camera follows the smoothed position from the previous frame's blending,
	            // before this frame's physics runs.
	            camera.position.set(
	                    bike.getSmoothedPosition().x + cameraOffset.x,
	                    bike.getSmoothedPosition().y + cameraOffset.y,
	                    cameraOffset.z);
	            camera.update();
	            environment.update(camera);
	            pitBoard.update(bike.getSmoothedPosition().x, environment.getTrackLength());
	            // Example: 0.002 s left over plus a 0.035 s frame gives 0.037, so three steps run,
	            // 0.007 remains and the blend ratio is 0.7.
	            fixedTimestepAccumulator += Gdx.graphics.getDeltaTime();
	            int nSteps = (int) Math.floor(fixedTimestepAccumulator / FIXED_TIMESTEP);
	            if (nSteps > 0) {
	                fixedTimestepAccumulator -= nSteps * FIXED_TIMESTEP;
	            }
	            fixedTimestepAccumulatorRatio = fixedTimestepAccumulator / FIXED_TIMESTEP;
	            // At most five steps run per frame, but every whole step has already been
	            // subtracted. After a 0.2 s stall, only 0.05 s of physics happens and the rest is
	            // dropped.
	            int nStepsClamped = Math.min(nSteps, 5);
	            for (int i = 0; i < nStepsClamped; i++) {
	                // resetSmoothStates runs only before the final step of the frame, so whatever
	                // state it records is the one just before the last step.
	                if (i == nStepsClamped - 1) {
	                    bike.resetSmoothStates();
	                    rider.resetSmoothStates();
	                }
	                world.step(FIXED_TIMESTEP, velocityIterations, positionIterations);
	                // Springs are updated after every step, so their forces follow the bodies' new
	                // positions within the frame.
	                bike.updateSprings();
	                rider.updateSprings();
	            }
	            // Per-frame contact results start cleared. Both wheels start ungrounded, and the
	            // rear wheel gets base angular damping of 2 unless a touching terrain contact
	            // raises it to 5 below.
	            shouldCrash = false;
	            bike.rearWheelRoost.clear();
	            bike.rearWheel.physicsBody.setAngularDamping(2f);
	            bike.rearWheel.isGrounded = false;
	            bike.frontWheel.isGrounded = false;
	            // Terrain contacts are examined only while bike.resetTime is negative.
	            if (bike.resetTime < 0) {
	                // Box2D does not order a contact's two fixtures, so each branch looks for the
	                // terrain body on either side.
	                for (Contact contact : world.getContactList()) {
	                    if (contact.getFixtureA().getBody() == environment.getTerrainBody()) {
	                        // A touching contact between the terrain and the rider's head or
	                        // torso, or either fender, starts a crash, unless the rider has
	                        // already crashed.
	                        if (contact.isTouching() && (
	                                contact.getFixtureB().getBody() == rider.head.physicsBody
	                                        || contact.getFixtureB().getBody() == rider.torso.physicsBody
	                                        || contact.getFixtureB() == bike.rearFender.physicsFixture
	                                        || contact.getFixtureB() == bike.frontFender.physicsFixture)) {
	                            if (!rider.crashed) {
	                                shouldCrash = true;
	                            }
	                        } else if (contact.getFixtureB().getBody() == bike.rearWheel.physicsBody) {
	                            bike.rearWheel.isGrounded = true;
	                            if (contact.isTouching()) {
	                                bike.rearWheel.physicsBody.setAngularDamping(5f);
	                                // Roost gets the first contact point, the tyre's surface speed
	                                // (angular velocity times half the wheel width, sign flipped)
	                                // and the wheel's linear speed.
	                                bike.rearWheelRoost.update(
	                                        contact.getWorldManifold().getPoints()[0],
	                                        -bike.rearWheel.physicsBody.getAngularVelocity() * (bike.rearWheel.width / 2f),
	                                        bike.rearWheel.physicsBody.getLinearVelocity().len());
	                            }
	                        } else if (contact.getFixtureB().getBody() == bike.frontWheel.physicsBody) {
	                            bike.frontWheel.isGrounded = true;
	                            if (contact.isTouching()) {
	                                bike.frontWheel.physicsBody.setAngularDamping(5f);
	                            }
	                        }
	                    } else if (contact.getFixtureB().getBody() == environment.getTerrainBody()) {
	                        if (contact.isTouching() && (
	                                contact.getFixtureA().getBody() == rider.head.physicsBody
	                                        || contact.getFixtureA().getBody() == rider.torso.physicsBody
	                                        || contact.getFixtureA() == bike.rearFender.physicsFixture
	                                        || contact.getFixtureA() == bike.frontFender.physicsFixture)) {
	                            if (!rider.crashed) {
	                                shouldCrash = true;
	                            }
	                        } else if (contact.getFixtureA().getBody() == bike.rearWheel.physicsBody) {
	                            bike.rearWheel.isGrounded = true;
	                            if (contact.isTouching()) {
	                                bike.rearWheel.physicsBody.setAngularDamping(5f);
	                                bike.rearWheelRoost.update(
	                                        contact.getWorldManifold().getPoints()[0],
	                                        -bike.rearWheel.physicsBody.getAngularVelocity() * (bike.rearWheel.width / 2f),
	                                        bike.rearWheel.physicsBody.getLinearVelocity().len());
	                            }
	                        } else if (contact.getFixtureA().getBody() == bike.frontWheel.physicsBody) {
	                            bike.frontWheel.isGrounded = true;
	                            if (contact.isTouching()) {
	                                bike.frontWheel.physicsBody.setAngularDamping(5f);
	                            }
	                        }
	                    }
	                }
	            }
	            // The rider's own check, given the step length, can also trigger a crash.
	            if (!rider.crashed && rider.shouldCrash(FIXED_TIMESTEP)) {
	                shouldCrash = true;

	            }
	            if (shouldCrash) {
	                crash();
	            }
	            // Forces built up during the steps are cleared once here, after all steps, since
	            // automatic clearing is off.
	            world.clearForces();
	            // Render positions are blended with the leftover ratio. The input and update calls
	            // that follow set the controls and forces used by the next frame's steps.
	            bike.smoothStates(fixedTimestepAccumulatorRatio);
	            rider.smoothStates(fixedTimestepAccumulatorRatio);
	            handleInput();
	            bike.update();
	            rider.update();
	            fpsLabel.text = "FPS:" + Integer.toString(Gdx.graphics.getFramesPerSecond());
        	} else {
                handleInput();
            }
        }
    }

    /**
     * Binds the shader, then uploads texture unit 0 and the light arrays. It must run before the
     * terrain draw, since uniforms go to the bound program.
     */
    private void setLighting(ShaderProgram shader) {
        shader.bind();
        shader.setUniformi("u_texture", 0);
        shader.setUniform4fv("u_lightPosition", light0Position, 0, 4);
        shader.setUniform4fv("u_diffuse", light0Diffuse, 0, 4);
        shader.setUniform4fv("u_ambient", light1Ambient, 0, 4);
    }

    @Override
    public void render() {
        GL20 gl = Gdx.gl;

        // OpenGL clamps clear colour components to the 0 to 1 range, so the alpha of 255 acts as
        // 1.
        gl.glClearColor(0, 0, 0, 255);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        if (isInitialized) {
            // The background is drawn in screen pixels with blending off.
            spriteBatch.setProjectionMatrix(identity);
            spriteBatch.disableBlending();
            spriteBatch.begin();
            environment.renderBackground(spriteBatch);
            spriteBatch.end();
            spriteBatch.setProjectionMatrix(camera.combined);
            spriteBatch.begin();
            spriteBatch.end();
            // Terrain is drawn in 3D with depth testing and back-face culling. Culling is switched
            // off again right after, so it applies only to the terrain meshes.
            setLighting(terrainShader);
            gl.glEnable(GL20.GL_DEPTH_TEST);
            gl.glEnable(GL20.GL_CULL_FACE);
            environment.renderTerrain(camera, terrainShader);
            gl.glDisable(GL20.GL_CULL_FACE);
            // Bike and rider sprites use the camera projection with depth testing still on, so
            // they are tested against the terrain's depth.
            spriteBatch.enableBlending();
            spriteBatch.begin();
            bike.render(spriteBatch);
            rider.render(spriteBatch);
            spriteBatch.end();
            // The HUD goes last, in screen pixels with depth testing off, and the stage draws on
            // top of everything.
            gl.glDisable(GL20.GL_DEPTH_TEST);
            spriteBatch.setProjectionMatrix(identity);
            spriteBatch.begin();
            pitBoard.render(spriteBatch);
            if (leanMethod.equals("analog stick")) {
                riderAnalogStick.render(spriteBatch);
            }
            spriteBatch.end();
            ui.draw();
        }
    }

    /**
     * Applies the same lean value to rider and bike. The inputs in handleInput pass values from -1
     * to 1.
     */
    public void lean(float amount) {
        rider.setLean(amount);
        bike.lean(amount);
    }

    /**
     * Throttle also leans the bike by the negated throttle amount, and brake below leans it by the
     * positive pressure.
     */
    public void accelerate(float throttlePosition) {
        bike.accelerate(throttlePosition);
        bike.lean(-1 * throttlePosition);
    }

    public void brake(float brakePressure) {
        bike.applyBrakes(brakePressure);
        bike.lean(brakePressure);
    }

    public void releaseBrakes() {
        bike.releaseBrakes();
    }

    /**
     * Asks the device to vibrate for 100 milliseconds.
     */
    public void crash() {
        rider.crash(world);
        bike.crash();
        Gdx.input.vibrate(100);
    }

    public void reset() {
        // Reset is ignored while bike.isActive is false.
        if (bike.isActive) {
            bike.reset();
            rider.reset(world, bike.frame);
        }
    }

    void handleInput() {
        // Every control is zeroed first and then each source may set it, so a released input has
        // no effect. Throttle and brake can only be raised, while lean is overwritten, so the last
        // active lean source wins in this order: gamepad, lean stick, arrow keys, accelerometer.
        releaseBrakes();
        bike.throttlePosition = 0;
        bike.brakePosition = 0;
        lean(0);
        if (usbGamePad != null) {
            usbGamePad.update();
            // A positive z axis means throttle and anything else means brake, so the axis drives
            // one or the other, never both.
            if (usbGamePad.axisZ > 0) {
                bike.throttlePosition = usbGamePad.axisZ;
            } else {
                bike.brakePosition = -usbGamePad.axisZ;
            }
            lean(usbGamePad.axisX);
            if (usbGamePad.button6) {
                reset();
            }
            if (usbGamePad.button7) {
                if(isPaused) {
                    isPaused = false;
                    pauseMenuPopup.close();
                } else {
                    isPaused = true;
                    pauseMenuPopup.show();
                }
            }
        }
        for (int touch : touches) {
            // Touch y grows downward and stage y grows upward, so y is flipped. The stage viewport
            // matches the screen size, so no other conversion is done.
            Actor hitActor = ui.hit(Gdx.input.getX(touch), Gdx.graphics.getHeight() - Gdx.input.getY(touch), true);
            if (hitActor == throttleButton) {
                bike.throttlePosition = 1;
            } else if (hitActor == brakeButton) {
                bike.brakePosition = 1;
            }
        }
        if (riderAnalogStickTouchPointer > -1) {
            lean(riderAnalogStick.getHorizontalPosition());
        }
        if (Gdx.app.getInput().isKeyPressed(Input.Keys.DPAD_UP)) {
            bike.throttlePosition = 1;
        }
        if (Gdx.app.getInput().isKeyPressed(Input.Keys.DPAD_DOWN)) {
            bike.brakePosition = 1;
        }
        if (Gdx.app.getInput().isKeyPressed(Input.Keys.DPAD_LEFT)) {
            lean(-1);
        } else {
            if (Gdx.app.getInput().isKeyPressed(Input.Keys.DPAD_RIGHT)) {
                lean(1);
            }
        }
        // Lean starts only when the absolute tilt minus the dead zone exceeds the centre. With
        // centre 0: y = 0.2 gives no lean, y = 2 gives 0.5, and y = 6 clamps to 1.
        if (leanMethod.equals("accelerometer") && Math.abs(Gdx.app.getInput().getAccelerometerY()) - deadZone > accelerometerCenterY) {
            lean(Math.min(Math.max((Gdx.app.getInput().getAccelerometerY() - accelerometerCenterY) / 4f, -1), 1));
        }
        if (stopWheelies) {
            // Uses the grounded flags from this frame's contact scan to cut the throttle when the
            // rear wheel alone is down.
            if (bike.rearWheel.isGrounded == true && bike.frontWheel.isGrounded == false) {
                bike.throttlePosition = 0;
            }
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        boolean result = false;
        // Menu, Escape and Back are consumed, and returning true reports the key as handled.
        if (keycode == Input.Keys.MENU || keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            // the menu key always pauses; the others toggle the pause menu
            if(isPaused && keycode != Input.Keys.MENU) {
                isPaused = false;
                pauseMenuPopup.close();
            } else {
                isPaused = true;
                pauseMenuPopup.show();
            }
            result = true;
        } else if (keycode == Input.Keys.SPACE) {
            reset();
            result = true;
        }
        return result;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Every pointer is recorded for the button tests, even one that resets the bike or grabs
        // the stick.
        touches.add(pointer);
        // Events are passed to the stage here so its buttons receive them as well.
        ui.touchDown(x, y, pointer, button);
        boolean result = false;
        // Tests the world point cameraDistance units along the pick ray under the finger. Tapping
        // the bike resets it, and that same tap cannot also capture the stick.
        if (bike.isTouched(camera.getPickRay(x, y).getEndPoint(new Vector3(), cameraDistance))) {
            reset();
            result = true;
        } else if (
                leanMethod.equals("analog stick")
                        && riderAnalogStickTouchPointer < 0
                        && riderAnalogStick.isTouched(x, y)) {
            // The stick is captured only if no other finger holds it; its update takes y flipped
            // to bottom-up.
            riderAnalogStickTouchPointer = pointer;
            riderAnalogStick.update(x, Gdx.graphics.getHeight() - y);
        }
        return result;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        ui.touchDragged(x, y, pointer);
        if (leanMethod.equals("analog stick")) {
            if (riderAnalogStickTouchPointer == pointer) {
                riderAnalogStick.update(x, Gdx.graphics.getHeight() - y);
            } else if (
                    riderAnalogStickTouchPointer < 0
                            && riderAnalogStick.isTouched(x, y)) {
                // A finger that slides onto a free stick takes it over mid-drag.
                riderAnalogStickTouchPointer = pointer;
                riderAnalogStick.update(x, Gdx.graphics.getHeight() - y);
            }
        }
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // The cast to Integer makes ArrayList remove the pointer by value rather than the element
        // at that index.
        touches.remove((Integer) pointer);
        ui.touchUp(x, y, pointer, button);
        if (
                leanMethod.equals("analog stick")
                        && riderAnalogStickTouchPointer == pointer) {
            // Only the finger that owned the stick releases it. The stick returns to its default
            // position, and handleInput stops reading it once the pointer is -1.
            riderAnalogStick.toDefaultPosition();
            riderAnalogStickTouchPointer = -1;
        }
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public void pause() {
        // A pause from the application lifecycle shows the menu. resume below does nothing, so the
        // race stays paused until the player picks a menu option.
        isPaused = true;
        pauseMenuPopup.show();
    }

    @Override
    public void resume() {
    }

}
