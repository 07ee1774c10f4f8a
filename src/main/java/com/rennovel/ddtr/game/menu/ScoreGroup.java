/*
 * Shows a full-screen history of winning score logs over the menu background, with a title and a
 * back button. The screen is built hidden and untouchable. active(true) fades it in and rebuilds
 * the rows from ScoreLogBag, and active(false) or the back button fades it out and hides it. The
 * rows go into a Table inside a vertical-only ScrollPane, which is held by a container Table laid
 * over a fixed-height, 70%-black rectangle.
 */
package com.rennovel.ddtr.game.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.data.ScoreLog;
import com.rennovel.ddtr.game.data.ScoreLogBag;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

public class ScoreGroup extends GroupElement {

    /**
     * Holds the last requested state, so a repeated call with the same value changes nothing.
     */
    private boolean active;

    GameSprite label;

    Table container;
    Table scrollTable;

    public ScoreGroup(float width, float height, ShapeRenderer shapeRenderer) {
        super();

        setSize(width, height);

        GameSprite background = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(TextureName.BG_MENU)));
        background.setSize(getWidth(), getHeight());

        label = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("thanhtich"));

        GameSprite backSprite = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("back"));
        GameButtonAbstract backButton = new GameButtonAbstract(backSprite.getWidth(), backSprite.getHeight(), 1f, 0.9f, new GameButtonAbstract.ButtonClicked() {

            @Override
            public void clicked() {
                ScoreGroup.this.active(false);
            }
        });

        backButton.addActor(backSprite);
        backButton.setOrigin(backButton.getWidth() / 2, backButton.getHeight() / 10);

        label.setPosition(getWidth() / 2 - label.getWidth() / 2, getHeight() - 5 - label.getHeight());

        // 20 pixels from the left, vertically centered on the title image.
        backButton.setPosition(20, label.getY() + label.getHeight() / 2 - backButton.getHeight() / 2);

        Group scrollGroup = new Group();

        // As wide as one board row image plus 5 pixels, and a fixed 500 pixels high; this box
        // sizes the whole scroll area.
        GameRectangle infoBg = new GameRectangle(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("board_thanhtich").getRegionWidth() + 5, 500, shapeRenderer);
        infoBg.setColor(Color.BLACK);
        infoBg.getColor().a = 0.7f;

        scrollGroup.setSize(infoBg.getWidth(), infoBg.getHeight());

        container = new Table();


        container.align(Align.top);

        scrollTable = new Table();

        ScrollPane scroll = new ScrollPane(scrollTable);

        scroll.setScrollingDisabled(true, false);

        container.add(scroll);

        scrollGroup.addActor(infoBg);
        scrollGroup.addActor(container);

        // The table, the scroll pane and the container all share the same box at the origin of
        // scrollGroup.
        scrollTable.setBounds(0, 0, scrollGroup.getWidth(), scrollGroup.getHeight());
        scroll.setBounds(0, 0, scrollGroup.getWidth(), scrollGroup.getHeight());
        container.setBounds(0, 0, scroll.getWidth(), scroll.getHeight());

        // Centered horizontally, and vertically centered in the space below the title
        // (label.getY() / 2).
        scrollGroup.setPosition(getWidth() / 2 - scrollGroup.getWidth() / 2, label.getY() / 2 - scrollGroup.getHeight() / 2);

        addActor(background);
        addActor(label);
        addActor(backButton);
        addActor(scrollGroup);

        // Stays hidden and ignores input until active(true) is called.
        setVisible(false);
        setTouchable(Touchable.disabled);
    }

    public void resetItem() {
        // Clears the old rows first, so reopening the screen does not stack duplicates.
        scrollTable.clearChildren();

        ScoreLogBag bag = ScoreLogBag.getInstance();

        float tempY = 0;

        // With no logs, a single centered message is shown, and the container centers it instead
        // of top-aligning.
        if (bag.logs.size == 0) {
            Label note = new Label("Bạn chưa thắng lần nào", new Label.LabelStyle(Assets.getInstance().getFont(FontName.NORMAL), Color.WHITE));
            note.setAlignment(Align.center);
            scrollTable.add(note);
            note.setPosition(scrollTable.getWidth() / 2, scrollTable.getHeight() / 2);

            container.align(Align.center);
        } else {
            container.align(Align.top);

            for (ScoreLog log : bag.logs) {
                GroupElement ge = new GroupElement();

                GameSprite bg = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("board_thanhtich"));
                ge.setSize(bg.getWidth(), bg.getHeight());

                // Each row shows the date and time as log.day/month/year and hour:minute,
                // unpadded, with the score followed by the unit text.
                Label day = new Label(log.day + "/" + log.month + "/" + log.year, new Label.LabelStyle(Assets.getInstance().getFont(FontName.NORMAL_BOLD), Color.WHITE));
                day.setAlignment(Align.left);

                Label time = new Label(log.hour + ":" + log.minute, new Label.LabelStyle(Assets.getInstance().getFont(FontName.NORMAL_BOLD), Color.WHITE));
                time.setAlignment(Align.center);

                Label score = new Label(log.score + " triệu", new Label.LabelStyle(Assets.getInstance().getFont(FontName.NORMAL_BOLD), Color.WHITE));
                score.setAlignment(Align.right);

                // The date, time and score are placed at 1/7, 1/2 and 4/5 of the row width, 20
                // pixels below the row's vertical middle.
                time.setPosition(ge.getWidth() / 2, ge.getHeight() / 2 - 20);
                day.setPosition(ge.getWidth() / 7, ge.getHeight() / 2 - 20);
                score.setPosition(ge.getWidth() * 4 / 5, ge.getHeight() / 2 - 20);

                ge.addActor(bg);
                ge.addActor(day);
                ge.addActor(time);
                ge.addActor(score);
                ge.setPosition(0, tempY);
                tempY += ge.getHeight();

                // One table row per log, in the order the bag holds them.
                scrollTable.add(ge).row();
            }
        }
    }

    public void active(boolean b) {
        // On closing, touch is disabled at once, then the screen fades out over 0.2 seconds and is
        // made invisible.
        if (active && !b) {
            setTouchable(Touchable.disabled);
            addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
        } else if (!active && b) {
            setTouchable(Touchable.enabled);
            // Cancels any fade-out still running, so its visible(false) cannot hide the screen
            // again after a quick reopen.
            clearActions();
            this.setVisible(true);
            // Starts fully transparent so the 0.2-second fade-in begins from nothing.
            getColor().a = 0;
            this.addAction(Actions.alpha(1, 0.2f));

            // The rows are rebuilt on every opening, so logs added since the last view appear.
            resetItem();
        }

        // Updated after both branches, so the next call compares against this state.
        active = b;
    }
}
