/*
 * Shows a modal popup over a dimmed background with a message, win or lose art, an optional
 * character animation and optional bonus content. up() fills and fades in the popup and stores a
 * finish callback; a tap on a full-size transparent group calls runFinish(), which fades the
 * dialog out, removes any bonus, then runs the callback. While a bonus is attached, taps are
 * ignored until it appears two seconds after up(); without one, a hint toast repeats every six
 * seconds. reset() cancels all of this without running the callback.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.SpriterName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.SpriterActor;
import com.rennovel.ddtr.platform.GamePlatform;
import com.brashmonkey.spriter.Player;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.sprite.GameSprite;
import com.jaldevo.andgdx.actor.text.ShadowLabel;

public class GameDialog extends GroupElement {
    GameRectangle background;
    GameSprite popup;
    Label content;
    /**
     * BLUE popups use the BG_CHOICE texture and RED ones POPUP_LOSE; up() swaps between them.
     */
    TextureRegion winRegion, loseRegion;
    /**
     * Callback for the current popup, cleared after it runs or on reset so it fires at most once
     * per up().
     */
    Runnable finish;
    BonusProxy bonusProxy;
    /**
     * Gates tap-to-close; only the five-argument up() sets it false, and the bonus timer sets it
     * back to true.
     */
    boolean autoHide;
    SpriterActor spriterActor;

    public GameDialog(float width, float height, ShapeRenderer renderer) {
        setSize(width, height);

        background = new GameRectangle(0, 0, width, height, renderer);
        background.setColor(Color.BLACK);
        background.getColor().a = 0;

        winRegion = new TextureRegion(Assets.getInstance().getTexture(TextureName.BG_CHOICE));
        loseRegion = new TextureRegion(Assets.getInstance().getTexture(TextureName.POPUP_LOSE));

        popup = new GameSprite(0, 0, winRegion);
        popup.setPosition(getWidth() / 2 - popup.getWidth() / 2, getHeight() / 2 - popup.getHeight() / 2);

        content = new ShadowLabel("", new ShadowLabel.ShadowLabelStyle(Assets.getInstance().getFont(FontName.BIG_BOLD), Color.WHITE, 0, 0));
        content.setWrap(true);
        // The label is the popup width less 260 wide so wrapped text stays inside the art, and as
        // tall as the popup so center alignment puts the text in its middle.
        content.setBounds(0, 0, popup.getWidth() - 260, popup.getHeight());
        content.setAlignment(Align.center);
        content.setPosition(getWidth() / 2 - content.getWidth() / 2, getHeight() / 2 - content.getHeight() / 2);

        spriterActor = new SpriterActor(new Player(Assets.getInstance().getSpriter(SpriterName.CHARACTER).data.getEntity("entity_000")), Assets.getInstance().getSpriter(SpriterName.CHARACTER).drawer, 7);
        spriterActor.setPosition(getWidth() / 2, getHeight() / 2);
        spriterActor.getColor().a = 0;
        spriterActor.setVisible(false);

        addActor(background);
        addActor(popup);
        addActor(spriterActor);
        addActor(content);

        setVisible(false);
        setTouchable(Touchable.disabled);

        // Added after the other children, this transparent full-size group sits on top and catches
        // taps anywhere; bonus content added later sits above it and gets its own touches first.
        Group group = new Group();
        group.setSize(width, height);
        addActor(group);

        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Alpha is exactly 1 only once the fade-in ends, so taps during the fade-in or
                // during runFinish's fade-out do nothing, and runFinish is not started twice by
                // repeated taps.
                if (getColor().a == 1 && autoHide)
                    runFinish();

                super.clicked(event, x, y);
            }
        });
    }

    private void runFinish() {
        // Clearing actions stops the repeating toast and any pending bonus timer before the
        // fade-out.
        clearActions();
        addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false), Actions.touchable(Touchable.disabled), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (bonusProxy != null) {

                    bonusProxy.remove();
                    bonusProxy = null;
                }
                try {
                    finish.run();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } finally {
                    // finish is cleared even if the callback throws, so a later tap or reset
                    // cannot run it again.
                    finish = null;
                }
            }
        })));
    }

    public void up(String text, Type type, float startDelay, Runnable onFinish, BonusProxy bonusProxy) {
        // The four-argument up sets autoHide true and schedules the timers; here it is turned off
        // so taps are ignored until the timer shows the bonus and turns it back on.
        up(text, type, startDelay, onFinish);
        autoHide = false;
        this.bonusProxy = bonusProxy;
        addActor(this.bonusProxy.getContent());
    }

    public void up(String text, Type type, float startDelay, Runnable onFinish) {
        this.finish = onFinish;

        autoHide = true;

        switch (type) {
            case BLUE:
                popup.changeRegion(winRegion);
                // BLUE: the character fades in over 0.3 s, stays 1.5 s, fades out over 0.3 s,
                // hides and stops updating, 2.1 s in all.
                spriterActor.setIgnoreUpdate(false);
                spriterActor.reset();
                spriterActor.getColor().a = 0;
                spriterActor.clearActions();
                spriterActor.addAction(Actions.sequence(Actions.alpha(1, 0.3f), Actions.delay(1.5f), Actions.alpha(0, 0.3f), Actions.visible(false),
                        Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        spriterActor.setIgnoreUpdate(true);
                    }
                })));
                spriterActor.setVisible(true);
                break;
            case RED:
                // RED: the character is hidden at once and left not updating.
                popup.changeRegion(loseRegion);
                spriterActor.setVisible(false);
                spriterActor.clearActions();
                spriterActor.setIgnoreUpdate(true);
                break;
        }

        // Recentered after the region swap so art of a different size stays centered.
        popup.setPosition(getWidth() / 2 - popup.getWidth() / 2, getHeight() / 2 - popup.getHeight() / 2);

        content.setText(text);

        content.clearActions();
        // Restored to full opacity because the bonus path fades the text to 0.
        content.getColor().a = 1;

        setTouchable(Touchable.enabled);
        setVisible(true);
        // The dialog fades in over 0.2 s after startDelay while the background dims to 0.7 over
        // 0.4 s; with startDelay 0.5, taps take effect from 0.7 s.
        getColor().a = 0;
        addAction(Actions.sequence(Actions.delay(startDelay), Actions.alpha(1, 0.2f)));

        background.getColor().a = 0;
        background.addAction(Actions.sequence(Actions.delay(startDelay), Actions.alpha(0.7f, 0.4f)));

        // This 2 s timer counts from this call, not from the end of startDelay: with a bonus it
        // fades out the text, shows the bonus and turns tap-to-close on; then a loop shows the
        // hint toast at 2 s, 8 s, 14 s and so on while no bonus is attached, until runFinish or
        // reset clears the actions.
        addAction(Actions.sequence(Actions.delay(2), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (bonusProxy != null) {
                    content.addAction(Actions.alpha(0, 0.3f));
                    bonusProxy.appear();
                    autoHide = true;
                }
            }
        }), Actions.forever(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (bonusProxy == null)
                    GamePlatform.gameToastProvider.toast("Chạm vào màn hình để tiếp tục", 2f);
            }
        }), Actions.delay(6f)))));

    }

    /**
     * Drops any pending callback without running it, and any bonus.
     */
    public void reset() {
        // Stops the fade-in, the bonus timer and the toast loop.
        clearActions();
        finish = null;
        if (bonusProxy != null) {
            bonusProxy.remove();
            bonusProxy = null;
        }
        setVisible(false);
        setTouchable(Touchable.disabled);
        spriterActor.setIgnoreUpdate(true);
    }

    /**
     * BLUE selects the BG_CHOICE art with the character animation; RED selects the POPUP_LOSE art
     * with no character.
     */
    enum Type {BLUE, RED}
}
