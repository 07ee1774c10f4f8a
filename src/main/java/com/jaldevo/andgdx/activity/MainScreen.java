/*
 * Adapts a libGDX Screen to an Engine. The constructor builds the engine, runs the three subclass
 * hooks in order (engine setup, resource loading, scene creation), and queues the scene to be
 * installed on the update thread. Screen callbacks are forwarded to the engine. Pause and hide
 * stop the engine and record a nanosecond timestamp. Resume turns the gap since that timestamp
 * into seconds, passes it to every registered trigger, and then restarts the engine.
 */
package com.jaldevo.andgdx.activity;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Array;
import com.jaldevo.andgdx.actor.scene.GameScene;
import com.jaldevo.andgdx.engine.Engine;

public abstract class MainScreen implements Screen {

    protected Engine engine;

    long lastTick;

    Array<PauseResumeTrigger> triggers = new Array<PauseResumeTrigger>();

    float pauseTime;

    public void addPauseResumeTrigger(PauseResumeTrigger trigger) {
        triggers.add(trigger);
    }

    public void runOnUpdateThread(Runnable runnable) {
        engine.runOnUpdateThread(runnable);
    }

    public static interface PauseResumeTrigger {
        public void resume(float pauseTime);
    }

    public MainScreen(float screenWidth, float screenHeight) {
        this.engine = new Engine(screenWidth, screenHeight);



        // These hooks run inside the superclass constructor, so subclass field initializers have
        // not run yet when they are called.
        onCreateEngine();

        onLoadResource();

        final GameScene scene = onCreateScene();

        engine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                engine.setScene(scene);
            }
        });
    }

    public Engine getEngine() {
        return engine;
    }

    protected abstract void onCreateEngine();
    protected abstract void onLoadResource();
    protected abstract GameScene onCreateScene();

    @Override
    public void dispose() {
        engine.dispose();
    }

    @Override
    public void hide() {
        engine.stop();
        lastTick = System.nanoTime();
    }

    @Override
    public void pause() {
        engine.stop();
        lastTick = System.nanoTime();
    }

    @Override
    public void render(float deltatime) {
        engine.onTickUpdate(deltatime);
        engine.onDrawFrame();
    }

    @Override
    public void resize(int width, int height) {
        engine.onResize(width, height);
    }

    @Override
    public void resume() {
        // Example: a gap of 1,500,000,000 ns gives 1.5 seconds.
        pauseTime = (System.nanoTime() - lastTick) / 1000000000.0f;
        for (PauseResumeTrigger trigger : triggers)
            trigger.resume(pauseTime);
        pauseTime = 0;
        engine.start();
    }

    @Override
    public void show() {
        engine.start();
    }
}
