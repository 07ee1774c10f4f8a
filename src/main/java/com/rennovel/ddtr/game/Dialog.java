/*
 * A reusable modal dialog: a translucent black backdrop, a wrapped and centred title, and two
 * image buttons side by side, each with a text label. show() copies the texts from a DialogRequest
 * and fades the dialog in. A click runs that request's matching callback and then dismiss(), which
 * fades the dialog out and removes it. Removal hands it back to the pool given through setPool,
 * and the pool's reset clears its actions and request.
 */
package com.rennovel.ddtr.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

public class Dialog extends GroupElement implements Pool.Poolable {
    /**
     * Set by setPool while the dialog is in use, and nulled in remove so that a second remove
     * cannot free it twice.
     */
    Pool<Dialog> pool;
    Label title, posText, negText;
    /**
     * The request now on screen; both click handlers read their callbacks from it, so show must
     * run before any click.
     */
    public DialogRequest request;

    public Dialog(float width, float height, TextureName yes, TextureName no, FontName defaultFont, FontName defaultBigFont, ShapeRenderer renderer) {
        setSize(width, height);
        GameRectangle black = new GameRectangle(0, 0, width, height, renderer);
        black.setColor(Color.BLACK);
        // At alpha 0.7 the scene behind stays visible but dimmed.
        black.getColor().a = 0.7f;
        title = new Label("", new Label.LabelStyle(Assets.getInstance().getFont(defaultBigFont), Color.WHITE));
        posText = new Label("", new Label.LabelStyle(Assets.getInstance().getFont(defaultFont), Color.WHITE));
        negText = new Label("", new Label.LabelStyle(Assets.getInstance().getFont(defaultFont), Color.WHITE));
        GameSprite yesSprite = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(yes)));
        // The width is half the dialog width less 100, so an 800-wide dialog gets 300-wide
        // buttons; the height is the sprite's own height.
        GameButtonAbstract posButton = new GameButtonAbstract(width / 2 - 100, yesSprite.getHeight(), new GameButtonAbstract.ButtonClicked() {
            @Override
            public void clicked() {
                // The callback runs before dismiss, so it still sees this dialog on stage;
                // posClick must be non-null when shown.
                request.posClick.run();
                dismiss();
            }
        });
        // Stretches the sprite to the button's full size.
        yesSprite.setSize(posButton.getWidth(), posButton.getHeight());
        posButton.addActor(yesSprite);
        // The label is added after the sprite so it draws on top.
        posButton.addActor(posText);
        GameSprite noSprite = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(no)));
        GameButtonAbstract negButton = new GameButtonAbstract(width / 2 - 100, noSprite.getHeight(), new GameButtonAbstract.ButtonClicked() {
            @Override
            public void clicked() {
                request.negClick.run();
                dismiss();
            }
        });
        noSprite.setSize(negButton.getWidth(), negButton.getHeight());
        negButton.addActor(noSprite);
        negButton.addActor(negText);

        // The backdrop is added first so it draws beneath the title and buttons.
        addActor(black);
        addActor(title);
        addActor(posButton);
        addActor(negButton);

        title.setWrap(true);
        title.setAlignment(Align.center);
        // A height of 0 lets the wrapped text use the full dialog width; the y below then comes
        // out as getHeight()/2 + 100.
        title.setBounds(0, 0, getWidth(), 0);
        title.setPosition(getWidth() / 2 - title.getWidth() / 2, getHeight() / 2 - title.getHeight() / 2 + 100);

        posText.setWrap(true);
        posText.setAlignment(Align.center);
        posText.setBounds(0, 0, posButton.getWidth(), 0);
        posText.setPosition(posButton.getWidth() / 2 - posText.getWidth() / 2, posButton.getHeight() / 2 - posText.getHeight() / 2);

        negText.setWrap(true);
        negText.setAlignment(Align.center);
        // posButton's width is used, which is the same as negButton's, since both are built as
        // width / 2 - 100.
        negText.setBounds(0, 0, posButton.getWidth(), 0);
        negText.setPosition(negButton.getWidth() / 2 - negText.getWidth() / 2, negButton.getHeight() / 2 - negText.getHeight() / 2);

        // The two buttons sit 30 apart about the centre line, with their tops at mid-height; for
        // width 800, pos x = 400-15-300 = 85 and neg x = 415.
        posButton.setPosition(getWidth() / 2 - 15 - posButton.getWidth(), getHeight() / 2 - posButton.getHeight());
        negButton.setPosition(getWidth() / 2 + 15, getHeight() / 2 - negButton.getHeight());
    }

    public void show(DialogRequest message) {
        // Re-enables touch, which dismiss turned off on this pooled instance's last use.
        setTouchable(Touchable.enabled);
        title.setText(message.title);
        posText.setText(message.positive);
        negText.setText(message.negative);

        request = message;
        // Cancels any fade-out or removal left over, so a reused dialog is not removed mid-show.
        clearActions();
        // Starts fully transparent so the alpha action fades it in from zero.
        getColor().a = 0;
        setVisible(true);
        addAction(Actions.alpha(1, .15f, Interpolation.pow2Out));
    }

    public void dismiss() {
        // Touch is cut off at once, so a second click during the fade cannot run a callback again.
        setTouchable(Touchable.disabled);
        // removeActor calls the remove override below, which frees the dialog to its pool.
        addAction(Actions.sequence(Actions.alpha(0, .15f, Interpolation.pow2In), Actions.removeActor()));
    }

    public void setPool(Pool<Dialog> pool) {
        this.pool = pool;
    }

    @Override
    public boolean remove() {
        if (pool != null) {
            pool.free(this);
            pool = null;
        }
        return super.remove();
    }

    @Override
    public void reset() {
        clearActions();
        request = null;
    }
}
