/*
 * Runs an interactive track editor screen on top of an EditableTerrain. The constructor loads the
 * named track file, or asks for a length to create a new one, then builds a scene2d Stage of
 * buttons and a fading toolbox. The update and render methods do nothing until loading sets
 * isInitialized. After that, per-frame polling handles the held zoom buttons, and the
 * InputProcessor callbacks turn taps, drags and pinches into vertex selection, vertex edits,
 * drawing, panning or zooming. The owner polls isDone and getNextGameState to learn when to leave
 * and where to go.
 */
package com.peltara.mx.gamestates;

import com.peltara.mx.Game;
import com.peltara.mx.environment.Background;
import com.peltara.mx.environment.EditableTerrain;
import com.peltara.mx.ui.Button2;
import com.peltara.mx.ui.Button2.ClickListener;
import com.peltara.mx.ui.LinearGroup;
import com.peltara.mx.ui.LinearGroup.LinearGroupDirection;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TrackEditor implements GameState, InputProcessor {
	
	/**
	 * Gates update, render and all touch handling on the terrain; it becomes true only after the
	 * terrain is loaded or created and setUpCamera has run, so camera is null while it is false.
	 */
	private boolean isInitialized = false;
	private boolean isDone = false;
	/**
	 * Read by the owner once isDone is true. Buttons, the Back and Escape keys, and load failures
	 * overwrite it.
	 */
	private String nextGameState = "Exit";
	
	private OrthographicCamera camera;
	
	/**
	 * -1 means no pinch baseline yet. touchUp resets it on every release so a new pinch never
	 * computes a ratio against a stale distance.
	 */
	private float previousMultiTouchDistance = -1;
	/**
	 * Holds the result of ui.touchDown for the latest press. While it is true, the drag and
	 * release handlers leave the terrain and camera alone.
	 */
	private boolean buttonTouched = false;
	/**
	 * Screen-space press point used for the drag thresholds and the tap test. In draw mode it
	 * moves to each newly added point, so spacing is measured from the last vertex.
	 */
	private Vector2 initialTouchPosition;
	private Vector2 previousTouchPosition;
	private boolean touchDragged = false;
	/**
	 * Pointer ids of the first two fingers down, with -1 meaning the slot is free; a third finger
	 * fills no slot.
	 */
	private int touch1 = -1;
	private int touch2 = -1;
	/**
	 * Set when a drawVerts press starts close enough to the track. touchDragged adds vertices only
	 * while it is set, and touchUp clears it.
	 */
	private boolean drawing=false;

	/**
	 * Compared against the literals editSingleVert, editSegment, addVert and drawVerts, and also
	 * passed to terrain render and addVert.
	 */
	private String currentTool = "editSingleVert";

	private Background background = new Background();
	/**
	 * Multiplied by pixels-per-centimetre so controls keep the same physical size on any density,
	 * e.g. 0.75 cm at 100 px/cm gives 75 px buttons.
	 */
	private final float BUTTON_CENTIMETERS = 0.75f;
	private final float SPACING_CENTIMETERS = 0.1f;
	/**
	 * Inclusive bounds in metres for the new-track length prompt.
	 */
	float maxTrackLength = 20000;
	float minTrackLength = 10;
	
	//rendering
	private SpriteBatch spriteBatch = new SpriteBatch();
	BitmapFont mediumFont = new BitmapFont(Gdx.files.getFileHandle(
			"content/fonts/verdana39.fnt", FileType.Internal), Gdx.files
			.getFileHandle("content/fonts/verdana39.png", FileType.Internal),
			false);
	/**
	 * Copied from the batch's initial projection before any camera matrix is applied; render uses
	 * it to draw the background in screen pixels.
	 */
	Matrix4 identity = new Matrix4(spriteBatch.getProjectionMatrix());
	
	private EditableTerrain terrain;
	
	Texture uiTexture;
	TextureAtlas atlas;
	
	private Stage ui;
	private Button2 toolboxButton;
	private Image currentToolImage;
	private LinearGroup toolboxLayout;
	private Button2 singleVertButton;
	private Button2 segmentButton;
	private Button2 addVertButton;
	private Button2 drawVertsButton;
	private Button2 saveButton;
	private Button2 mainMenuButton;
	private Button2 zoomInButton;
	private Button2 zoomOutButton;
	private Button2 deleteVertButton;

	/**
	 * loadTrack may return before the terrain exists, because the new-track prompt answers later,
	 * so the UI is built either way and drawing waits on isInitialized.
	 */
	public TrackEditor(String trackFileName){

		terrain = new EditableTerrain();
		background = new Background();

		loadTrack(trackFileName);

		// initialize UI
		uiTexture = new Texture(
				Gdx.files.getFileHandle("content/ui/editorUI2.png", FileType.Internal));
		atlas = new TextureAtlas();
		// Each region is x, y, width, height in pixels of the single editor UI texture.
		atlas.addRegion("buttonBackground", uiTexture, 0, 0, 64, 64);
		atlas.addRegion("buttonPressedBackground", uiTexture, 64, 0, 64, 64);
		atlas.addRegion("toolbox", uiTexture,173,0,42,42);
		atlas.addRegion("save", uiTexture,216,0,42,42);
		atlas.addRegion("singleVert", uiTexture,130,0,42,6);
		atlas.addRegion("segment", uiTexture,130,6,42,6);
		atlas.addRegion("deleteVert", uiTexture,130,38,42,10);
		atlas.addRegion("addVert", uiTexture,130,12,42,10);
		atlas.addRegion("drawVerts", uiTexture,130,22,42,16);
		atlas.addRegion("back", uiTexture,259,0,42,41);
		atlas.addRegion("zoomIn", uiTexture,302,0,42,42);
		atlas.addRegion("zoomOut", uiTexture,345,0,42,42);
		// The viewport matches the screen size, so stage coordinates equal window pixels with y
		// up; handleInput relies on this when it flips the y of the raw touch before hit testing.
		ui = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
		
		toolboxButton = new Button2("toolboxButton",
				atlas.findRegion("toolbox"),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcX(),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcY());
		toolboxButton.setX(SPACING_CENTIMETERS * Gdx.graphics.getPpcX());
		toolboxButton.setY(SPACING_CENTIMETERS * Gdx.graphics.getPpcY());

		toolboxButton.clickListener = new ClickListener() {
			@Override
			public void clicked(Button2 button) {
				openCloseToolbox();
			}
		};

		currentToolImage = new Image(atlas.findRegion("singleVert"));
		currentToolImage.setName("currentTool");
		// Fits the icon to half the button along its longer side and keeps its aspect ratio. The
		// singleVert region is 42x6, so with a 75 px button the width is 37.5 and the height is
		// 37.5/42*6, about 5.4.
		if(atlas.findRegion("singleVert").getRegionWidth() > atlas.findRegion("singleVert").getRegionHeight() ){
			currentToolImage.setWidth(toolboxButton.getWidth()*0.5f);
			currentToolImage.setHeight(currentToolImage.getWidth() / atlas.findRegion("singleVert").getRegionWidth() * atlas.findRegion("singleVert").getRegionHeight());
		}else{
			currentToolImage.setHeight(toolboxButton.getHeight()*0.5f);
			currentToolImage.setWidth(currentToolImage.getHeight() / atlas.findRegion("singleVert").getRegionHeight() * atlas.findRegion("singleVert").getRegionWidth());
		}
		currentToolImage.setX(toolboxButton.getX()+toolboxButton.getWidth()/2 - currentToolImage.getWidth()/2);
		// Centred on the button and then lowered by 5 more pixels.
		currentToolImage.setY(toolboxButton.getY()+toolboxButton.getHeight()/2 - currentToolImage.getHeight()/2-5);
		// Lets presses pass through the icon to the toolbox button beneath it.
		currentToolImage.setTouchable(Touchable.disabled);

		// Stacks the tool buttons upward, starting just above the toolbox button, with spacing
		// rounded down to whole pixels.
		toolboxLayout = new LinearGroup("toolboxLayout",100,400,LinearGroupDirection.Up,(int)(SPACING_CENTIMETERS * Gdx.graphics.getPpcX()));
		toolboxLayout.setX(SPACING_CENTIMETERS * Gdx.graphics.getPpcX());
		toolboxLayout.setY(toolboxButton.getY() + toolboxButton.getHeight() + SPACING_CENTIMETERS * Gdx.graphics.getPpcY());
		// Starts invisible to match the disabled touchable state set below; openCloseToolbox reads
		// touchability as the open flag, so the two must agree.
		toolboxLayout.getColor().a=0;

		singleVertButton = new Button2("singleVertButton",
				atlas.findRegion("singleVert"),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcX(),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcY());
		// Every tool button follows the same pattern: set the tool, swap and resize the icon,
		// close the toolbox, and clear the terrain selection so no selection made with the old
		// tool carries over.
		singleVertButton.clickListener = new ClickListener() {
			@Override
			public void clicked(Button2 button) {
				currentTool="editSingleVert";
				currentToolImage.setDrawable(new TextureRegionDrawable(atlas.findRegion("singleVert")));
				if(atlas.findRegion("singleVert").getRegionWidth() > atlas.findRegion("singleVert").getRegionHeight() ){
					currentToolImage.setWidth(toolboxButton.getWidth()*0.5f);
					currentToolImage.setHeight(currentToolImage.getWidth() / atlas.findRegion("singleVert").getRegionWidth() * atlas.findRegion("singleVert").getRegionHeight());
				}else{
					currentToolImage.setHeight(toolboxButton.getHeight()*0.5f);
					currentToolImage.setWidth(currentToolImage.getHeight() / atlas.findRegion("singleVert").getRegionHeight() * atlas.findRegion("singleVert").getRegionWidth());
				}
				openCloseToolbox();
				terrain.clearSelection();
			}
		};
		toolboxLayout.addActor(singleVertButton);
		
		segmentButton = new Button2("segmentButton", atlas.findRegion("segment"), BUTTON_CENTIMETERS * Gdx.graphics.getPpcX(),
		BUTTON_CENTIMETERS * Gdx.graphics.getPpcY());
		segmentButton.clickListener = new ClickListener() {
			@Override
			public void clicked(Button2 button) {
				currentTool = "editSegment";
				currentToolImage.setDrawable(new TextureRegionDrawable(atlas.findRegion("segment")));
				if(atlas.findRegion("segment").getRegionWidth() > atlas.findRegion("segment").getRegionHeight() ){
					currentToolImage.setWidth(toolboxButton.getWidth()*0.5f);
					currentToolImage.setHeight(currentToolImage.getWidth() / atlas.findRegion("segment").getRegionWidth() * atlas.findRegion("segment").getRegionHeight());
				}else{
					currentToolImage.setHeight(toolboxButton.getHeight()*0.5f);
					currentToolImage.setWidth(currentToolImage.getHeight() / atlas.findRegion("segment").getRegionHeight() * atlas.findRegion("segment").getRegionWidth());
				}
				openCloseToolbox();
				terrain.clearSelection();
			}
		};
		toolboxLayout.addActor(segmentButton);

		addVertButton = new Button2("addVertButton",
				atlas.findRegion("addVert"),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcX(),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcY());
		addVertButton.clickListener = new ClickListener() {
			@Override
			public void clicked(Button2 button) {
				currentTool="addVert";
				currentToolImage.setDrawable(new TextureRegionDrawable(atlas.findRegion("addVert")));
				if(atlas.findRegion("addVert").getRegionWidth() > atlas.findRegion("addVert").getRegionHeight() ){
					currentToolImage.setWidth(toolboxButton.getWidth()*0.5f);
					currentToolImage.setHeight(currentToolImage.getWidth() / atlas.findRegion("addVert").getRegionWidth() * atlas.findRegion("addVert").getRegionHeight());
				}else{
					currentToolImage.setHeight(toolboxButton.getHeight()*0.5f);
					currentToolImage.setWidth(currentToolImage.getHeight() / atlas.findRegion("addVert").getRegionHeight() * atlas.findRegion("addVert").getRegionWidth());
				}
				openCloseToolbox();
				terrain.clearSelection();
			}
		};
		toolboxLayout.addActor(addVertButton);
		
		drawVertsButton = new Button2("drawVertsButton",
				atlas.findRegion("drawVerts"),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcX(),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcY());
		drawVertsButton.clickListener = new ClickListener() {
			@Override
			public void clicked(Button2 button) {
				currentTool="drawVerts";
				currentToolImage.setDrawable(new TextureRegionDrawable(atlas.findRegion("drawVerts")));
				if(atlas.findRegion("drawVerts").getRegionWidth() > atlas.findRegion("drawVerts").getRegionHeight() ){
					currentToolImage.setWidth(toolboxButton.getWidth()*0.5f);
					currentToolImage.setHeight(currentToolImage.getWidth() / atlas.findRegion("drawVerts").getRegionWidth() * atlas.findRegion("drawVerts").getRegionHeight());
				}else{
					currentToolImage.setHeight(toolboxButton.getHeight()*0.5f);
					currentToolImage.setWidth(currentToolImage.getHeight() / atlas.findRegion("drawVerts").getRegionHeight() * atlas.findRegion("drawVerts").getRegionWidth());
				}
				openCloseToolbox();
				terrain.clearSelection();
			}
		};
		toolboxLayout.addActor(drawVertsButton);
		// The toolbox starts closed; see openCloseToolbox.
		toolboxLayout.setTouchable(Touchable.disabled);
		
		saveButton = new Button2("saveButton", atlas.findRegion("save"),BUTTON_CENTIMETERS * Gdx.graphics.getPpcX(),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcY());
		saveButton.setX(toolboxButton.getX() + toolboxButton.getWidth() + SPACING_CENTIMETERS * Gdx.graphics.getPpcX());
		saveButton.setY(SPACING_CENTIMETERS * Gdx.graphics.getPpcY());
		saveButton.clickListener = new ClickListener(){
			@Override
			public void clicked(Button2 button) {
				saveTrack();
			}
		};
		
		mainMenuButton = new Button2("mainMenuButton", atlas.findRegion("back"),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcX(),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcY());
		// Anchored to the bottom-right corner, one spacing in from the edges.
		mainMenuButton.setX(Gdx.graphics.getWidth() - mainMenuButton.getWidth() - SPACING_CENTIMETERS * Gdx.graphics.getPpcX());
		mainMenuButton.setY(SPACING_CENTIMETERS * Gdx.graphics.getPpcY());
		mainMenuButton.clickListener = new ClickListener(){
			@Override
			public void clicked(Button2 button) {
				nextGameState = "MainMenu";
				isDone=true;
			}
		};
		
		// The zoom buttons have no click listener. handleInput polls them every frame while they
		// are held, which gives continuous zoom instead of one step per click.
		zoomInButton = new Button2("zoomInButton", atlas.findRegion("zoomIn"),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcX(),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcY());
		zoomInButton.setX(Gdx.graphics.getWidth() - zoomInButton.getWidth() - SPACING_CENTIMETERS * Gdx.graphics.getPpcX());
		zoomInButton.setY(Gdx.graphics.getHeight() - zoomInButton.getHeight() - SPACING_CENTIMETERS * Gdx.graphics.getPpcY());
		
		zoomOutButton = new Button2("zoomOutButton", atlas.findRegion("zoomOut"),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcX(),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcY());
		zoomOutButton.setX(Gdx.graphics.getWidth() - zoomOutButton.getWidth() - SPACING_CENTIMETERS * Gdx.graphics.getPpcX());
		// Placed under zoomIn with an extra 10 px gap.
		zoomOutButton.setY(Gdx.graphics.getHeight() - zoomOutButton.getHeight()-10 - zoomInButton.getHeight()- SPACING_CENTIMETERS * Gdx.graphics.getPpcY());
		
		deleteVertButton = new Button2("deleteVert", atlas.findRegion("deleteVert"),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcX(),
				BUTTON_CENTIMETERS * Gdx.graphics.getPpcY());
		deleteVertButton.setX(SPACING_CENTIMETERS * Gdx.graphics.getPpcX());
		deleteVertButton.setY(Gdx.graphics.getHeight() - deleteVertButton.getHeight() - SPACING_CENTIMETERS * Gdx.graphics.getPpcY());
		deleteVertButton.clickListener = new ClickListener(){
			@Override
			public void clicked(Button2 button) {
				terrain.deleteSelectedVerts();
			}
		};
		
		// Actors added later draw on top and are hit first, so the tool icon sits above the
		// toolbox button and the toolbox layout comes last.
		ui.addActor(saveButton);
		ui.addActor(mainMenuButton);
		ui.addActor(zoomInButton);
		ui.addActor(zoomOutButton);
		ui.addActor(deleteVertButton);
		ui.addActor(toolboxButton);
		ui.addActor(currentToolImage);
		ui.addActor(toolboxLayout);
	}
	
	/**
	 * Default text offered in the save prompt: the file name without its .mxt suffix, or
	 * MyNewTrack for a new track.
	 */
	String trackName;
	
	/**
	 * Takes one of two paths. The CreateNewTrack sentinel opens an asynchronous length prompt and
	 * returns true at once. Any other name is read from storage as a gzip stream, or, if the file
	 * is not gzip, as an AES-decrypted zip archive. Both file routes end at the shared isLoaded
	 * check.
	 */
	boolean loadTrack(String trackFileName){
		//check if we are creating a new track
		if(trackFileName.contentEquals("CreateNewTrack")){
			// Called later from the prompt. A parse failure, including a null text, lands in the
			// catch. For example, "abc" gives the numeric toast, "5" is under the 10 minimum and
			// gives the range toast, and "100" creates a 100 m track.
			Input.TextInputListener textInputListener = new Input.TextInputListener(){
				public void input(String text) {
					try{
						float len = Float.parseFloat(text);
						if(len<=maxTrackLength&&len>=minTrackLength){
							trackName = "MyNewTrack";
							terrain.CreateNew(len);
							setUpCamera();
							isInitialized = true;
						}else{
							Game.toaster.toast("Track must be between "+ minTrackLength + " and " +maxTrackLength+" meters long.");
							nextGameState = "TrackPicker/trackManager";
							isDone=true;
						}
					}catch(Exception e){
						Game.toaster.toast("Track length input must be numeric.");
						nextGameState = "TrackPicker/trackManager";
						isDone=true;
					}					
				}
				public void canceled() {
					nextGameState = "TrackPicker/trackManager";
					isDone=true;
				}
			};
			// The prompt is prefilled with 100.
			Gdx.app.getInput().getTextInput(textInputListener, "Track Length(Meters):", "100", "");
			return true;
		}
		
		// Strips .mxt only at the end of the name, so "hill.mxt" becomes "hill" while
		// "hill.mxt.bak" stays unchanged.
		trackName = trackFileName.replaceAll("\\.mxt$", "");
	
		BufferedReader reader = null;
		boolean encrypted = false;
		InputStream trackFile;
        // On Android, tracks come from external storage; elsewhere the path is passed to
        // Gdx.files.absolute as written.
        if(Gdx.app.getType() == ApplicationType.Android) {
              trackFile=Gdx.files.external("2DMX/tracks/" + trackFileName).read();
        } else {
              trackFile=Gdx.files.absolute("tracks/" + trackFileName).read();
        }
		try {
		
			// The GZIPInputStream constructor reads the header at once, so a file that is not gzip
			// throws here; that exception is the only signal used to pick the encrypted route.
			reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(trackFile)));
			
        } catch (IOException e) {
			encrypted=true;
			// The probe has already consumed header bytes, so this stream is closed and the file
			// is opened again below.
			StreamUtils.closeQuietly(trackFile);
        }
        
        if(encrypted==false){
		
			terrain.CreateFromFile(reader);
			
			
		}else{
			try {
				
			    String trackKey = "SALT_PLACEHOLDER";	    	
			    Cipher cipher;
				
					// CTR mode with no padding decrypts as a stream, so the file length need not
					// be a multiple of 16.
					cipher = Cipher.getInstance("AES/CTR/NoPadding");
					// The key is the SHA-1 digest of the key string's UTF-8 bytes, which is 20
					// bytes, cut to the first 16 to give a 128-bit AES key.
					byte[] key = trackKey.getBytes("UTF-8");
					MessageDigest sha = MessageDigest.getInstance("SHA-1");
					key = sha.digest(key);				
					key = Arrays.copyOf(key, 16);
					SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
					
					// CTR needs a 16-byte IV, the AES block size.
					byte[] iv = new byte[16];
					iv[1]=1;
					iv[2]=2;
					iv[3]=3;
					iv[4]=4;
					iv[5]=5;
					iv[6]=6;
					iv[7]=7;
					iv[8]=8;
					iv[9]=9;
					iv[10]=10;
					iv[11]=11;
					iv[12]=12;
					iv[13]=13;
					iv[14]=14;
					iv[15]=15;
					IvParameterSpec ivs = new IvParameterSpec(iv);
					
					cipher.init(Cipher.DECRYPT_MODE, secretKeySpec,ivs);
					

					
					
					// Opens a new stream from the start of the file, because the stream used for
					// the gzip probe was closed.
					CipherInputStream encryptedTrackFile;
				       if(Gdx.app.getType() == ApplicationType.Android) {
				    	   encryptedTrackFile = new CipherInputStream(Gdx.files.external("2DMX/tracks/" + trackFileName).read(),cipher);
				        } else {
				        	encryptedTrackFile = new CipherInputStream(Gdx.files.absolute("tracks/" + trackFileName).read(),cipher);				  
				        }

					// The decrypted bytes are read as a zip archive. Only entries named track.def
					// are parsed, and each such entry is parsed in turn.
					ZipInputStream zin = new ZipInputStream(encryptedTrackFile );
					ZipEntry ze = null;
					while ((ze = zin.getNextEntry()) != null) {
				        if(ze.getName().equals("track.def")){
				        	// The reader wraps the zip stream directly, so reading stops at the
				        	// end of the current entry.
				        	reader = new BufferedReader(new InputStreamReader(zin ));
				        	terrain.CreateFromFile(reader);
				        }
				    }
				    zin.closeEntry();
					if (reader != null) {
						reader.close();
					}
					zin.close();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				}			
		}

		
		// Shared outcome for both file routes: a terrain that failed to load sends the user back
		// to the track manager with a toast.
		if (!terrain.isLoaded()) {
			nextGameState = "TrackPicker/trackManager";
			isDone=true;
			Game.toaster.toast("Track is not in correct format.");
			return false;
		}else{
			setUpCamera();
			isInitialized = true;
		}
		
		// The file routes return false whether or not the load succeeded; only the new-track
		// prompt returns true.
		return false;
	}
	
	/**
	 * Fits the whole track width on screen with a 20% margin. For example, a 1200-unit track on a
	 * 1000 px wide screen gives zoom 1.44, so 1440 world units are visible, centred on the middle
	 * of the track at y 0.
	 */
	private void setUpCamera(){
		camera = new OrthographicCamera(Gdx.app.getGraphics().getWidth(),
				Gdx.app.getGraphics().getHeight());
		camera.zoom = (terrain.getTrackLength() / Gdx.graphics.getWidth())*1.2f;
		camera.position.set(new Vector3(terrain.trackBeginX
				+ terrain.getTrackLength() / 2, 0, 0));
		camera.update();
	}
	
	/**
	 * Uses touchability as the open or closed flag. The fades take 0.25 s, and input is disabled
	 * at the start of a fade-out so the hidden buttons cannot be hit while they fade.
	 */
	void openCloseToolbox(){
		if(toolboxLayout.isTouchable()){
			toolboxLayout.addAction(Actions.fadeOut(0.25f));	
			toolboxLayout.setTouchable(Touchable.disabled);
		}else{
			toolboxLayout.addAction(Actions.fadeIn(0.25f));
			toolboxLayout.setTouchable(Touchable.enabled);
		}
	}
	
	/**
	 * Asks for a name prefilled with trackName. An empty or null answer and a cancel both leave
	 * the terrain unsaved.
	 */
	private void saveTrack(){
		Input.TextInputListener textInputListener = new Input.TextInputListener(){
			public void input(String text) {
				if(text!=null&&!text.equals("")){
					terrain.Save(text);
				}
			}
			public void canceled() {
			}
		};
		Gdx.app.getInput().getTextInput(textInputListener, "Track Name:", trackName, "");
		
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
		if (background != null)
			background.dispose();
		if (terrain != null)
			terrain.dispose();
		if (spriteBatch != null)
			spriteBatch.dispose();
		if (ui != null)
			ui.dispose();
		if (uiTexture != null)
			uiTexture.dispose();
		// The font is always created by its field initializer, so it needs no null check.
		mediumFont.dispose();
	}

	@Override
	public void update() {
		if (isInitialized) {
			handleInput();
			ui.act(Gdx.graphics.getDeltaTime());
			terrain.Update();
		}
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 255);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (isInitialized) {
			// The background is drawn in screen space with the saved identity projection, the
			// terrain in world space with the camera, and the stage last with its own viewport so
			// it stays on top.
			spriteBatch.setProjectionMatrix(identity);
			spriteBatch.begin();
			background.render(spriteBatch);
			spriteBatch.end();
			
			spriteBatch.setProjectionMatrix(camera.combined);
			spriteBatch.begin();
			terrain.render(spriteBatch, camera.zoom,currentTool);
			spriteBatch.end();
			
			ui.draw();
		}
	}

	/**
	 * Scales by frame time so the zoom rate does not depend on frame rate; a positive magnitude
	 * lowers zoom, which moves in. At magnitude 1 the rate is 0.5 per second, about 0.0083 per
	 * frame at 60 fps. The result is clamped between 0.01 and the fit-whole-track zoom used by
	 * setUpCamera.
	 */
	private void zoom(float magnitude){		
		camera.zoom = camera.zoom - 0.5f*magnitude*Gdx.graphics.getDeltaTime();
		if(camera.zoom<0.01f){
			camera.zoom=0.01f;
		}
		if(camera.zoom>(terrain.getTrackLength() / Gdx.graphics.getWidth())*1.2f){
			camera.zoom=(terrain.getTrackLength() / Gdx.graphics.getWidth())*1.2f;
		}
		
		camera.update();
	}
	/**
	 * Raw input y grows downward while stage y grows upward, so y is flipped before the hit test
	 * while a finger is held.
	 */
	private void handleInput() {

		if (Gdx.input.isTouched()) {
			Actor hitActor = ui.hit(Gdx.input.getX(), Gdx.graphics.getHeight()
					- Gdx.input.getY(), true);
			if (hitActor == zoomInButton) {
				zoom(1);
			} else if (hitActor == zoomOutButton) {
				zoom(-1);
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

	/**
	 * Delete removes the selected vertices but returns false, so the event is not reported as
	 * consumed.
	 */
	@Override
	public boolean keyUp(int keycode) {
		// Back (Android) or Escape (desktop) leaves the editor
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
			nextGameState = "MainMenu";
			isDone=true;
			return true;
		} else if (keycode == Input.Keys.DEL) {
			terrain.deleteSelectedVerts();
			return false;
		}	
		return false;
	}
	
	/**
	 * Index of the vertex under the current press, or -1 when the press is over empty space or the
	 * tool is drawVerts; touchDragged moves this vertex and touchUp compares against it.
	 */
	private int touchedVert;

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Fills the first free slot. A pointer that arrives when both slots are taken is not
		// tracked.
		if (touch1 == -1) {
			touch1 = pointer;
		} else if (touch2 == -1) {
			touch2 = pointer;
		}

		touchDragged = false;
		touchedVert = -1;
		// Both positions start at the press point; initial is kept for thresholds and the tap
		// test, and previous is advanced by each drag step.
		initialTouchPosition = new Vector2(x, y);
		previousTouchPosition = new Vector2(x, y);

		if (isInitialized) {
			Vector3 touchedWorldPosition = new Vector3(x, y, 1);
			// Converts y-down screen pixels into world coordinates through the current camera.
			camera.unproject(touchedWorldPosition);

			// The stage gets the press first, and a press it consumes never reaches the terrain.
			buttonTouched = ui.touchDown(x, y, pointer, button);
			if (buttonTouched) {
				return true;
			}

			// A stroke starts only near the track: past either end and within the pick distance of
			// the first or last vertex, or vertically within that distance of the track line at
			// that x. The distance is scaled by zoom so it stays constant in screen pixels.
			if (currentTool == "drawVerts") {
				if ( 
						(touchedWorldPosition.x > terrain.trackEndX && new Vector2(touchedWorldPosition.x, touchedWorldPosition.y)
								.dst(terrain.getVert(terrain.verticesCount - 1)) < terrain.trackSelectDistance
								* camera.zoom)
								||
						(touchedWorldPosition.x < terrain.trackBeginX  && 
						new Vector2(touchedWorldPosition.x, touchedWorldPosition.y)
								.dst(terrain.getVert(0)) < terrain.trackSelectDistance
								* camera.zoom)
								|| 
								(
								terrain.getYatX(touchedWorldPosition.x)
								 > touchedWorldPosition.y-terrain.trackSelectDistance * camera.zoom && 
								 terrain.getYatX(touchedWorldPosition.x)
								 < touchedWorldPosition.y+terrain.trackSelectDistance * camera.zoom))
					{
					terrain.addVert(touchedWorldPosition.x,touchedWorldPosition.y,currentTool);
					drawing=true;
				}
			} else {
				touchedVert = terrain.getVertAtPosition(new Vector2(
						touchedWorldPosition.x, touchedWorldPosition.y), camera.zoom);
			}
			return false;

		}
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// With two tracked fingers, zoom follows the ratio of finger spacing: if the spacing grows
		// from 100 to 200 px, the ratio is 2 and zoom halves. The camera also shifts by the change
		// in visible size times the midpoint's offset from the screen centre, a fraction between
		// -0.5 and 0.5, so the area between the fingers stays roughly in place.
		if (touch1 > -1 && touch2 > -1) {
			Vector2 point1 = new Vector2(Gdx.input.getX(touch1), Gdx.input
					.getY(touch1));
			Vector2 point2 = new Vector2(Gdx.input.getX(touch2), Gdx.input
					.getY(touch2));
			float currentMultiTouchDistance = point1.dst(point2);

			if (previousMultiTouchDistance > -1) {
				float ratio = currentMultiTouchDistance
						/ previousMultiTouchDistance;

				float newWidth = Gdx.graphics.getWidth() * camera.zoom / ratio;
				float newHeight = Gdx.graphics.getHeight() * camera.zoom / ratio;

				float dWidth = Gdx.graphics.getWidth() * camera.zoom - newWidth;
				float dHeight = Gdx.graphics.getHeight() * camera.zoom
						- newHeight;

				float rx = (((float) Gdx.input.getX(touch1) + Gdx.input
						.getX(touch2)) / 2 - Gdx.graphics.getWidth() / 2)
						/ Gdx.graphics.getWidth();
				float ry = (((float) Gdx.input.getY(touch1) + Gdx.input
						.getY(touch2)) / 2 - Gdx.graphics.getHeight() / 2)
						/ Gdx.graphics.getHeight();

				camera.position.x = camera.position.x + dWidth * rx;
				// Subtracted because screen y grows downward while world y grows upward.
				camera.position.y = camera.position.y - dHeight * ry;

				camera.zoom = camera.zoom / ratio;
				if(camera.zoom<0.01f){
					camera.zoom=0.01f;
				}
				if(camera.zoom>(terrain.getTrackLength() / Gdx.graphics.getWidth())*1.2f){
					camera.zoom=(terrain.getTrackLength() / Gdx.graphics.getWidth())*1.2f;
				}
				
				camera.update();

				touchDragged = true;
			}
			// Stored even on the first move, so the next move has a baseline.
			previousMultiTouchDistance = currentMultiTouchDistance;
		} else {
			if (isInitialized) {
				Vector3 touchedWorldPosition = new Vector3(x, y, 1);
				camera.unproject(touchedWorldPosition);
				
				// The previous point is unprojected with the current camera so that
				// setSegmentVerts receives both points in world space.
				Vector3 prevTouchedWorldPosition = new Vector3(previousTouchPosition.x,previousTouchPosition.y, 1);
				camera.unproject(prevTouchedWorldPosition);
				
				ui.touchDragged(x, y, pointer);

				if (!buttonTouched) {
					// Adds one vertex each time the finger travels more than 10 screen pixels from
					// the last added point.
					if(currentTool == "drawVerts" && drawing){
						if (initialTouchPosition != null && new Vector2(x, y)
								.dst(initialTouchPosition) > 10) {
							terrain.addVert(touchedWorldPosition.x,touchedWorldPosition.y,currentTool);
							initialTouchPosition = new Vector2(x,y);
							return true;
						}
					}else{
						// Any move of more than 1 px counts as a drag, which also keeps touchUp
						// from treating the release as a tap.
						if (initialTouchPosition != null && new Vector2(x, y)
								.dst(initialTouchPosition) > 1) {
	
							
							// A hit vertex is moved by the active edit tool. Otherwise the camera
							// pans: the screen delta times zoom gives world units, with x negated
							// so content follows the finger. For example, a 20 px drag to the
							// right at zoom 2 moves the camera 40 units left.
							if (touchedVert >= 0) {
								
								if(currentTool=="editSingleVert"){
									if(touchedVert>-1){
										terrain.selectSingleVert(touchedVert);
									}
									terrain.setSingleVert(touchedWorldPosition.x,touchedWorldPosition.y);
								}else if(currentTool=="editSegment"){
									terrain.selectSegmentVert(touchedVert);
									terrain.setSegmentVerts(touchedWorldPosition.x,touchedWorldPosition.y,prevTouchedWorldPosition.x,prevTouchedWorldPosition.y,touchedVert);
								}
								
								touchDragged = true;
							} else {
								camera.position.x = camera.position.x + (previousTouchPosition.x - x) * camera.zoom;
								camera.position.y = camera.position.y + (y - previousTouchPosition.y) * camera.zoom;
								camera.update();
								touchDragged = true;
							}
							previousTouchPosition = new Vector2(x, y);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Any lift drops the pinch baseline.
		previousMultiTouchDistance = -1;

		// When one finger of a pinch lifts, the remaining finger becomes touch1 and the drag
		// anchors move to its current position, so the next single-finger drag starts from there
		// instead of from the old press point.
		if (touch1 == pointer) {
			if (touch2 != -1) {
				touch1 = touch2;
				touch2 = -1;
				initialTouchPosition = new Vector2(Gdx.input.getX(touch1),
						Gdx.input.getY(touch1));
				previousTouchPosition = new Vector2(Gdx.input.getX(touch1),
						Gdx.input.getY(touch1));
			} else {
				touch1 = -1;
			}
		} else if (touch2 == pointer) {
			touch2 = -1;
			initialTouchPosition = new Vector2(Gdx.input.getX(touch1),
					Gdx.input.getY(touch1));
			previousTouchPosition = new Vector2(Gdx.input.getX(touch1),
					Gdx.input.getY(touch1));
		}

		if (isInitialized) {
			Vector3 touchedWorldPosition = new Vector3(x, y, 1);
			camera.unproject(touchedWorldPosition);

			ui.touchUp(x, y, pointer, button);
			
			// Every release ends a draw stroke and resets the terrain's lastAddedVert to -1.
			drawing = false;
			terrain.lastAddedVert = -1;

			if (!buttonTouched) {
				if (!touchDragged) {
					// A release counts as a tap only if it was not dragged, lands on the same
					// vertex found at press time, and is within 0.1 px of the press point, which
					// with integer coordinates means the same pixel.
					if(touchedVert == terrain.getVertAtPosition(new Vector2(touchedWorldPosition.x, touchedWorldPosition.y), camera.zoom)){
						if (!touchDragged
								&& new Vector2(x, y).dst(initialTouchPosition) < 0.1) {
							if(currentTool=="editSingleVert"){
								terrain.toggleSingleVertSelect(touchedVert);
								return true;
							}else if(currentTool=="editSegment"){
								terrain.toggleSegmentVertSelect(touchedVert);
								return true;
							}
						}
					}
					// With the addVert tool, any undragged release that no button took adds a
					// vertex at the release point.
					if (currentTool == "addVert") {
						terrain.addVert(touchedWorldPosition.x,touchedWorldPosition.y,currentTool);
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		// Ten times the scroll amount with the sign inverted: a positive amountY zooms out. One
		// notch at 60 fps changes zoom by about 0.083.
		zoom(-amountY*10);
		return true;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public void pause() {
		
	}
	@Override
	public void resume() {
		
	}
}
