/*
 * Shows a full-screen overlay in which a board slides up from below, a character animates, and a
 * question group asks the player to pick a topic. ask() plays an intro sound, then chains delayed
 * actions that fade in the dimmed background, the board, the prompt text and the character before
 * handing the questions to the question group; hide() slides the board off the top and hides the
 * overlay. draw() clips the board content to two circles joined by a rectangle, drawing the shapes
 * into the depth buffer as a mask, so it regroups the children on every frame and must restore
 * them afterwards.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.SoundManager;
import com.rennovel.ddtr.assets.SoundName;
import com.rennovel.ddtr.assets.SpriterName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.SpriterActor;
import com.rennovel.ddtr.game.data.Question;
import com.rennovel.ddtr.platform.GamePlatform;
import com.brashmonkey.spriter.Player;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.primitive.GameCircle;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

public class ChoiceTable extends GroupElement {
    GameRectangle background;
    /**
     * left, right and center are never drawn in color; draw() uses them only as the depth mask
     * that clips the character, question group and text.
     */
    GameCircle left, right;
    GameRectangle center;
    GroupElement board;
    GameSprite boardSprite;
    QuestionGroup questionGroup;
    Label text;
    SpriterActor spriterActor;
    QuestionGroup.QuestionChoiceListener qcListener;


    /**
     * Child positions below are relative to the board, whose size is the board sprite's size; the
     * overlay starts hidden and ignores touches until ask().
     */
    public ChoiceTable(float width, float height, ShapeRenderer shapeRenderer, QuestionGroup.QuestionChoiceListener questionChoiceListener) {
        this.qcListener = questionChoiceListener;
        setSize(width, height);
        background = new GameRectangle(0, 0, width, height, shapeRenderer);
        background.setColor(Color.BLACK);
        // The background starts fully transparent; ask() fades it to 0.7 alpha and hide() fades it
        // back to 0.
        background.getColor().a = 0;

        board = new GroupElement();
        boardSprite = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(TextureName.BG_CHOICE)));

        board.setSize(boardSprite.getWidth(), boardSprite.getHeight());

        left = new GameCircle(234, board.getHeight() / 2, 155, Color.BLACK, ShapeRenderer.ShapeType.Filled, shapeRenderer);
        right = new GameCircle(board.getWidth() - 234, board.getHeight() / 2, 155, Color.BLACK, ShapeRenderer.ShapeType.Filled, shapeRenderer);
        // The rectangle starts at the left circle's x and spans to the right circle's x, joining
        // the two circles into one mask shape.
        center = new GameRectangle(left.getX(), left.getY() - left.getHeight(), right.getX() - left.getX(), 310, shapeRenderer);

        questionGroup = new QuestionGroup(board.getWidth(), board.getHeight(), this.qcListener);

        text = new Label("", new Label.LabelStyle(Assets.getInstance().getFont(FontName.BIG_BOLD), Color.WHITE));
        text.setAlignment(Align.center);
        text.setPosition(board.getWidth() / 2, board.getHeight() - 135);

        questionGroup.moveBy(0, -30);
        spriterActor = new SpriterActor(new Player(Assets.getInstance().getSpriter(SpriterName.CHARACTER).data.getEntity("entity_000")), Assets.getInstance().getSpriter(SpriterName.CHARACTER).drawer, 7);
        spriterActor.setPosition(board.getWidth() / 2, board.getHeight() / 2);

        // Children are added back to front; draw() rebuilds this same order at its end, so a new
        // child must be added both here and in that restore step.
        board.addActor(boardSprite);
        board.addActor(left);
        board.addActor(right);
        board.addActor(center);
        board.addActor(spriterActor);
        board.addActor(questionGroup);
        board.addActor(text);

        addActor(background);
        addActor(board);

        setVisible(false);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // pass 1: background and board image
        clearChildren();
        board.clearChildren();

        addActor(background);
        addActor(board);
        board.addActor(boardSprite);

        super.draw(batch, parentAlpha);
        // Queued sprites are flushed before the GL state changes, so they draw with the state in
        // effect when they were batched.
        batch.flush();

        // pass 2: write the circles and rectangle into the depth buffer only, as a mask
        clearChildren();
        board.clearChildren();

        addActor(board);

        board.addActor(left);
        board.addActor(right);
        board.addActor(center);

        // The depth buffer is cleared and, with GL_LESS, the shapes drawn next write depth where
        // they cover; color writes are off, so this pass leaves nothing visible.
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glClearDepthf(1f);
        Gdx.gl.glDepthFunc(GL20.GL_LESS);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glColorMask(false, false, false, false);

        super.draw(batch, parentAlpha);
        batch.flush();

        // pass 3: draw the content clipped to the mask
        Gdx.gl.glColorMask(true, true, true, true);
        // With GL_EQUAL, content fragments pass only where their depth matches what the mask pass
        // wrote, so the character, questions and text show only inside the circles and rectangle.
        Gdx.gl.glDepthFunc(GL20.GL_EQUAL);

        clearChildren();
        board.clearChildren();

        addActor(board);
        board.addActor(spriterActor);
        board.addActor(questionGroup);
        board.addActor(text);

        super.draw(batch, parentAlpha);
        batch.flush();

        // Depth testing is turned off again so the rest of the stage draws normally.
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

        // restore the full hierarchy
        clearChildren();
        board.clearChildren();

        board.addActor(boardSprite);
        board.addActor(left);
        board.addActor(right);
        board.addActor(center);
        board.addActor(spriterActor);
        board.addActor(questionGroup);
        board.addActor(text);

        addActor(background);
        addActor(board);
    }

    public void hide() {
        setTouchable(Touchable.disabled);
        // Touch is disabled first so taps during the exit go nowhere; the board moves to y =
        // getHeight(), just above the top edge, and the overlay turns invisible at 0.6 s, after
        // both 0.5 s animations end.
        background.addAction(Actions.alpha(0, 0.5f));
        board.addAction(Actions.moveTo(getWidth() / 2 - board.getWidth() / 2, getHeight(), 0.5f, Interpolation.pow2In));
        addAction(Actions.sequence(Actions.delay(0.6f), Actions.visible(false)));
    }

    /**
     * Precondition: at least one question, since question[0] supplies the number; an empty call
     * throws ArrayIndexOutOfBoundsException.
     */
    public void ask(float delay, final Question... question) {
        int number = question[0].number;
        // One of two intro clips is picked with equal chance; SoundName.valueOf throws
        // IllegalArgumentException if no constant INTRO_QUESTION_<number>, or the one with suffix
        // _2, exists.
        boolean random = MathUtils.randomBoolean();
        if (random)
            SoundManager.getInstance().playSound(SoundName.valueOf("INTRO_QUESTION_" + number));
        else
            SoundManager.getInstance().playSound(SoundName.valueOf("INTRO_QUESTION_" + number + "_2"));
        // Sound counts as off when the game's sound flag is false or, if a media provider exists,
        // the application volume is zero.
        boolean soundOff = !SoundManager.getInstance().sound;
        if (GamePlatform.mediaProvider != null)
            soundOff |= GamePlatform.mediaProvider.getApplicationVolume() == 0;


        // The extra wait covers the intro clip: with delay 1 and sound on, delay becomes 3, so the
        // background fades from 3 to 3.5 s, the board arrives at 3.5 s, questions are asked at 4 s
        // and the text fades in from 4 to 4.3 s; with sound off each step comes 1.5 s earlier.
        delay += soundOff ? 0.5f : 2;

        // Clearing this group's actions cancels a pending visible(false) from an earlier hide()
        // that would otherwise hide the overlay mid-question.
        clearActions();
        setTouchable(Touchable.enabled);
        setVisible(true);
        // The question group stays hidden while the board slides in; its ask call comes only after
        // the board settles.
        questionGroup.setVisible(false);
        background.getColor().a = 0;
        background.clearActions();
        background.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(0.7f, 0.5f)));

        text.setText("Chọn chủ đề cho câu hỏi " + number);
        text.getColor().a = 0;
        text.clearActions();
        text.addAction(Actions.sequence(Actions.delay(delay + 1), Actions.alpha(1, 0.3f)));

        spriterActor.getColor().a = 0;
        // Reset now and again when the delay ends, so the animation starts from its beginning the
        // moment the character fades in.
        spriterActor.reset();
        spriterActor.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                spriterActor.reset();
                spriterActor.addAction(Actions.alpha(1, 0.3f));
            }
        })));
        // The board starts just below the screen, centered horizontally, and slides to the screen
        // center.
        board.setPosition(getWidth() / 2 - board.getWidth() / 2, 0 - board.getHeight());
        board.clearActions();
        board.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().playSound(SoundName.CHON_CHU_DE);
            }
        }),
                Actions.moveTo(getWidth() / 2 - board.getWidth() / 2, getHeight() / 2 - board.getHeight() / 2, 0.5f, Interpolation.pow2Out),
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        questionGroup.ask(question);
                    }
                })

        ));
    }

}
