package com.jaldevo.andgdx.observer;

/**
 * Receives what a GameObserver it is bridged to posts.
 */
public interface GameObservable {
	public void listen(GameObserver observer, Object data);
}
