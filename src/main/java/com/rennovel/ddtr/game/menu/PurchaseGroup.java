/*
 * Shop overlay that fades in and out over its parent and leads to SMS or card purchases. The menu
 * constructor wires the SMS and card buttons to runnables that go through a PurchaseHelper, whose
 * success and error messages are toasted. The card button adds a form over the overlay with serial
 * and PIN fields, a price list from GameConfig and one button per card type. Opening and closing
 * go through active(), which swaps fade actions and toggles touch and update ignoring; the back
 * button calls active(false).
 */
package com.rennovel.ddtr.game.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.actor.MyTextField;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.game.data.PurchaseHelper;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.platform.input.TextInputHelper;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

/**
 * Full-screen shop overlay with back, SMS and card buttons. It starts hidden, transparent,
 * untouchable and ignoring updates.
 */
class PurchaseGroup extends GroupElement {

    /**
     * The requested state, not visibility: after active(false) it is false at once while the group
     * stays visible through the 0.3 s fade.
     */
    private boolean active;

    /**
     * Kept as fields so active() can dim them; init sets them, so active() must not run before
     * init.
     */
    GameButtonAbstract shopButton;
    GameButtonAbstract smsButton;

    public PurchaseGroup(float w, float h, ShapeRenderer renderer, Runnable smsRun, Runnable shopRun) {
        setSize(w, h);

        // This is the same state the fade-out leaves behind, so active(true) can open from either.
        setVisible(false);
        setIgnoreUpdate(true);
        getColor().a = 0;
        setTouchable(Touchable.disabled);

        init(renderer, smsRun, shopRun);
    }

    /**
     * The shop that the menu opens: it shows at once, with SMS and card purchases.
     */
    public PurchaseGroup(float w, float h, ShapeRenderer renderer) {
        setSize(w, h);
        setVisible(false);
        setIgnoreUpdate(true);
        getColor().a = 0;
        setTouchable(Touchable.disabled);

        // Stored before init because createCardForm later reads this field for the dim rectangle.
        this.renderer = renderer;
        // purchaseSmsRun and cardFormRun are field initialisers, which run before this constructor
        // body, so both are set here.
        init(renderer, purchaseSmsRun, cardFormRun);
        // active is still false, so this takes the opening branch and fades in over 0.3 s.
        active(true);
    }

    public void active(boolean flag) {
        // This only acts on a change of state. clearActions drops a pending fade-out, so its
        // delayed hide cannot fire after reopening.
        if (!active && flag) {
            clearActions();
            // Must be cleared before the fade is added: while updates are ignored, act() returns
            // early and no action would run.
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
            // Drops an unfinished fade-in so it does not fight the fade-out.
            clearActions();
            addAction(Actions.sequence(
                    Actions.alpha(0f, 0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            setVisible(false);
                            // The run step is the sequence's last, so nothing is left pending when
                            // later ticks skip the group.
                            setIgnoreUpdate(true);
                        }
                    })
            ));
        }
        // Stored on every call, so repeating the current flag changes nothing.
        this.active = flag;
    }

    private void init(ShapeRenderer renderer, final Runnable smsRun, final Runnable shopRun) {
        GameSprite bg = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(TextureName.BG_MENU)));
        // Stretches the background from its texture size to the whole overlay.
        bg.setSize(getWidth(), getHeight());
        // backRun is a field initialiser, so it is already set when the constructor calls init.
        GameButtonAbstract back = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("back"), backRun);
        smsButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("SMS"), smsRun);
        shopButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("thecao"), shopRun);

        // Children are drawn in the order added, so the background goes first and lies under the
        // buttons.
        addActor(bg);
        addActor(back);
        addActor(smsButton);
        addActor(shopButton);

        // Top-left corner, 20 px in from the left and top edges.
        back.setPosition(20, getHeight() - 20 - back.getHeight());
        // SMS sits with its bottom edge 20 px above centre and the card button with its top edge
        // 20 px below, leaving a 40 px gap.
        smsButton.setPosition(getWidth() / 2 - smsButton.getWidth() / 2, getHeight() / 2 + 20);
        shopButton.setPosition(getWidth() / 2 - shopButton.getWidth() / 2, getHeight() / 2 - 20 - shopButton.getHeight());
    }

    private GameButtonAbstract createButton(TextureRegion region, final Runnable run) {
        // The button takes the sprite's size, which is the region's pixel size.
        final GameSprite sprite = new GameSprite(0, 0, region);
        GameButtonAbstract button = new GameButtonAbstract(sprite.getWidth(), sprite.getHeight()
                , 1f, 0.9f, new GameButtonAbstract.ButtonClicked() {

            @Override
            public void clicked() {
                run.run();
            }
        });

        button.addActor(sprite);
        // Origin at the horizontal centre and one tenth of the height, e.g. a 200x100 button gets
        // (100, 10).
        button.setOrigin(button.getWidth() / 2, button.getHeight() / 10);
        return button;
    }
    ShapeRenderer renderer;

    /**
     * Success and error both show the helper's message as a toast with time 2.
     */
    PurchaseHelper purchaseHelper = new PurchaseHelper().setCallback(new PurchaseHelper.PurchaseHelperCallback() {
        @Override
        public void success(int type, String message) {
            GamePlatform.gameToastProvider.toast(message, 2);
        }

        @Override
        public void error(String message) {
            GamePlatform.gameToastProvider.toast(message, 2);
        }
    });

    Runnable purchaseSmsRun = new Runnable() {
        @Override
        public void run() {
            // With no SMS info a toast is shown in place of the purchase.
            if (purchaseHelper.getSmsInfor() == null) {
                GamePlatform.gameToastProvider.toast("Thiết bị không có SIM để nhắn tin", 2);
            } else {
                purchaseHelper.purchaseSms();
            }
        }
    };

    Runnable cardFormRun = new Runnable() {
        @Override
        public void run() {
            // Each press adds a new form as a child of this overlay, drawn over the buttons and
            // fading with it; its back button removes it.
            addActor(createCardForm());
        }
    };

    /**
     * Serial and PIN fields, the price list, and one button for each card type that sends the card.
     */
    private Group createCardForm() {
        final Group form = new Group();
        form.setSize(getWidth(), getHeight());
        // Covers the whole overlay with black at 0.8 alpha; GameRectangle multiplies by the parent
        // alpha, so it fades with the group.
        GameRectangle dim = new GameRectangle(0, 0, getWidth(), getHeight(), renderer);
        dim.setColor(Color.BLACK);
        dim.getColor().a = 0.8f;
        form.addActor(dim);

        final MyTextField serial = createField("Số serial");
        final MyTextField pin = createField("Mã PIN");
        // Serial is centred with its top 120 px below the overlay's top, and PIN sits 20 px under
        // it.
        serial.setPosition(getWidth() / 2 - serial.getWidth() / 2, getHeight() - 120 - serial.getHeight());
        pin.setPosition(serial.getX(), serial.getY() - 20 - pin.getHeight());
        form.addActor(serial);
        form.addActor(pin);

        String prices = "";
        // The list is built only when both config strings are set; otherwise the label is empty.
        if (GameConfig.CARD_PRICE_BUYLIVES != null && GameConfig.CARD_LIVE_BUYLIVES != null) {
            String[] price = GameConfig.CARD_PRICE_BUYLIVES.split(",");
            String[] lives = GameConfig.CARD_LIVE_BUYLIVES.split(",");
            // Pairs entries by index up to the shorter list, e.g. prices "10000, 20000" with lives
            // "1,3,5" give two trimmed lines and the third lives value is dropped.
            for (int i = 0; i < Math.min(price.length, lives.length); i++) {
                prices += (i == 0 ? "" : "\n") + "Thẻ " + price[i].trim() + " đ: " + lives[i].trim() + " lượt chơi";
            }
        }
        Label priceList = new Label(prices, new Label.LabelStyle(Assets.getInstance().getFont(FontName.NORMAL), Color.WHITE));
        priceList.setAlignment(Align.center);
        // Sized to its preferred size so the centring below uses the text's real width.
        priceList.setSize(priceList.getPrefWidth(), priceList.getPrefHeight());
        priceList.setPosition(getWidth() / 2 - priceList.getWidth() / 2, pin.getY() - 20 - priceList.getHeight());
        form.addActor(priceList);

        // textures and types are parallel: index i pairs a card picture with its card type.
        TextureName[] textures = { TextureName.VIETTEL, TextureName.MOBIPHONE, TextureName.VINAPHONE };
        final PurchaseHelper.CardType[] types = { PurchaseHelper.CardType.viettel, PurchaseHelper.CardType.mobifone,
                PurchaseHelper.CardType.vinaphone };
        for (int i = 0; i < types.length; i++) {
            final PurchaseHelper.CardType type = types[i];
            GameButtonAbstract card = createButton(new TextureRegion(Assets.getInstance().getTexture(textures[i])), new Runnable() {
                @Override
                public void run() {
                    // The fields are read when the button is pressed, so the text typed by then is
                    // sent.
                    purchaseHelper.purchaseCard(serial.getText(), pin.getText(), type);
                }
            });
            // The middle card is centred and its neighbours sit one width plus 30 px away, e.g.
            // width 1280 and card 200 give x 310, 540, 770 with 30 px gaps.
            card.setPosition(getWidth() / 2 + (i - 1) * (card.getWidth() + 30) - card.getWidth() / 2, 40);
            form.addActor(card);
        }

        GameButtonAbstract back = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("back"), new Runnable() {
            @Override
            public void run() {
                // Removes only the form; the overlay stays open.
                form.remove();
            }
        });
        back.setPosition(20, getHeight() - 20 - back.getHeight());
        form.addActor(back);
        return form;
    }

    private MyTextField createField(String message) {
        // When GamePlatform.helper is null the field takes keys itself; otherwise a touch hands it
        // to the helper with the alphanumeric filter.
        MyTextField field = new MyTextField("", new TextField.TextFieldStyle(Assets.getInstance().getFont(FontName.NORMAL), Color.DARK_GRAY,
                new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("gach")),
                null,
                new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("account"))),
                GamePlatform.helper, TextInputHelper.FilterStyle.ALPHANUMERIC, new MyTextField.TextFieldCallback() {
                    @Override
                    public void open(TextField textField) {
                    }
                });
        // Fixed width regardless of the overlay's size; the caller's centring uses it because
        // positions are set after this returns.
        field.setWidth(569);
        field.setMessageText(message);
        return field;
    }

    Runnable backRun = new Runnable() {

        @Override
        public void run() {
            active(false);
        }
    };
}
