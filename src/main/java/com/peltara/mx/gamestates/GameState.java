package com.peltara.mx.gamestates;

/**
 * All of the things that need to be done by a GameState.
 *
 */
public interface GameState
{
    /**
     * Once this returns true, getNextGameState gives the name of the state to switch to.
     */
    public boolean isDone();
    public String getNextGameState();
    public void update();
    public void render();
    public void dispose();

    public void pause();

    public void resume();
}
