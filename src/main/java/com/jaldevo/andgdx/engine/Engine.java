package com.jaldevo.andgdx.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.jaldevo.andgdx.actor.scene.GameScene;
import com.jaldevo.andgdx.handler.IUpdateHandler;

/**
 * A stage over a viewport of a fixed virtual size. Each tick runs the queued runnables, then the
 * loop handlers, then the actors; nothing runs while the engine is stopped.
 */
public class Engine extends Stage {

	private final ShapeRenderer shapeRenderer = new ShapeRenderer();
	private final Array<Runnable> updateThreadQueue = new Array<Runnable>();
	private final Array<IUpdateHandler> loopHandlers = new Array<IUpdateHandler>();
	private boolean running;

	public Engine(float width, float height) {
		super(new StretchViewport(width, height));
	}

	public ShapeRenderer getShapeRenderer() {
		return shapeRenderer;
	}

	/**
	 * Runs the runnable at the start of the next tick.
	 */
	public void runOnUpdateThread(Runnable runnable) {
		synchronized (updateThreadQueue) {
			updateThreadQueue.add(runnable);
		}
	}

	public void setScene(GameScene scene) {
		clear();
		addActor(scene);
	}

	public void addLoopHandler(IUpdateHandler handler) {
		loopHandlers.add(handler);
	}

	public void onTickUpdate(float delta) {
		if (!running)
			return;
		Runnable[] runnables;
		synchronized (updateThreadQueue) {
			runnables = updateThreadQueue.toArray(Runnable.class);
			updateThreadQueue.clear();
		}
		for (Runnable runnable : runnables)
			runnable.run();
		for (int i = 0; i < loopHandlers.size; i++)
			loopHandlers.get(i).update(delta);
		act(delta);
	}

	public void onDrawFrame() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		draw();
	}

	public void onResize(int width, int height) {
		getViewport().update(width, height, true);
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	@Override
	public void dispose() {
		shapeRenderer.dispose();
		super.dispose();
	}
}
