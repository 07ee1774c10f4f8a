/*
 * Once removal succeeds, the sprite goes back to its pool and the pool reference is dropped, so a
 * second removal cannot free it again.
 */
package com.jaldevo.andgdx.actor.sprite;

import com.badlogic.gdx.utils.Pool;

public class PoolableGameSprite extends GameSprite {

    Pool pool;

    public void setPool(Pool pool) {
        this.pool = pool;
    }

    @Override
    public boolean remove() {
        boolean removed = super.remove();
        if (removed && pool != null) {
            pool.free(this);
            pool = null;
            this.clearActions();
        }
        return removed;
    }

}
