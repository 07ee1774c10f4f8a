package com.jaldevo.andgdx.observer;

import com.badlogic.gdx.utils.Array;

/**
 * Hands every posted object to each bridge, in the order they were added.
 */
public class GameObserver {

	private final Array<GameObservable> bridges = new Array<GameObservable>();

	public void addBridge(GameObservable bridge) {
		bridges.add(bridge);
	}

	public void post(Object data) {
		for (GameObservable bridge : bridges)
			bridge.listen(this, data);
	}
}
