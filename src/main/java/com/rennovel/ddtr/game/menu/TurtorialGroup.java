/*
 * Builds a vertical stack of wrapped text labels and width-fitted images from an XML document.
 * `load` walks the root's children and dispatches each one by tag name to a handler registered in
 * `handles`. Each handler then calls `add`, which pushes earlier items upward. As a result the
 * first child ends at the top, and the group's height grows to the total stack height. `textures`
 * records every image path once so `dispose` can unload them.
 */
package com.rennovel.ddtr.game.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

class TurtorialGroup extends GroupElement {

    private Color defColor;
    private ObjectMap<String, ParseHandle> handles = new ObjectMap<String, ParseHandle>();
    private Array<String> textures = new Array<String>();

    public TurtorialGroup(float w) {
        setWidth(w);

        // `stringPH` and `imagePH` are field initializers, which run before this constructor body,
        // so the registered handlers are not null.
        handles.put("string", stringPH);
        handles.put("image", imagePH);
    }

    public void load(String xml) {
        // Removes previous content and resets the height, so reloading never stacks onto old
        // items.
        clear();
        setHeight(0);
        textures.clear();
        XmlReader xmlreader = new XmlReader();
        XmlReader.Element el = xmlreader.parse(xml);
        // Uses the root's `color` attribute as the text colour, or opaque white when the attribute
        // is absent.
        defColor = Color.valueOf(el.getAttribute("color", "ffffffff"));

        int count = el.getChildCount();

        for (int i = 0; i < count; i++) {
            XmlReader.Element child = el.getChild(i);
            String name = child.getName();
            try {
                // A tag with no handler makes `get` return null. The resulting exception is
                // printed and the loop moves on to the next child.
                handles.get(name).parse(child);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    ParseHandle stringPH = new ParseHandle() {

        @Override
        public void parse(XmlReader.Element el) {
            Color color = new Color(defColor);
            Label label = new Label(el.getText(), new Label.LabelStyle(Assets.getInstance().getFont(FontName.NORMAL), color));
            label.setWrap(true);
            label.setAlignment(Align.left);

            // A zero height with the full width lets the label wrap at the group width. After
            // `layout`, the label is resized to the measured text block.
            label.setBounds(0, 0, getWidth(), 0);
            label.layout();
            label.setSize(label.getGlyphLayout().width, label.getGlyphLayout().height);

            add(label, 60);
        }
    };
    ParseHandle imagePH = new ParseHandle() {

        @Override
        public void parse(XmlReader.Element el) {
            String path = el.getText();
            // Compares by `equals`, so each path is stored once and `dispose` unloads it only
            // once.
            if (!textures.contains(path, false)) {
                textures.add(path);
            }
            GameSprite sprite = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(path)));

            // Scales the image uniformly to the group's width. With a 600-wide group, a 300×200
            // image becomes 600×400.
            float aspect = getWidth() / sprite.getWidth();

            sprite.setSize(sprite.getWidth() * aspect, sprite.getHeight() * aspect);
            add(sprite, 15);
        }
    };

    private void add(Actor actor, float pad) {
        // Every existing child is moved up by the new item's height plus padding, and the new item
        // goes in at y = 0. A 40-high label with 60 padding shifts everything up by 100 and grows
        // the group by 100.
        float y = actor.getHeight() + pad;

        for (Actor a : getChildren()) {
            a.moveBy(0, y);
        }
        addActor(actor);
        setHeight(getHeight() + y);
    }

    public void dispose() {
        for (String s : textures) {
            Assets.getInstance().unloadTexture(s);
        }
    }

    interface ParseHandle {

        void parse(XmlReader.Element el);
    }
}
