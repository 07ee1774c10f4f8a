/*
 * Draws a group through a grayscale shader whose strength, unit, eases between 0 and 1. The
 * registered handler moves unit toward the target at 4 per second, so a full change takes 0.25
 * seconds, and setGrayScale with force jumps straight to the end value. The shader is bound before
 * the group draws and unbound after it, but only while unit is above 0.
 */
package com.rennovel.ddtr.game.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.rennovel.shader.ShaderManager;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class GrayScaleGroupElement extends GroupElement {
	private boolean	grayscale;
	private float	unit;

	private IUpdateHandler grayScaleHandler	= new IUpdateHandler() {

												@Override
												public void update(float delta) {
													if (grayscale)
														unit = Math.min(1, unit + delta * 4);
													else
														unit = Math.max(0, unit - delta * 4);
												}

												@Override
												public void reset() {
												}
											};

	public GrayScaleGroupElement() {
		registerUpdateHandler(grayScaleHandler);
	}

	/**
	 * Without force, only the target changes and the handler eases unit toward it frame by frame.
	 */
	public void setGrayScale(boolean grayScale, boolean force) {
		grayscale = grayScale;
		if (force)
			unit = grayScale ? 1 : 0;
	}

	@Override
	protected void beginDrawActor(Batch batch) {
		if (unit > 0) {
			batch.setShader(ShaderManager.GRAYSCALE);
			ShaderManager.GRAYSCALE.setUniformf("unit", unit);
			ShaderManager.GRAYSCALE.setUniformf("bright", 1.0f);
		}
	}

	@Override
	protected void endDrawActor(Batch batch) {
		if (unit > 0) {
			// Setting null restores the batch's default shader for the actors drawn afterwards.
			batch.setShader(null);
		}
	}
}
