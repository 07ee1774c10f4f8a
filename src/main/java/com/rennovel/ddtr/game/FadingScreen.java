/*
 * A full-screen black overlay for transitions. fade() takes it from transparent to opaque in 0.5s,
 * runs the callback at full black, then fades back over 0.5s. The scene takes touches while this
 * runs and hides itself again after 1.1s.
 */
package com.rennovel.ddtr.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.scene.GameScene;

public class FadingScreen extends GameScene {
    GameRectangle black;

    public FadingScreen(float width, float height, ShapeRenderer renderer) {
        setSize(width, height);
        black = new GameRectangle(0, 0, width, height, renderer);
        black.setColor(Color.BLACK);
        black.getColor().a = 0;
        addActor(black);

        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    public void fade(Runnable run) {
        setTouchable(Touchable.enabled);
        setVisible(true);
        clearActions();
        // 1.1s is a little longer than the 1.0s of fading, so the scene stays visible and blocks
        // input until the overlay is clear.
        addAction(Actions.sequence(Actions.delay(1.1f), Actions.visible(false), Actions.touchable(Touchable.disabled)));
        // Resetting to transparent and clearing actions lets a new fade() restart cleanly
        // mid-transition.
        black.getColor().a = 0;
        black.clearActions();
        black.addAction(Actions.sequence(Actions.show(), Actions.alpha(1, .5f), Actions.run(run), Actions.alpha(0, .5f)));
    }
}
