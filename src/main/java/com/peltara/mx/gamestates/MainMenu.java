/*
 * Shows the title screen: background, mountain and logo sprites are drawn through one SpriteBatch,
 * then a Stage holding four buttons stacked in a LinearGroup. Each button's listener only stores a
 * state name in nextGameState and raises isDone, and these are exposed through getNextGameState()
 * and isDone(). The Stage gets input only through this class's InputProcessor methods, which
 * forward key and touch events to it. dispose releases the stage, batch, textures and fonts.
 */
package com.peltara.mx.gamestates;

import com.peltara.mx.ui.Button2;
import com.peltara.mx.ui.LinearGroup;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class MainMenu implements GameState, InputProcessor
{
    String nextGameState;
    boolean isDone = false;

    /**
     * A quarter of 75% of the screen height, less 25 for the gap between buttons; for a
     * 480-pixel-high screen this is 480 * 0.75 / 4 - 25 = 65. It is a field initializer, so
     * Gdx.graphics must already exist when MainMenu is constructed.
     */
    float buttonHeight = Gdx.graphics.getHeight() * 0.75f / 4 - 25;

    SpriteBatch spriteBatch = new SpriteBatch();

    // The logo.
    Texture logoTexture;
    Sprite logoSprite;

    // The background.
    Texture backgroundTexture;
    Sprite backgroundSprite;

    Texture mountainsTexture;
    Sprite mountainsSprite;

    // The Main menu things
    BitmapFont smallFont;
    BitmapFont largeFont;
    
    float buttonWidth;

    Button2 raceButton;
    Button2 manageTracksButton;
    Button2 optionsButton;
    Button2 exitButton;

    Stage ui;
    LinearGroup mainMenuGroup;
    
    /** Constructs the MainMenu */
    public MainMenu()
    {
        // load the logo file.
        logoTexture = new Texture(Gdx.files.internal("content/ui/2DMXLogo.png"));
        // Takes the 512x150 region at the texture's top-left corner and draws it at half size,
        // centred horizontally with its top 20 pixels below the screen's top edge.
        logoSprite = new Sprite(logoTexture, 0, 0, 512, 150);
        logoSprite.setSize(256,75);
        logoSprite.setPosition(Gdx.graphics.getWidth() / 2 - logoSprite.getWidth() / 2, Gdx.graphics.getHeight() - (logoSprite.getHeight() + 20));
        
        // The background.
        backgroundTexture = new Texture(Gdx.files.internal("content/ui/clouds.png"));
        backgroundSprite = new Sprite(backgroundTexture);
        // Keeps the texture's own size, centred horizontally and aligned to the top edge, so on a
        // narrow screen it overhangs both sides.
        backgroundSprite.setPosition(Gdx.graphics.getWidth() / 2 - backgroundSprite.getWidth() / 2, Gdx.graphics.getHeight() - backgroundSprite.getHeight());
        
        mountainsTexture = new Texture(Gdx.files.internal("content/ui/mountains.png"));
        mountainsSprite = new Sprite(mountainsTexture);
        // Centred horizontally and resting on the bottom edge.
        mountainsSprite.setPosition(Gdx.graphics.getWidth() / 2 - mountainsSprite.getWidth() / 2, 0);

        // The Main Menu buttons
        smallFont = new BitmapFont(Gdx.files.internal("content/fonts/consolas_16.fnt"), Gdx.files.internal("content/fonts/consolas_16.png"), false);

        // The threshold 50 is crossed at a screen height of (50 + 25) * 4 / 0.75 = 400 pixels;
        // shorter screens get the 24-point font.
        if (buttonHeight < 50)
        {
            largeFont = new BitmapFont(Gdx.files.internal("content/fonts/consolas_24_strong.fnt"), Gdx.files.internal("content/fonts/consolas_24_strong.png"), false);
        }
        else
        {
            largeFont = new BitmapFont(Gdx.files.internal("content/fonts/consolas_32_strong.fnt"), Gdx.files.internal("content/fonts/consolas_32_strong.png"), false);
        }
        
        // All four buttons share this width: the measured width of "Manage Tracks" in largeFont,
        // plus 25%, truncated to a whole number.
        buttonWidth = (int) (new GlyphLayout(largeFont, "Manage Tracks").width * 1.25f);

        // RACE!
        raceButton = new Button2("raceButton", "RACE", largeFont, buttonWidth, buttonHeight);

        // The listeners only record the target state and raise isDone; the screen switch happens
        // outside this class.
        raceButton.clickListener = new Button2.ClickListener()
        {
            @Override
            public void clicked(Button2 button)
            {
                nextGameState = "TrackPicker/trackPicker";
                isDone = true;
            }
        };
        
        // Track Editor!
        manageTracksButton = new Button2("trackEditorButton", "MANAGE TRACKS", largeFont, buttonWidth, buttonHeight);
        
        manageTracksButton.clickListener = new Button2.ClickListener()
        {
            @Override
            public void clicked(Button2 button)
            {
                nextGameState = "TrackPicker/trackManager";
                isDone = true;
            }
        };
        
        // Options!
        optionsButton = new Button2("optionsButton", "OPTIONS", largeFont, buttonWidth, buttonHeight);
        
        optionsButton.clickListener = new Button2.ClickListener()
        {
            @Override
            public void clicked(Button2 button)
            {
                nextGameState = "Options";
                isDone = true;
            }
        };
        
        // Exit!
        exitButton = new Button2("exitButton", "EXIT", largeFont, buttonWidth, buttonHeight);
        
        exitButton.clickListener = new Button2.ClickListener()
        {
            @Override
            public void clicked(Button2 button)
            {
                nextGameState = "Exit";
                isDone = true;
            }
        };

        // group button.
        ui = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        
        mainMenuGroup = new LinearGroup("mainMenuGroup", Gdx.graphics.getWidth() - 10, Gdx.graphics.getHeight(), LinearGroup.LinearGroupDirection.Up, 25);
        // Centres the group horizontally using the shared button width, so the column of buttons
        // sits in the middle of the screen.
        mainMenuGroup.setX((int)(Gdx.graphics.getWidth() / 2 - buttonWidth / 2.0f));
        mainMenuGroup.setY(25);
        // The order of these addActor calls decides each button's place within the group.
        mainMenuGroup.addActor(exitButton);
        mainMenuGroup.addActor(optionsButton);
        mainMenuGroup.addActor(manageTracksButton);
        mainMenuGroup.addActor(raceButton);

        // Only the group is added to the stage; the buttons are reached through it for drawing and
        // input.
        ui.addActor(mainMenuGroup);
    }
    
    @Override
    public String getNextGameState()
    {
        return nextGameState;
    }
    
    @Override
    public void dispose()
    {
        // Releases every resource this screen creates; the sprites need no call of their own,
        // because they only refer to the textures disposed here.
        ui.dispose();
        spriteBatch.dispose();
        backgroundTexture.dispose();
        mountainsTexture.dispose();
        logoTexture.dispose();
        smallFont.dispose();
        largeFont.dispose();
    }
    
    @Override
    public boolean isDone()
    {
        return isDone;
    }

    @Override
    public void update()
    {

    }
    
    @Override
    public void render()
    {
        GL20 gl = Gdx.gl;
        gl.glClearColor(0.15f, 0.15f, 0.15f, 1);
        // Clears to dark grey before drawing, since the background sprite may not cover the whole
        // screen.
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        spriteBatch.begin();

        // Draw order is back to front: clouds, then mountains, then the logo on top.
        backgroundSprite.draw(spriteBatch);
        mountainsSprite.draw(spriteBatch);
        logoSprite.draw(spriteBatch);

        // The batch is ended before ui.draw() because the Stage draws with its own batch.
        spriteBatch.end();

        ui.draw();
    }
    
    @Override
    public boolean keyDown(int keycode)
    {
        // Returns whether the stage used the key, so an enclosing input processor can pass on
        // unused events.
        return ui.keyDown(keycode);
    }

    @Override
    public boolean keyTyped(char character)
    {
        return ui.keyTyped(character);
    }

    @Override
    public boolean keyUp(int keycode)
    {
        // On release of the Android BACK key the process ends at once; dispose is not called and
        // the stage never sees this key.
        if (keycode == Input.Keys.BACK)
        {
            System.exit(0);
        }

        return ui.keyUp(keycode);
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button)
    {
        return ui.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer)
    {
        return ui.touchDragged(x, y, pointer);
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button)
    {
        return ui.touchUp(x, y, pointer, button);

    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        // Scroll and mouse-move events are not forwarded to the stage; returning false reports
        // them as unhandled.
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y)
    {
        return false;
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
    }
}
