/*
 * Contract for bonus content a dialog adds, reveals, then removes.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface BonusProxy {
    void appear();

    boolean isUserAction();

    boolean remove();

    Actor getContent();
}
