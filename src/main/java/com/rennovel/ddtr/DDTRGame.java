/*
 * Starts the game: builds a virtual view 720 units tall, creates the grayscale shader and shows
 * one GameScreen. On dispose it releases the assets, that screen and the shader.
 */
package com.rennovel.ddtr;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.game.GameScreen;
import com.rennovel.shader.ShaderManager;

public class DDTRGame extends Game {
	
	
  GameScreen gameScreen;
	@Override
	public void create () {
		Gdx.app.setLogLevel(Application.LOG_NONE);
    
		int device_width = Gdx.graphics.getWidth();
	    int device_height = Gdx.graphics.getHeight();
	    float h = 720f;
	    // Width keeps the device aspect ratio. For example, 1920x1080 gives 720*1920/1080 = 1280.
	    float w = h * device_width / device_height;
		ShaderManager.GRAYSCALE = ShaderManager.createGrayScaleShader();
		gameScreen=new GameScreen(w, h);
		setScreen(gameScreen);
		
	}

	@Override
	public void dispose() {
		Assets.getInstance().dispose();
		gameScreen.dispose();
		ShaderManager.GRAYSCALE.dispose();
		super.dispose();

	}

}
