/*
 * Tests for three engine pieces: an element's ignore-update flag, the engine's start/stop gate
 * over queued runnables and loop handlers, and the observer's fan-out to its bridges. Each test
 * drives the code by hand with a fixed 0.1 s delta, so the counts can be asserted exactly.
 */
package com.jaldevo.andgdx.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.jaldevo.andgdx.actor.Element;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.handler.IUpdateHandler;
import com.jaldevo.andgdx.observer.GameObservable;
import com.jaldevo.andgdx.observer.GameObserver;
import com.rennovel.ddtr.HeadlessGame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EngineTest {

	/**
	 * Counts update calls; reset is left empty because no test checks it.
	 */
	static class Counter implements IUpdateHandler {
		int updates;

		@Override
		public void update(float delta) {
			updates++;
		}

		@Override
		public void reset() {
		}
	}

	@Test
	public void theIgnoreFlagStopsHandlersActionsAndChildren() {
		GroupElement group = new GroupElement();
		Element child = new Element();
		Counter groupCounter = new Counter(), childCounter = new Counter();
		group.registerUpdateHandler(groupCounter);
		child.registerUpdateHandler(childCounter);
		group.addAll(child);
		final int[] runs = { 0 };
		// forever keeps the run action alive, so each act that reaches the child adds one run.
		child.addAction(Actions.forever(Actions.run(() -> runs[0]++)));

		group.act(0.1f);
		assertEquals(1, groupCounter.updates);
		assertEquals(1, childCounter.updates);
		assertEquals(1, runs[0]);

		// With the group ignored, none of the three counters moves, so the flag on a parent also
		// stops its children.
		group.setIgnoreUpdate(true);
		group.act(0.1f);
		assertEquals(1, groupCounter.updates);
		assertEquals(1, childCounter.updates);
		assertEquals(1, runs[0]);

		group.setIgnoreUpdate(false);
		// The group is active again but the child is flagged, so only the group's handler runs:
		// the counts become 2, 1 and 1.
		child.setIgnoreUpdate(true);
		group.act(0.1f);
		assertEquals(2, groupCounter.updates);
		assertEquals(1, childCounter.updates);
		assertEquals(1, runs[0]);
	}

	@Test
	public void queuedRunnablesAndLoopHandlersRunOnlyWhileStarted() {
		// Sets up Gdx with a mocked GL, once per JVM, before the engine is built.
		HeadlessGame.headless();
		Engine engine = new Engine(1280, 720);
		final int[] runs = { 0 };
		engine.runOnUpdateThread(() -> runs[0]++);
		Counter loop = new Counter();
		engine.addLoopHandler(loop);

		// Before start, a tick neither drains the queue nor calls the loop handlers.
		engine.onTickUpdate(0.1f);
		assertEquals(0, runs[0]);
		assertEquals(0, loop.updates);

		engine.start();
		engine.onTickUpdate(0.1f);
		engine.onTickUpdate(0.1f);
		// Over two ticks the queued runnable ran once, but the loop handler ran on each tick.
		assertEquals(1, runs[0]);
		assertEquals(2, loop.updates);

		engine.stop();
		// After stop, the loop handler count stays at 2.
		engine.onTickUpdate(0.1f);
		assertEquals(2, loop.updates);
		engine.dispose();
	}

	@Test
	public void anObserverHandsEachPostToEveryBridge() {
		final GameObserver observer = new GameObserver();
		final List<String> heard = new ArrayList<String>();
		observer.addBridge(new GameObservable() {
			@Override
			public void listen(GameObserver from, Object data) {
				// Each bridge receives the observer that posted.
				assertSame(observer, from);
				heard.add("first " + data);
			}
		});
		observer.addBridge((from, data) -> heard.add("second " + data));
		observer.post("TO_MENU");
		// Bridges are called in the order they were added.
		assertEquals(List.of("first TO_MENU", "second TO_MENU"), heard);
	}
}
