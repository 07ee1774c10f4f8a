/*
 * Runs particle effects at this actor's position. Each effect is kept in effects with its name at
 * the same index in names, so a finished effect can be freed to ParticlePool under that name. play
 * queues an effect after a delay, update advances effects and frees finished ones, and onDraw
 * draws those still running.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.SnapshotArray;
import com.rennovel.ddtr.assets.ParticleName;
import com.rennovel.ddtr.pool.ParticlePool;
import com.jaldevo.andgdx.actor.Element;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class ParticleActor extends Element {

	SnapshotArray<ParticleEffect> effects;
	SnapshotArray<ParticleName> names;
	
	public ParticleActor() {
		effects = new SnapshotArray<ParticleEffect>(0);
		names = new SnapshotArray<ParticleName>(0);
		registerUpdateHandler(update);
	}
	
	IUpdateHandler update = new IUpdateHandler() {
		
		@Override
		public void update(float delta) {
			int size = effects.size;
			if(size > 0) {
				// Iterating a snapshot lets finished effects be removed from the live arrays
				// during the loop.
				Object[] snapshot = effects.begin();
				names.begin();
				
				for(int i = 0; i < size; ++i) {
					ParticleEffect effect = (ParticleEffect) snapshot[i];
					effect.setPosition(getX(), getY());
					effect.update(delta);
					
					if(effect.isComplete()) {
						// Live index can differ from the snapshot index once an earlier effect was removed
						int index = effects.indexOf(effect, true);
						ParticlePool.getInstance().free(names.get(index), effect);
						effects.removeIndex(index);
						names.removeIndex(index);
					}
				}
				
				effects.end();
				names.end();
			}
		}
		
		@Override
		public void reset() {}
	};
	
	@Override
	public void onDraw(Batch batch) {
		int total = effects.size;
		for(int i = 0; i < total; ++i) {
			ParticleEffect effect = effects.get(i);
			effect.draw(batch);
		}
	}
	
	public void play(final ParticleEffect particle, final ParticleName name, float delay) {
		addAction(Actions.sequence(Actions.delay(delay), 
				Actions.run(new Runnable() {
			
			@Override
			public void run() {
				effects.add(particle);
				// Reset restarts the effect so it plays from its beginning once added.
				particle.reset();
				names.add(name);
			}
		})));
	}
}
