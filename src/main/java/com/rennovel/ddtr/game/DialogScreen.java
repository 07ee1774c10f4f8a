/*
 * A scene that hosts pooled Dialogs and is driven through reset(Object), whose result depends on
 * the argument's type. The textures and fonts must arrive first, because the pool's factory builds
 * each new Dialog from them. A SHOW request then obtains a dialog, adds it and shows it. A DISMISS
 * request fades out every open dialog that carries the same identifier.
 */
package com.rennovel.ddtr.game;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureName;
import com.jaldevo.andgdx.actor.scene.GameScene;

class DialogScreen extends GameScene {
    FontName defaultFont, defaultBigFont;
    TextureName right, wrong;
    ShapeRenderer renderer;
    /**
     * obtain attaches the pool to each dialog so that its remove can free it back here.
     */
    Pool<Dialog> pool = new Pool<Dialog>() {
        @Override
        public Dialog obtain() {
            Dialog dialog = super.obtain();
            dialog.setPool(this);
            return dialog;
        }

        @Override
        protected Dialog newObject() {
            // Reads the fields at creation time, so textures and fonts set after the first dialog
            // is built do not reach pooled dialogs.
            return new Dialog(getWidth(), getHeight(), DialogScreen.this.right, DialogScreen.this.wrong, defaultFont, defaultBigFont, renderer);
        }
    };

    public DialogScreen(float width, float height, ShapeRenderer renderer) {
        setSize(width, height);
        this.renderer = renderer;
        // The scene itself takes no touches; only its dialogs do.
        setTouchable(Touchable.childrenOnly);
    }

    public void reset(Object data) {
        if (data == null) {
            throw new IllegalArgumentException("data must be set to dialog");
        }

        // The first TextureName becomes the positive-button image and the second the negative; any
        // more are ignored. Fonts follow the same pattern: first the default, then the big font.
        if (data instanceof TextureName) {
            if (right == null) {
                right = (TextureName) data;
            } else if (wrong == null) {
                wrong = (TextureName) data;
            }
        } else if (data instanceof FontName) {
            if (defaultFont == null) {
                defaultFont = (FontName) data;
            } else if (defaultBigFont == null) {
                defaultBigFont = (FontName) data;
            }
        } else if (data instanceof DialogRequest) {
            DialogRequest message = (DialogRequest) data;
            if (message.identifier == null) {
                throw new IllegalArgumentException("An identifier must be set to dialog request");
            }
            // Identifiers are matched by reference, so enum constants such as
            // GameDialogIdentifier.BUY_LIFE match only themselves.
            if (message.type != DialogRequest.SHOW) {
                // begin() gives a snapshot array that stays valid while the child list changes
                // during the loop.
                Actor[] array = getChildren().begin();
                for (int len = getChildren().size, i = 0; i < len; i++) {
                    // The cast assumes that every child of this scene is a Dialog.
                    Dialog dialog = (Dialog) array[i];
                    if (dialog.request.identifier == message.identifier) {
                        dialog.dismiss();
                    }
                }
                getChildren().end();
                return;
            }
            if (defaultFont == null) {
                throw new IllegalArgumentException("default font must be set to create dialog");
            }
            Dialog dialog = pool.obtain();
            addActor(dialog);
            dialog.show(message);
        } else {
            throw new IllegalArgumentException("DialogScreen only accepts FontIdentifier, TextureIdentifier and DialogRequest -- reject : " + data.getClass().getName());
        }
    }
}
