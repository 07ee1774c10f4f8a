/*
 * Loads each Spriter image by reading its file under root into a Pixmap, packing it, and handing
 * back an empty Sprite in its place. finishLoading then builds one atlas from the packer and fills
 * each Sprite with its region and size, so sprites can only be drawn after that step. The atlas
 * belongs to this loader and is released in dispose.
 */
package com.rennovel.spriter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.FileReference;
import com.brashmonkey.spriter.Loader;

import java.util.Map;

/**
 * Reads the Spriter images from the files beside the .scml and packs them into pages of width by
 * height.
 */
public class LibGdxLoader extends Loader<Sprite> {

	private final PixmapPacker packer;
	private TextureAtlas atlas;

	public LibGdxLoader(Data data, int width, int height) {
		super(data);
		// 2 is the padding in pixels between packed images; true duplicates their border pixels so
		// linear filtering does not pull in neighbours.
		packer = new PixmapPacker(width, height, Pixmap.Format.RGBA8888, 2, true);
	}

	@Override
	protected Sprite loadResource(FileReference ref) {
		String name = data.getFile(ref).name;
		Pixmap pixmap = new Pixmap(Gdx.files.internal(root + "/" + name));
		packer.pack(name, pixmap);
		pixmap.dispose();
		return new Sprite();
	}

	@Override
	protected void finishLoading() {
		// false asks for no mipmaps; regions are later looked up by the same full file name that
		// pack was given.
		atlas = packer.generateTextureAtlas(TextureFilter.Linear, TextureFilter.Linear, false);
		packer.dispose();
		for (Map.Entry<FileReference, Sprite> entry : resources.entrySet()) {
			TextureAtlas.AtlasRegion region = atlas.findRegion(data.getFile(entry.getKey()).name);
			entry.getValue().setRegion(region);
			// A bare Sprite has size 0, so without this LibGdxDrawer.draw would compute every
			// pivot as 0.
			entry.getValue().setSize(region.getRegionWidth(), region.getRegionHeight());
		}
	}

	@Override
	public void dispose() {
		if (atlas != null) {
			atlas.dispose();
		}
		super.dispose();
	}
}
