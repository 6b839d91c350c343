/*
 * Each update adds the frame's delta time until SHOW_SECONDS have passed, and releasing any key or
 * touch ends the intro at once. Both paths only set isDone, which the caller polls before asking
 * getNextGameState. render draws the clouds stretched over the whole screen with the logo centred
 * on them. dispose frees the three GL resources that are built when the object is created.
 */
package com.peltara.mx.gamestates;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * First screen: the logo over the clouds for a few seconds, then the main menu. A touch or a key
 * skips it.
 */
public class Intro implements GameState, InputProcessor
{
    final float SHOW_SECONDS = 3f;
    /**
     * Never reset, so once the intro is done it stays done.
     */
    float shownSeconds = 0;
    boolean isDone = false;

    /**
     * These are built in field initialisers, so constructing an Intro needs Gdx.files and a GL
     * context already in place.
     */
    SpriteBatch spriteBatch = new SpriteBatch();
    Texture logoTexture = new Texture(Gdx.files.internal("content/ui/2DMXLogo.png"));
    Texture backgroundTexture = new Texture(Gdx.files.internal("content/ui/clouds.png"));
    Sprite logoSprite = new Sprite(logoTexture, 0, 0, 512, 150);

    public Intro()
    {
        // The logo is centred once, from the screen size at construction: on 854x480 the 512x150
        // logo sits at (427 - 256, 240 - 75) = (171, 165).
        logoSprite.setPosition(Gdx.graphics.getWidth() / 2 - logoSprite.getWidth() / 2, Gdx.graphics.getHeight() / 2 - logoSprite.getHeight() / 2);
    }

    @Override
    public boolean isDone()
    {
        return isDone;
    }

    @Override
    public String getNextGameState()
    {
        return "MainMenu";
    }

    @Override
    public void update()
    {
        shownSeconds += Gdx.graphics.getDeltaTime();
        // At 60 frames a second this is reached after about 180 updates.
        if (shownSeconds >= SHOW_SECONDS)
        {
            isDone = true;
        }
    }

    @Override
    public void render()
    {
        Gdx.gl.glClearColor(0.15f, 0.15f, 0.15f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        spriteBatch.begin();
        spriteBatch.draw(backgroundTexture, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        logoSprite.draw(spriteBatch);
        spriteBatch.end();
    }

    @Override
    public void dispose()
    {
        spriteBatch.dispose();
        logoTexture.dispose();
        backgroundTexture.dispose();
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public boolean keyDown(int keycode)
    {
        return false;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        // Only the release ends the intro; keyDown returns false, so a key press alone does
        // nothing here.
        isDone = true;
        return true;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button)
    {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button)
    {
        isDone = true;
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer)
    {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y)
    {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        return false;
    }
}
