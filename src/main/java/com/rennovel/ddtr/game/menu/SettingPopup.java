/*
 * A full-screen settings popup with a sound toggle, a help button and a back button, plus a help
 * overlay that fills the screen. The constructor builds every actor up front and leaves the popup
 * hidden, transparent and untouchable. `active(boolean)` fades the popup in or out. The help
 * button reloads the shared `TurtorialGroup` from `text/help.xml` and fades the overlay in. The
 * overlay's exit button fades it out and then disposes the tutorial's textures, so each opening
 * loads them again.
 */
package com.rennovel.ddtr.game.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.SoundManager;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.actor.GrayScaleGroupElement;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

public class SettingPopup extends GroupElement {

    /**
     * Last state requested through `active(boolean)`. It starts false, which matches the hidden
     * state the constructor leaves, and it is written only at the end of that method.
     */
    public boolean active;

    GrayScaleGroupElement soundGroup;
    GrayScaleGroupElement helpGroup;

    Group infoGroup;
    TurtorialGroup turtorialGroup;

    public SettingPopup(float w, float h, final ShapeRenderer renderer) {
        setSize(w, h);
        GameSprite bg = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(TextureName.BG_MENU)));
        bg.setSize(getWidth(), getHeight());
        Group group = new Group();
        GameSprite popup = new GameSprite(0, 0, new TextureRegion(
                Assets.getInstance().getTexture(TextureName.BG_CHOICE)));
        final GameSprite soundSprite = new GameSprite(0, 0,
                Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("button_sound-on"));
        final GameSprite helpSprite = new GameSprite(0, 0,
                Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("button_help"));
        final GameSprite okSprite = new GameSprite(0, 0,
                Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("back"));
        final GameButtonAbstract soundButton = new GameButtonAbstract(
                soundSprite.getWidth(),
                soundSprite.getHeight(),
                new GameButtonAbstract.ButtonClicked() {

                    @Override
                    public void clicked() {
                        // `switchSound` returns the new sound state, so the icon is swapped to
                        // match whatever the toggle produced.
                        boolean sound = SoundManager.getInstance().switchSound();
                        soundSprite.changeRegion(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).
                                findRegion(sound ? "button_sound-on" : "button_sound-off"));
                    }
                });
        // Sets the pivot for any scale or rotation to the bottom-centre, one tenth up the button,
        // rather than its middle. The help and back buttons use the same pivot.
        soundButton.setOrigin(soundButton.getWidth() / 2, soundButton.getHeight() / 10);
        GameButtonAbstract helpButton = new GameButtonAbstract(helpSprite.getWidth(),
                helpSprite.getHeight(),
                new GameButtonAbstract.ButtonClicked() {

                    @Override
                    public void clicked() {
                        // Acts only when the overlay is hidden, so repeated taps during or after
                        // the fade-in do not reload the text.
                        if (!infoGroup.isVisible()) {
                            infoGroup.setVisible(true);
                            // The content is parsed from the file each time the overlay opens,
                            // because the exit button disposes the tutorial's textures when it
                            // closes.
                            turtorialGroup.load(Gdx.files.internal("text/help.xml").readString());
                            infoGroup.setTouchable(Touchable.enabled);
                            // Alpha is reset to 0 before the fade, so the overlay always animates
                            // from fully transparent over 0.3 seconds.
                            infoGroup.getColor().a = 0;
                            infoGroup.clearActions();
                            infoGroup.addAction(Actions.alpha(1f, 0.3f));
                        }
                    }
                });
        helpButton.setOrigin(helpButton.getWidth() / 2, helpButton.getHeight() / 10);
        GameButtonAbstract okButton = new GameButtonAbstract(okSprite.getWidth(),
                okSprite.getHeight(),
                new GameButtonAbstract.ButtonClicked() {
                    @Override
                    public void clicked() {
                        active(false);
                    }
                });
        okButton.setOrigin(okButton.getWidth() / 2, okButton.getHeight() / 10);

        soundGroup = new GrayScaleGroupElement();
        helpGroup = new GrayScaleGroupElement();

        // Starts the icon in step with the current sound flag, so opening the popup while muted
        // shows the "off" graphic.
        boolean sound = SoundManager.getInstance().sound;
        soundSprite.changeRegion(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).
                findRegion(sound ? "button_sound-on" : "button_sound-off"));

        // Help
        infoGroup = new GroupElement();
        infoGroup.setSize(w, h);
        GameRectangle infoGroupBG = new GameRectangle(0, 0, w, h, renderer);
        infoGroupBG.setColor(Color.WHITE);
        infoGroupBG.getColor().a = 1;
        infoGroup.addActor(infoGroupBG);

        Group scrollGroup = new Group();
        // The scroll area is 100 units shorter than the screen, leaving a strip at the top for the
        // title and the exit button.
        GameRectangle infoBg = new GameRectangle(0, 0, w, h - 100, renderer);
        infoBg.setColor(Color.WHITE);
        infoBg.getColor().a = 1;

        scrollGroup.setSize(infoBg.getWidth(), infoBg.getHeight());

        Table container = new Table();
        container.align(Align.top);
        Table scrollTable = new Table();
        ScrollPane scroll = new ScrollPane(scrollTable);

        container.add(scroll);
        scrollGroup.addActor(infoBg);
        scrollGroup.addActor(container);

        // The table, pane and container all get the scroll group's full size. With h = 800 each is
        // w by 700.
        scrollTable.setBounds(0, 0, scrollGroup.getWidth(), scrollGroup.getHeight());
        scroll.setBounds(0, 0, scrollGroup.getWidth(), scrollGroup.getHeight());
        container.setBounds(0, 0, scroll.getWidth(), scroll.getHeight());

        // Only horizontal scrolling is disabled, so long help content scrolls vertically.
        scroll.setScrollingDisabled(true, false);
        scrollGroup.setPosition(getWidth() / 2 - scrollGroup.getWidth() / 2, 0);

        // The tutorial is built at the scroll area's width, so its wrapped labels and scaled
        // images fit it exactly.
        turtorialGroup = new TurtorialGroup(scrollGroup.getWidth());
        scrollTable.add(turtorialGroup).row();

        Label infoNote = new Label("Luật chơi", new Label.LabelStyle(Assets.getInstance().getFont(FontName.BIG_BOLD),
                Color.BLACK));
        infoNote.setWrap(true);
        // Puts the title 40 units above the scroll area. With h = 800 the area tops out at 700, so
        // the label sits at y = 740.
        infoNote.setPosition(getWidth() / 2 - infoNote.getWidth() / 2, scrollGroup.getY() + scrollGroup.getHeight() + 40);
        infoGroup.addActor(infoNote);

        final GameSprite backSprite = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("back"));
        GameButtonAbstract exit = new GameButtonAbstract(backSprite.getWidth(), backSprite.getHeight(), 1, 0.95f, new GameButtonAbstract.ButtonClicked() {
            @Override
            public void clicked() {
                if (infoGroup.isVisible()) {
                    infoGroup.clearActions();
                    // Order matters here: fade out, hide, release the tutorial textures, and only
                    // then disable touch on the overlay.
                    infoGroup.addAction(Actions.sequence(Actions.alpha(0, 0.3f), Actions.visible(false), Actions.run(new Runnable() {

                        @Override
                        public void run() {
                            turtorialGroup.dispose();
                        }
                    }), Actions.touchable(Touchable.disabled)));

                }
            }
        });
        exit.addActor(backSprite);
        exit.setOrigin(exit.getWidth() / 2, exit.getHeight() / 2);
        // Pins the exit button 15 units in from the top-left corner of the overlay.
        exit.setPosition(15, infoGroup.getHeight() - 15 - exit.getHeight());

        soundGroup.addActor(soundButton);
        helpGroup.addActor(helpButton);
        soundButton.addActor(soundSprite);
        helpButton.addActor(helpSprite);
        okButton.addActor(okSprite);

        group.addActor(popup);
        group.addActor(soundGroup);
        group.addActor(helpGroup);
        group.addActor(okButton);

        infoGroup.addActor(scrollGroup);
        infoGroup.addActor(exit);

        // The background is added first and the overlay last, so the overlay draws above the menu
        // and receives touches before it when shown.
        addActor(bg);
        addActor(group);
        addActor(infoGroup);

        scrollGroup.addListener(new ClickListener());
        // The overlay starts hidden and untouchable, and only the help button enables it.
        infoGroup.setVisible(false);
        infoGroup.setTouchable(Touchable.disabled);
        setSize(w, h);
        group.setSize(popup.getWidth(), popup.getHeight());
        soundGroup.setSize(soundButton.getWidth(), soundButton.getHeight());
        helpGroup.setSize(helpButton.getWidth(), helpButton.getHeight());
        group.setPosition(getWidth() / 2 - group.getWidth() / 2, getHeight() / 2 - group.getHeight() / 2);
        // The sound button's right edge sits 50 units left of centre, and the help button starts
        // 50 units right of it, both raised 60 units. For a 500×400 group with 100×100 buttons,
        // sound lands at (100, 210) and help at (300, 210).
        soundButton.setPosition(group.getWidth() / 2 - 50 - soundButton.getWidth(), group.getHeight() / 2
                + 60 - soundButton.getHeight() / 2);
        helpButton.setPosition(group.getWidth() / 2 + 50, group.getHeight() / 2
                + 60 - helpButton.getHeight() / 2);
        okButton.setPosition(group.getWidth() / 2 - okButton.getWidth() / 2, 120);
        // The popup starts hidden, transparent and untouchable, so the first `active(true)` fades
        // it in from zero.
        setTouchable(Touchable.disabled);
        getColor().a = 0;
        setVisible(false);
        setIgnoreUpdate(true);
    }

    public void active(boolean active) {
        // Only real transitions do anything. Calling it again with the current state just stores
        // the same flag.
        if (this.active && !active) {
            clearActions();
            // Touch is disabled at once, before the 0.2 second fade, so the popup takes no input
            // while it disappears.
            setTouchable(Touchable.disabled);
            addAction(Actions.sequence(Actions.alpha(0f, 0.2f),
                            Actions.visible(false),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Deferred to the end of the sequence, so it takes effect only
                                    // after the fade and the hide have completed.
                                    setIgnoreUpdate(true);
                                }
                            })
                    )
            );
        } else if (!this.active && active) {
            // Cleared before the fade-in action is added, and any fade-out still running is
            // cancelled by `clearActions`.
            setIgnoreUpdate(false);
            setTouchable(Touchable.enabled);
            clearActions();
            setVisible(true);
            getColor().a = 0;
            addAction(Actions.alpha(1f, 0.2f));
        }
        this.active = active;
    }
}
