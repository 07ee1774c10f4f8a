/*
 * A fluent builder that holds a dialog's title, its button texts and callbacks, an identifier, and
 * a type of SHOW or DISMISS, all read directly from public fields.
 */
package com.rennovel.ddtr.game;

public class DialogRequest {
    /**
     * Type codes; DialogScreen treats every type other than SHOW as a dismiss.
     */
    public static final int SHOW = 0;
    public static final int DISMISS = 1;

    public DialogIdentifier identifier;
    public String positive, negative, title;
    public Runnable posClick, negClick;
    public int type = SHOW;

    /**
     * Private, so instances come only from build().
     */
    private DialogRequest() {
    }

    public static final DialogRequest build() {
        return new DialogRequest();
    }

    public DialogRequest setIdentifier(DialogIdentifier identifier) {
        this.identifier = identifier;
        return this;
    }

    public DialogRequest setType(int type) {
        this.type = type;
        return this;
    }

    public DialogRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogRequest setPositive(String text, Runnable onClick) {
        this.positive = text;
        this.posClick = onClick;
        return this;
    }

    public DialogRequest setNegative(String text, Runnable onClick) {
        this.negative = text;
        this.negClick = onClick;
        return this;
    }
}
