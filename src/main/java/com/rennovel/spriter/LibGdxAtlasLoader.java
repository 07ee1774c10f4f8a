package com.rennovel.spriter;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.FileReference;
import com.brashmonkey.spriter.Loader;

/**
 * Takes each Spriter image from an atlas region named after the image file, without its
 * extension.
 */
public class LibGdxAtlasLoader extends Loader<Sprite> {

	private final TextureAtlas atlas;

	public LibGdxAtlasLoader(Data data, TextureAtlas atlas) {
		super(data);
		this.atlas = atlas;
	}

	@Override
	protected Sprite loadResource(FileReference ref) {
		String name = data.getFile(ref).name;
		int dot = name.lastIndexOf('.');
		return atlas.createSprite(dot < 0 ? name : name.substring(0, dot));
	}
}
