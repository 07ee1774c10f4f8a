/*
 * Hands out reusable copies of the Assets particle effects, keeping one Pool for each effect name.
 * A pool is made the first time its name is asked for, and each new object copies the loaded
 * effect so pooled effects do not share state. Callers must give an effect back with the same name
 * it was obtained under.
 */
package com.rennovel.ddtr.pool;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Pool;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.ParticleName;

import java.util.EnumMap;

/**
 * Pools copies of the Assets particle effects, one pool per effect.
 */
public class ParticlePool {

	private static ParticlePool instance;
	private final EnumMap<ParticleName, Pool<ParticleEffect>> pools = new EnumMap<ParticleName, Pool<ParticleEffect>>(ParticleName.class);

	/**
	 * The single instance is made on the first call and reused after.
	 */
	public static ParticlePool getInstance() {
		if (instance == null) {
			instance = new ParticlePool();
		}
		return instance;
	}

	private ParticlePool() {
	}

	public ParticleEffect getEffect(final ParticleName name) {
		Pool<ParticleEffect> pool = pools.get(name);
		if (pool == null) {
			pool = new Pool<ParticleEffect>() {
				@Override
				protected ParticleEffect newObject() {
					// Copying the Assets effect gives each pooled object its own emitters, so
					// starting or moving one does not touch the others.
					return new ParticleEffect(Assets.getInstance().getParticleEffect(name));
				}
			};
			pools.put(name, pool);
		}
		return pool.obtain();
	}

	public void free(ParticleName name, ParticleEffect effect) {
		// Only names already passed to getEffect have a pool here.
		pools.get(name).free(effect);
	}
}
