package com.rennovel.ddtr.game.menu;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.data.GameConfig;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

/**
 * Full-screen shop overlay with back, SMS and card buttons. It starts hidden, transparent,
 * untouchable and ignoring updates.
 */
class ShopGroup extends GroupElement {

    private boolean active;

    GameButtonAbstract shopButton;
    GameButtonAbstract smsButton;

    public ShopGroup(float w, float h, ShapeRenderer renderer, Runnable smsRun, Runnable shopRun) {
        setSize(w, h);

        setVisible(false);
        setIgnoreUpdate(true);
        getColor().a = 0;
        setTouchable(Touchable.disabled);

        init(renderer, smsRun, shopRun);
    }

    public void active(boolean flag) {
        // This only acts on a change of state. clearActions drops a pending fade-out, so its
        // delayed hide cannot fire after reopening.
        if (!active && flag) {
            clearActions();
            setIgnoreUpdate(false);
            setTouchable(Touchable.enabled);
            // Alpha is not reset, so reopening during a fade-out continues from the current alpha.
            addAction(Actions.sequence(Actions.show(), Actions.alpha(1f, 0.3f)));
            // Each button is dimmed to half alpha when its payment method is off. This is re-read
            // on every open, so config changes show up.
            smsButton.getColor().a = GameConfig.PAYMENT_SMS ? 1 : 0.5f;
            shopButton.getColor().a = GameConfig.PAYMENT_CARD || GameConfig.PAYMENT_IAP ? 1 : 0.5f;

        } else if (active && !flag) {
            // Touch is cut at once. Hiding and stopping updates wait until the 0.3 s fade has
            // finished.
            setTouchable(Touchable.disabled);
            clearActions();
            addAction(Actions.sequence(
                    Actions.alpha(0f, 0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            setVisible(false);
                            setIgnoreUpdate(true);
                        }
                    })
            ));
        }
        this.active = flag;
    }

    private void init(ShapeRenderer renderer, final Runnable smsRun, final Runnable shopRun) {
        GameSprite bg = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(TextureName.BG_MENU)));
        bg.setSize(getWidth(), getHeight());
        // backRun is a field initialiser, so it is already set when the constructor calls init.
        GameButtonAbstract back = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("back"), backRun);
        smsButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("SMS"), smsRun);
        shopButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("thecao"), shopRun);

        addActor(bg);
        addActor(back);
        addActor(smsButton);
        addActor(shopButton);

        back.setPosition(20, getHeight() - 20 - back.getHeight());
        // SMS sits with its bottom edge 20 px above centre and the card button with its top edge
        // 20 px below, leaving a 40 px gap.
        smsButton.setPosition(getWidth() / 2 - smsButton.getWidth() / 2, getHeight() / 2 + 20);
        shopButton.setPosition(getWidth() / 2 - shopButton.getWidth() / 2, getHeight() / 2 - 20 - shopButton.getHeight());
    }

    private GameButtonAbstract createButton(TextureRegion region, final Runnable run) {
        final GameSprite smsSprite = new GameSprite(0, 0, region);
        GameButtonAbstract smsButton = new GameButtonAbstract(smsSprite.getWidth(), smsSprite.getHeight()
                , 1f, 0.9f, new GameButtonAbstract.ButtonClicked() {

            @Override
            public void clicked() {
                run.run();
            }
        });

        smsButton.addActor(smsSprite);
        smsButton.setOrigin(smsButton.getWidth() / 2, smsButton.getHeight() / 10);
        return smsButton;
    }
    Runnable backRun = new Runnable() {

        @Override
        public void run() {
            active(false);
        }
    };
}
