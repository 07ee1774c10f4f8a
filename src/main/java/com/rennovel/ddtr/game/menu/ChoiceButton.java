/*
 * A two-state button: the on and off nine-patch images and their labels are stacked in one
 * GameButtonAbstract, and enable shows one pair and hides the other. Until enable is called, all
 * four actors are visible, and the off pair draws above the on pair because it was added later.
 * The group takes the button's size so that layouts see the right bounds.
 */
package com.rennovel.ddtr.game.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;

public class ChoiceButton extends Group {
    private Image _on, _off;
    private Label _onLabel, _offLabel;

    public ChoiceButton(NinePatch on, NinePatch off ,String content, GameButtonAbstract.ButtonClicked clicked) {
        _on = new Image(on);
        _off = new Image(off);
        // The clickable area takes the on image's size, while the off image keeps its own size.
        GameButtonAbstract button = new GameButtonAbstract(_on.getWidth(), _on.getHeight(), clicked);
        // A bottom-centre origin makes any scale or rotation on the button pivot around that
        // point.
        button.setOrigin(button.getWidth() / 2, 0);
        button.addActor(_on);
        button.addActor(_off);

        // The on label is dark blue (RGB 37, 55, 117 over 255), and the off label is white.
        _onLabel = new Label(
                content,

                new Label.LabelStyle(
                        Assets.getInstance().getFont(FontName.NORMAL_BOLD),
                        new Color(37f/255f, 55f/255f, 117f/255f, 1f)));
        _offLabel = new Label(
                content,

                new Label.LabelStyle(
                        Assets.getInstance().getFont(FontName.NORMAL_BOLD),
                        Color.WHITE));

        _onLabel.setAlignment(Align.center);
        _onLabel.setWrap(true);
        // Both labels cover the whole button and wrap within its width, so long text stays centred
        // inside it.
        _onLabel.setBounds(0,0, button.getWidth(), button.getHeight());
        _offLabel.setAlignment(Align.center);
        _offLabel.setWrap(true);
        _offLabel.setBounds(0,0, button.getWidth(), button.getHeight());
        button.addActor(_onLabel);
        button.addActor(_offLabel);
        this.setSize(button.getWidth(), button.getHeight());
        addActor(button);
    }

    /**
     * True shows the on image with the dark label; false shows the off image with the white label.
     */
    public void enable(boolean v) {

        if (v) {
            _on.setVisible(true);
            _onLabel.setVisible(true);
            _off.setVisible(false);
            _offLabel.setVisible(false);
        } else {
            _on.setVisible(false);
            _onLabel.setVisible(false);
            _off.setVisible(true);
            _offLabel.setVisible(true);
        }
    }
}
